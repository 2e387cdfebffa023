// Stand-in for Google Play services (not served by any registry): an API token passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}

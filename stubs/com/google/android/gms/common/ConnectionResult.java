// Stand-in for Google Play services (not served by any registry): a connection result, never resolvable here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Throws; the library returns quietly when no resolution exists.
        throw new IntentSender.SendIntentException("no resolution available");
    }
}

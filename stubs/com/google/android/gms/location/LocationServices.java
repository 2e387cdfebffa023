// Stand-in for Google Play services (not served by any registry): fused location, handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocation();

    private static final class PlatformFusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, PlatformListener> registered = new HashMap<LocationListener, PlatformListener>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest last known fix among the enabled providers, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            PlatformListener platformListener = new PlatformListener(manager(client), listener);
            for (String provider : platformListener.manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    platformListener.manager.requestLocationUpdates(provider, request.getInterval(), 0,
                            platformListener, Looper.getMainLooper());
                }
            }
            synchronized (registered) {
                registered.put(listener, platformListener);
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            PlatformListener platformListener;
            synchronized (registered) {
                platformListener = registered.remove(listener);
            }
            if (platformListener != null) {
                platformListener.manager.removeUpdates(platformListener);
            }
        }
    }

    private static final class PlatformListener implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;

        PlatformListener(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }
}

/*
 * Receives the geocoder service's reply for HomeScreen and applies it. It first clears the
 * activity's locationRequested and geocodeRunning flags, so a later location fix may start another
 * lookup. It then sets currentLocationText and pushes it to the fragment at index 1 when one is
 * present.
 */
package com.tortador.instorz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import unnamed.NearbyFragment;

class HomeAddressResultReceiver extends ResultReceiver {
	final HomeScreen	activity;

	HomeAddressResultReceiver(final HomeScreen homeScreen, final Handler handler) {
		super(handler);
		activity = homeScreen;
	}

	@Override
	protected void onReceiveResult(final int resultCode, final Bundle resultData) {
		activity.locationRequested = false;
		activity.geocodeRunning = false;
		// Code 1 with an address caches that address with lastKnownLocation's coordinates; any
		// other code shows a generic text.
		if (resultCode == 1) {
			final String addressOutput = resultData
					.getString("RESULT_DATA_KEY");
			if (addressOutput != null) {
				activity.currentLocationText = addressOutput;
				// save last address
				final SharedPreferences prefs = activity.getSharedPreferences(
						"lastlocprefkey", Context.MODE_PRIVATE);
				Instorzapp.saveLastAddress(prefs, addressOutput,
						Instorzapp.lastKnownLocation.getLatitude(),
						Instorzapp.lastKnownLocation.getLongitude());
			}
		} else {
			activity.currentLocationText = "Current location";
		}
		if (activity.fragments.get(1) != null) {
			final NearbyFragment nearbyFragment = (NearbyFragment) activity.fragments
					.get(1);
			nearbyFragment.setStatusText(activity.currentLocationText);
		}
	}
}

/*
 * Reverse-geocodes the Location passed in the "location" extra on the IntentService worker thread.
 * It builds a short "zip, city" string and returns it through the ResultReceiver in the
 * "Addressreceiver" extra. Code 1 carries the text under "RESULT_DATA_KEY"; code 0 with a null
 * bundle means no address was found.
 */
package com.tortador.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class InstorzGeocoderIntentService extends IntentService{

	public InstorzGeocoderIntentService(){
		super("instorz");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String errorMessage = "";
		
		// Locale.US fixes the language used for the returned address parts.
		Geocoder geocoder = new Geocoder(this, Locale.US);
		Location loc = intent.getParcelableExtra("location");
		ResultReceiver resultReceiver = intent.getParcelableExtra("Addressreceiver");

		List<Address> addresses = null;

		try {
          
			// At most one address is requested.
			addresses = geocoder.getFromLocation(
					loc.getLatitude(), loc.getLongitude(),
					1); 
			
		} catch (IOException ioException) {

			Log.e("InstorzGeocoder", "Network error", ioException);

		} catch (IllegalArgumentException illegalArgumentException) {
			Log.e("InstorzGeocoder",
					"Invalid lat/long. " + "Latitude = " + loc.getLatitude() + ", Longitude = "
							+ loc.getLongitude(), illegalArgumentException);
		}

		if (addresses != null && addresses.size() != 0) {
			Address address = addresses.get(0);
			StringBuilder todeliver = new StringBuilder();
			String city = address.getLocality();
			String zipCode="";

			// The zip is taken only when there are at least three address lines. It is the last
			// comma-separated part of the second line, so "Area, City, 400001" gives "400001".
			if(address.getMaxAddressLineIndex() > 1){
			    String[] add = address.getAddressLine(1).split(",");
			   int i = add.length;
			   zipCode=add[i-1].trim();
			    todeliver.append(zipCode+", ");
				}
			
			// The result can be "400001, City", the city alone, or an empty string when neither
			// part is present.
			if(city!=null)
				todeliver.append(city);
				
			Log.i("InstorzGeocoder", "Adress found!");

			Bundle bundle = new Bundle();
			bundle.putString("RESULT_DATA_KEY",
					todeliver.toString());
			resultReceiver.send(1, bundle);

		} else {
			if (errorMessage.isEmpty()) {
				errorMessage = "No Adress found";
				Log.e("InstorzGeocoder", errorMessage);
			}
			resultReceiver.send(0, null);
		}
	}

}

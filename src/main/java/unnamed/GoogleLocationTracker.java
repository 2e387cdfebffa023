/*
 * Gets a device location from the Google Play services fused provider and reports results to
 * registered LocationTrackerListener objects. Callers add listeners and call connect; after
 * onConnected, getLastLocation answers from an app-wide cached fix younger than two minutes,
 * otherwise from the provider's last location, otherwise by requesting live updates.
 * requestUpdates posts a LocationTimeoutTask that reports an error if no fix arrives within two
 * seconds. A new fix within 500 metres of the cached one is reported as the cached location; other
 * fixes are saved to shared preferences before they are dispatched.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tortador.instorz.Instorzapp;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onLocationChanged method serves both the platform and the Play services
 * LocationListener interfaces because they share its signature; the platform's provider callbacks
 * do nothing.
 */
public class GoogleLocationTracker implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{
	/**
	 * Public so that LocationTimeoutTask can notify the same listeners; every dispatch walks this
	 * list in insertion order.
	 */
	public List<LocationTrackerListener>	listeners			= new ArrayList<LocationTrackerListener>();
	/**
	 * Stays null when the activity is null or Play services are unavailable; connect then reports
	 * onConnectionUnavailable instead of connecting.
	 */
	public GoogleApiClient					apiClient			= null;
	private LocationRequest					locationRequest;
	/**
	 * True while a resolution activity is showing; further connection failures are ignored until
	 * onActivityResult clears it.
	 */
	public boolean							resolving			= false;

	/**
	 * Package-private so LocationTimeoutTask can read and clear it. It is true from requestUpdates
	 * until removeUpdates or the timeout, which stops a second registration and a second timeout
	 * from being added.
	 */
	boolean									updatesRequested	= false;
	/**
	 * Created by getHandler on first use; cancelTimeout does nothing while it is still null.
	 */
	private Handler							handler				= null;
	public Activity							activity;

	public GoogleLocationTracker(Activity activity)
	{
		this.activity = activity;
		if (this.activity != null)
		{
			Instorzapp app = (Instorzapp) activity.getApplication();
			// Without Play services, both apiClient and locationRequest remain null.
			if (app.playServicesAvailable)
			{
				apiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
						.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

				// High accuracy, with both intervals at 1000 ms, asks for at most one fix per
				// second.
				locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				locationRequest.setInterval(1000);
				locationRequest.setFastestInterval(1000);
			}
		}

	}

	public void connect()
	{
		// Starts a connection only when the client is idle, so repeated calls while connecting or
		// connected do nothing.
		if (apiClient != null && !apiClient.isConnecting() && !apiClient.isConnected())
			apiClient.connect();

		if (apiClient == null)
		{
			for (LocationTrackerListener listener : listeners)
				listener.onConnectionUnavailable();
			return;
		}
	}

	public void disconnect()
	{
		if (apiClient != null) apiClient.disconnect();
	}

	public Location getLastLocation()
	{
		// Age of the cached fix in milliseconds. Only ages strictly between 0 and 120000 qualify,
		// so a negative age caused by a clock change falls through. A latitude of exactly 0 counts
		// as no location.
		long diff = System.currentTimeMillis() - Instorzapp.lastLocationTime;
		if (diff > 0 && diff < 120000 && Instorzapp.lastKnownLocation != null
				&& Instorzapp.lastKnownLocation.getLatitude() != 0)
		{
			dispatchLocation(Instorzapp.lastKnownLocation);
			return Instorzapp.lastKnownLocation;
		}

		// On this path the result reaches callers only through listeners: getLastLocation returns
		// null even when the provider has a location.
		if (apiClient != null && apiClient.isConnected())
		{
			Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (currentLocation != null)
			{
				dispatchLocation(currentLocation);
				return null;
			}
			else
			{
				Log.d("INSTORZLOC: InstorzGApi", "location listener: " + hashCode());
				// With no last location, live updates start; they end in onLocationChanged or in
				// the two-second timeout.
				requestUpdates();
			}
		}
		return null;
	}

	/**
	 * A fix under 500 metres from the cached one is replaced by the cached location and nothing is
	 * saved; for example, a fix 120 m away gives listeners the old location. Larger moves, or an
	 * empty cache, are persisted under lastlocprefkey first. The activity must be non-null here.
	 */
	public void dispatchLocation(Location curlocation)
	{
		if (Instorzapp.lastKnownLocation != null
				&& curlocation.distanceTo(Instorzapp.lastKnownLocation) < 500)
		{
			for (LocationTrackerListener listener : listeners)
				listener.onLocation(Instorzapp.lastKnownLocation);
			return;
		}
		Instorzapp.saveLastKnownLocation(
				activity.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE),
				curlocation.getLatitude(), curlocation.getLongitude());
		for (LocationTrackerListener listener : listeners)
			listener.onLocation(curlocation);
	}

	public void requestUpdates()
	{
		// When the app reports location as disabled, listeners get onLocationUnavailable and
		// nothing is registered.
		if (!((Instorzapp) activity.getApplication()).isLocationEnabled())
		{
			for (LocationTrackerListener listener : listeners)
				listener.onLocationUnavailable();
			return;
		}

		if (apiClient != null && !updatesRequested
				&& ((Instorzapp) activity.getApplication()).isLocationEnabled())
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			// set a handler to asynchronously check for location fetch timeout.
			getHandler().postDelayed(new LocationTimeoutTask(this), 2000);
			// Set after posting; the task sees true 2000 ms later unless a fix arrives first and
			// removeUpdates clears the flag.
			updatesRequested = true;
		}
	}

	/**
	 * The flag is cleared even when the client is not connected, so a pending timeout task finds
	 * it false and stays silent; the posted runnable itself is left queued.
	 */
	public void removeUpdates()
	{
		if (apiClient != null && apiClient.isConnected())
		{
			Log.d("INSTORZLOC: InstorzGApi", "location listener removed: " + hashCode());
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
		updatesRequested = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.i("INSTORZLOC: InstorzGApi", "GApiClient connection failed");

		// Only one resolution runs at a time.
		if (!resolving)
		{
			if (result.hasResolution())
			{
				try
				{
					resolving = true;
					// Request code 1001 must match the check in onActivityResult, which the
					// hosting activity has to forward here.
					result.startResolutionForResult(activity, 1001);
				}
				catch (IntentSender.SendIntentException e)
				{
					// There was an error with the resolution intent. Try again.
					apiClient.connect();
				}
			}
			else
			{
				// A failure with no resolution is reported as a location error.
				for (LocationTrackerListener listener : listeners)
					listener.onLocationError();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		Log.i("INSTORZLOC: InstorzGApi", "GApiClient connected");
		for (LocationTrackerListener listener : listeners)
			listener.onConnected();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result carrying code 1001 clears resolving, but only RESULT_OK retries the
		// connection; other results leave the client disconnected.
		if (requestCode == 1001)
		{
			resolving = false;
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					// Try the request again
					if (!apiClient.isConnecting() && !apiClient.isConnected())
						apiClient.connect();
					break;
			}
		}
	}

	@Override
	public void onLocationChanged(Location curlocation)
	{
		// Uses the same 500-metre rule as dispatchLocation, but every path also calls
		// removeUpdates, so each request yields one fix despite the one-second interval.
		if (Instorzapp.lastKnownLocation != null
				&& curlocation.distanceTo(Instorzapp.lastKnownLocation) < 500)
		{
			for (LocationTrackerListener listener : listeners)
				listener.onLocation(Instorzapp.lastKnownLocation);
			removeUpdates();
			return;
		}
		// Removing updates before notifying lets a listener call requestUpdates again from
		// onLocation.
		removeUpdates();
		if (activity != null)
			Instorzapp
					.saveLastKnownLocation(
							activity.getSharedPreferences("lastlocprefkey",
									Context.MODE_PRIVATE), curlocation.getLatitude(),
							curlocation.getLongitude());
		for (LocationTrackerListener listener : listeners)
			listener.onLocation(curlocation);
	}

	@Override
	public void onProviderDisabled(String provider)
	{}

	@Override
	public void onProviderEnabled(String provider)
	{}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{}

	public void notifyUnavailable()
	{
		for (LocationTrackerListener listener : listeners)
			listener.onLocationUnavailable();
	}

	public void notifyStopped() {
		try{
			// An exception from one listener ends the loop silently, and listeners after it are
			// not called.
			for (LocationTrackerListener listener : listeners)
				listener.onStopped();
		}catch(Exception e){ }
	}

	public void cancelTimeout()
	{
		// Drops every pending callback on this handler, including any posted LocationTimeoutTask,
		// so no timeout error is reported.
		if (handler != null) handler.removeCallbacksAndMessages(null);
	}

	public Handler getHandler()
	{
		// The Handler binds to the calling thread's Looper, so the first call must come from a
		// thread that has one.
		if (handler == null) handler = new Handler();
		return handler;
	}
}

package unnamed;

import android.location.Location;

/**
 * Callbacks from GoogleLocationTracker. onLocation may receive the stored last-known location
 * instead of a new fix lying within 500 m of it.
 */
public interface LocationTrackerListener
{
	/**
	 * Called when location is fetched.
	 * 
	 * @param location
	 *            Reference to the <code>Location</code> object.
	 */
	void onLocation(Location location);

	/**
	 * Called when the tracker is stopped.
	 */
	void onStopped();

	/**
	 * Called when connection to GoogleApiClient is established. This is just a callback,
	 * initiating location fetch request must be done explicitly by calling <code>requestUpdates</code>
	 * method of GoogleLocationTracker.
	 */
	void onConnected();

	/**
	 * Called when no ApiClient is available when connecting.
	 */
	void onConnectionUnavailable();

	/**
	 * Called when location fetch cannot be done because location is not enabled.
	 */
	void onLocationUnavailable();

	/**
	 * Called when connecting to ApiClient fails without a resolution, or when a location fetch times out.
	 */
	void onLocationError();
	
}

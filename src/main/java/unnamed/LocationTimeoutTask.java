/*
 * Runnable posted by requestUpdates. When it runs while updates are still pending, it clears the
 * flag, sends onLocationError to every listener and unregisters the tracker from the fused
 * provider. The tracker is held weakly, so a collected tracker turns the task into a no-op.
 */
package unnamed;

import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

final class LocationTimeoutTask implements Runnable
{
	private WeakReference<GoogleLocationTracker>	trackerRef	= null;
	public LocationTimeoutTask(GoogleLocationTracker tracker)
	{
		trackerRef = new WeakReference<GoogleLocationTracker>(tracker);
	}
	@Override
	public void run()
	{
		GoogleLocationTracker tracker = trackerRef.get();
		if (tracker == null) return;
		if (tracker.updatesRequested)
		{
			tracker.updatesRequested = false;
			for (LocationTrackerListener listener : tracker.listeners)
			{
				listener.onLocationError();
			}
			LocationServices.FusedLocationApi.removeLocationUpdates(tracker.apiClient, tracker);
			return;
		}
	}
}

/*
 * Background timer that stops location updates for a GoogleLocationTracker about four seconds
 * after it starts, unless it has been flagged cancelled. The wait runs off the main thread, and
 * the stop runs in onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.tortador.instorz.Instorzapp;

import java.lang.ref.WeakReference;

public class LocationWaitTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<GoogleLocationTracker> trackerRef;

    /**
     * Setting this to true before the wait ends keeps the tracker running.
     */
    public boolean cancelled = false;

    final Instorzapp app;

    @Override
    protected Void doInBackground(Void... params) {
        return waitFourSeconds(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        stopLocationUpdates(result);
    }

    public LocationWaitTask(Instorzapp app, GoogleLocationTracker tracker) {
        this.app = app;
        trackerRef = new WeakReference<>(tracker);
    }

    protected Void waitFourSeconds(Void... params) {
        try {
            // An interrupt only ends the wait early; the stop step still follows.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
        }

        return null;
    }

    protected void stopLocationUpdates(Void result) {
        if (!cancelled) {
            GoogleLocationTracker tracker = trackerRef.get();
            // The tracker is unregistered from the system location service and then told it has
            // stopped.
            if (tracker != null) {
                ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .removeUpdates(tracker);

                tracker.notifyStopped();
                trackerRef.clear();

            }
        }
    }
}

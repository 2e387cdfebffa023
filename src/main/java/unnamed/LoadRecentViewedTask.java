/*
 * Fills the recently-viewed activity's offer list from the global recent-views cache on a
 * background thread. Then, on the UI thread, it clears the loading flag, marks the data as
 * requested and tells the list's adapter to redraw.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.RecentViewedActivity;

public class LoadRecentViewedTask extends AsyncTask<Void, Void, Void> {
    final RecentViewedActivity activity;

    public LoadRecentViewedTask(RecentViewedActivity a) {
        activity = a;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadRecentlyViewed(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showRecentlyViewed(result);
    }

    // Adds the cached stores, most recently viewed first.
    protected Void loadRecentlyViewed(Void... params) {
        // When the queue is empty, toArray returns the passed one-element array holding a null,
        // which is why null ids are skipped below; ids whose store is missing from the map are
        // skipped too.
        String[] storeIds = Instorzapp.recentViewsCache.getStoreIds().toArray(new String[1]);
        for (int i = storeIds.length - 1; i >= 0; i--) {
            if (storeIds[i] != null && Instorzapp.recentViewsCache.stores.get(storeIds[i]) != null) {
                RecentViewedActivity.getOffers(activity).add(Instorzapp.recentViewsCache.stores.get(storeIds[i]));
            }
        }
        return null;
    }

    protected void showRecentlyViewed(Void result) {
        RecentViewedActivity.setLoading(activity, false);
        RecentViewedActivity.setRequested(activity, true);
        ((BaseAdapter) RecentViewedActivity.getOfferList(activity).getAdapter()).notifyDataSetChanged();
    }

}

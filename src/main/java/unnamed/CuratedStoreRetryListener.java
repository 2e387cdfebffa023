/*
 * Retries the curated store feed after an error once the device is online. Each online click hides
 * the error view, shows the loader and refreshes the list adapter. A new feed request tagged
 * curatedsearch goes out only when nothing is loading and no search response is held, and its
 * reply goes to a CancelableCallback bound to the activity.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.CuratedStoreOfferActivity;

public class CuratedStoreRetryListener implements View.OnClickListener{

    final CuratedStoreOfferActivity activity;

    public CuratedStoreRetryListener(CuratedStoreOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Offline, a click changes nothing and the error view stays.
        if(CuratedStoreOfferActivity.getApp(activity).isNetworkConnected()){
            activity.errorRoot.setVisibility(View.GONE);
            CuratedStoreOfferActivity.getLoader(activity).setVisibility(View.VISIBLE);
            ((BaseAdapter) CuratedStoreOfferActivity.getListView(activity).getAdapter()).notifyDataSetChanged();
            // Requests only when no load is running and no response is held yet. The loading flag
            // is set before the request goes out, so repeated clicks cannot start a second one.
            if (!CuratedStoreOfferActivity.isLoading(activity)  && CuratedStoreOfferActivity.getSearchResponse(activity) == null ) {
                // Any pending request under the "curatedsearch" tag is dropped before a new one
                // starts.
                CuratedStoreOfferActivity.getApp(activity).getRequestWrapper().cancelRequest("curatedsearch");
                CuratedStoreOfferActivity.setLoading(activity, true);
                // The feed request restarts from the start ref.
                CuratedStoreOfferActivity.getFeedRequest(activity).setRef(CuratedStoreOfferActivity.getStartRef(activity));
                CuratedStoreOfferActivity.getApp(activity).getRequestWrapper().getFeedView(CuratedStoreOfferActivity.getFeedRequest(activity), "curatedsearch", new CancelableCallback<>(activity, "curatedsearch"));
            }
        }

    }
}

/*
 * Retries loading the stores for an offer when the refresh control is tapped, but only while
 * online. It first tells the list adapter to redraw. Then, if no load is running and none has
 * finished, it drops any request tagged offerstores, marks loading, and sends the activity's
 * stores request with its start ref, with the reply going to the activity.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.OfferStoresActivity;

public class OfferStoresRefreshClickListener implements View.OnClickListener {
    final OfferStoresActivity activity;

    public OfferStoresRefreshClickListener(OfferStoresActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (OfferStoresActivity.getApp(this.activity).isNetworkConnected()) {
            ((BaseAdapter) OfferStoresActivity.getListView(this.activity).getAdapter()).notifyDataSetChanged();
            // Because both flags are checked, a tap during a load or after a successful one only
            // redraws the list.
            if (!OfferStoresActivity.isLoading(this.activity) && !OfferStoresActivity.isLoadedOnce(this.activity)) {
                // Dropping the tag first removes any earlier request under the same tag before the
                // new one is sent.
                OfferStoresActivity.getApp(this.activity).getRequestWrapper().cancelRequest("offerstores");
                OfferStoresActivity.setLoading(this.activity, true);
                OfferStoresActivity.getRequestFor(this.activity).setRef(OfferStoresActivity.getStartRef(this.activity));
                OfferStoresActivity.getApp(this.activity).getRequestWrapper().getOfferStores(OfferStoresActivity.getRequestFor(this.activity), "offerstores", new CancelableCallback<>(this.activity, "offerstores"));
            }
        }
    }
}

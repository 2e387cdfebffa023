/*
 * The retry handler for the offer detail screen's network error view. Unlike the other retry
 * listeners here, it does not check connectivity first.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

public class OfferRetryClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferRetryClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View arg0) {
        // Hides the network error root and shows the loader, then reloads with a null location.
        OfferDetailActivity.getNetworkErrorRoot(this.activity).setVisibility(View.GONE);
        // The loader is shown before the load call, so it is already visible while the load runs.
        // An offline tap still hides the error and starts a load.
        OfferDetailActivity.getLoaderBar(this.activity).setVisibility(View.VISIBLE);
        OfferDetailActivity.loadOfferFor(this.activity, null);
    }
}

package unnamed;

import android.location.Location;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

public class OfferRetryClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferRetryClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View arg0) {
        // Hides the network error root and shows the loader (8 is GONE, 0 is VISIBLE), then reloads with
        // a null location.
        OfferDetailActivity.getNetworkErrorRoot(this.activity).setVisibility(8);
        OfferDetailActivity.getLoaderBar(this.activity).setVisibility(0);
        OfferDetailActivity.loadOfferFor(this.activity, (Location) null);
    }
}

/*
 * Opens the store detail screen for the offer's store when tapped, passing the store id, savestore
 * set to true and startref set to offerpage as extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.StoreDetailActivity;

public class OfferStoreDetailClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferStoreDetailClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A null or empty store id leaves nothing to show, so the tap does nothing rather than
        // opening a store screen without an id.
        if (OfferDetailActivity.getOfferPage(this.activity).getStoreId() != null && OfferDetailActivity.getOfferPage(this.activity).getStoreId().length() != 0) {
            Intent i = new Intent(this.activity, StoreDetailActivity.class);
            i.putExtra("storeid", OfferDetailActivity.getOfferPage(this.activity).getStoreId());
            i.putExtra("savestore", true);
            i.putExtra("startref", "offerpage");
            this.activity.startActivity(i);
        }
    }
}

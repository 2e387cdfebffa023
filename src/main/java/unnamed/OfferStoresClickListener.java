/*
 * Opens the list of stores that carry the displayed offer. The offer id, title, description and
 * image path, plus startref set to offerpage, go along as extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.OfferStoresActivity;

public class OfferStoresClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferStoresClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent i = new Intent(this.activity, OfferStoresActivity.class);
        // The id comes from the activity, but the other fields come from its offer page, which
        // must already be loaded before a tap.
        i.putExtra("offerid", OfferDetailActivity.getOfferId(this.activity));
        i.putExtra("offertitle", OfferDetailActivity.getOfferPage(this.activity).getOfferTitle());
        i.putExtra("offerdesc", OfferDetailActivity.getOfferPage(this.activity).getOfferDesc());
        i.putExtra("offerimagepath", OfferDetailActivity.getOfferPage(this.activity).getImagePath());
        i.putExtra("startref", "offerpage");
        this.activity.startActivity(i);
    }
}

/*
 * Makes an on-screen back button on the offer detail screen act like the system Back key by
 * calling the activity's onBackPressed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

public class OfferBackClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferBackClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View arg0) {
        this.activity.onBackPressed();
    }
}

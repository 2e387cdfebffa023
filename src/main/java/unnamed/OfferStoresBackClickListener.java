/*
 * Makes an on-screen back button on the offer stores screen act like the system Back key by
 * calling the activity's onBackPressed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.OfferStoresActivity;

public class OfferStoresBackClickListener implements View.OnClickListener {
    final OfferStoresActivity activity;

    public OfferStoresBackClickListener(OfferStoresActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}

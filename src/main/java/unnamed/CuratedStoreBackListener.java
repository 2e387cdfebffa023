/*
 * Click listener bound to one CuratedStoreOfferActivity; each click goes to that activity's back
 * handling.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.CuratedStoreOfferActivity;

public class CuratedStoreBackListener implements View.OnClickListener {

    final CuratedStoreOfferActivity activity;

    public CuratedStoreBackListener(CuratedStoreOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button behaves exactly like the system Back key.
        activity.onBackPressed();
    }
}

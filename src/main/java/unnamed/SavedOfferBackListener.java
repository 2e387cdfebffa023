/*
 * Makes a tap on its view behave like the back key by calling the saved-offers activity's
 * onBackPressed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.SavedOfferActivity;

public class SavedOfferBackListener implements View.OnClickListener {
    final SavedOfferActivity activity;

    public SavedOfferBackListener(SavedOfferActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();

    }

}

/*
 * Forwards a click on the rate-us row to ProfileFragment.rateApp, which opens the store page or a
 * fallback link.
 */
package unnamed;

import android.view.View;

class RateClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    RateClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.rateApp();
    }
}

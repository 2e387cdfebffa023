/*
 * The directions button handler on the offer detail screen. It checks that the offer has
 * coordinates, saves the user's last known position and plays a grow animation; the animation's
 * listener does the rest.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;

public class OfferDirectionsClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferDirectionsClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A zero latitude or longitude counts as unknown, and the click then does nothing.
        if (OfferDetailActivity.getLatitude(this.activity) != 0.0d && OfferDetailActivity.getLongitude(this.activity) != 0.0d) {
            // The user's position is captured at click time, before the 200 ms grow animation.
            double clickedLatitude = Instorzapp.lastKnownLocation.getLatitude();
            double clickedLongitude = Instorzapp.lastKnownLocation.getLongitude();
            // Scales to 120% over 200 ms. setListener replaces any listener on the view's shared
            // animator, and OfferDirectionsAnimatorListener clears it again when the animation
            // ends.
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200L).setListener(new OfferDirectionsAnimatorListener(this, view, clickedLatitude, clickedLongitude));
        }
    }
}

/*
 * The second half of the offer-detail directions flow. OfferDirectionsClickListener starts a grow
 * animation, and on its end this listener restores the view, records a direction event and asks
 * the app to open a route. The start coordinates are fixed when the listener is built. The app,
 * offer id, destination and store name are read from the activity at end time through its static
 * getters.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

/**
 * After the grow animation, shrinks the view back, logs the event and opens a map route to the
 * offer.
 */
class OfferDirectionsAnimatorListener implements Animator.AnimatorListener {
    /**
     * Gives access to the activity whose static getters supply the app, the offer id, the
     * destination coordinates and the store name.
     */
    final OfferDirectionsClickListener outer;
    private final double clickedLatitude;
    private final double clickedLongitude;

    /**
     * The animated view; the same view gets the shrink animation.
     */
    private final View view;

    OfferDirectionsAnimatorListener(OfferDirectionsClickListener offerScaleClickListener, View view, double clickedLatitude, double clickedLongitude) {
        this.outer = offerScaleClickListener;
        this.view = view;
        this.clickedLatitude = clickedLatitude;
        this.clickedLongitude = clickedLongitude;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // The shrink reuses the same ViewPropertyAnimator. Clearing the listener first stops it
        // calling onAnimationEnd again, which would reopen the map and loop.
        this.view.animate().setListener(null);
        // Shrinks back in 100 ms, half the 200 ms grow set by the click listener.
        this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L);
        // The event is logged before the map opens, as a direction event on an offer, with the
        // current offer id.
        OfferDetailActivity.getApp(this.outer.activity).logShareEvent("direction", "offer", OfferDetailActivity.getOfferId(this.outer.activity));
        // The start point is the click-time position. The offer's coordinates are read now, at
        // animation end.
        OfferDetailActivity.getApp(this.outer.activity).openMap(this.outer.activity, this.clickedLatitude, this.clickedLongitude, OfferDetailActivity.getLatitude(this.outer.activity), OfferDetailActivity.getLongitude(this.outer.activity), OfferDetailActivity.getStoreName(this.outer.activity));
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }
}

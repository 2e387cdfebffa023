/*
 * Carries one directions tap from StoreRowDirectionsClickListener through its animation. It holds
 * the tapped view, the store's StoreOfferView and the user's coordinates fixed at click time. When
 * the animation ends, it shrinks the view over 100 ms, logs a directions event for the store id
 * and calls the app's openMap through the owner's controller.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.tortador.data.StoreOfferView;

/**
 * Runs after the 200 ms scale-up on the clicked offer. When it ends, the map opens from the
 * captured user position to the store.
 */
class StoreRowDirectionsAnimationListener
    implements Animator.AnimatorListener
{
    private final StoreOfferView offer;
    private final View offerView;
    /**
     * These are the user's position, not the store's. The store's coordinates are read from offer
     * when the animation ends.
     */
    private final double latitude;
    private final double longitude;
    final StoreRowDirectionsClickListener owner;

    StoreRowDirectionsAnimationListener(StoreRowDirectionsClickListener clickListener, View view, StoreOfferView offer, double latitude, double longitude)
    {
        this.owner = clickListener;
        this.offerView = view;
        this.offer = offer;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void onAnimationStart(Animator animator)
    {
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        // The listener is cleared first because the view's animator keeps it for later animations.
        // Otherwise the 100 ms scale-down would end here again and reopen the map.
        this.offerView.animate().setListener(null);
        this.offerView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L);
        this.owner.controller.app.logShareEvent("direction", "store", this.offer.getStoreId());
        this.owner.controller.app.openMap(this.owner.controller.activity, this.latitude, this.longitude, this.offer.getLatitude(), this.offer.getLongitude(), this.offer.getStoreName());
    }

    public void onAnimationCancel(Animator animator)
    {
    }
}

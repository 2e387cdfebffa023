/*
 * Finishes the pop animation that starts on a favorite tap. While the scale-up runs, the view is
 * not clickable, which blocks repeat taps. When it ends, the view becomes clickable again, this
 * listener is detached, and the view scales back to 1.0.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

class OfferFavoriteAnimatorListener implements Animator.AnimatorListener {
    final OfferFavoriteClickListener outer;

    private final View view;

    OfferFavoriteAnimatorListener(OfferFavoriteClickListener offerFavoriteClickListener, View view) {
        this.outer = offerFavoriteClickListener;
        this.view = view;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        this.view.setClickable(true);
        // The listener is cleared before the scale-back starts. Otherwise that animation would
        // call onAnimationEnd again and restart itself on every end.
        this.view.animate().setListener(null);
        this.view.animate().scaleX(1.0f).scaleY(1.0f);
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        this.view.setClickable(false);
    }
}

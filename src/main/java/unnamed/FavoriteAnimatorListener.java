/*
 * Blocks clicks on the animated view while its pop animation runs, then re-enables clicks and
 * animates the view back to normal scale when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

class FavoriteAnimatorListener implements Animator.AnimatorListener {
    final ShoppingAreaFavoriteListener owner;
    private final View view;

    FavoriteAnimatorListener(ShoppingAreaFavoriteListener owner,View view) {
        this.owner = owner;
        this.view=view;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        view.setClickable(false);
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    @SuppressWarnings("deprecation")
    public void onAnimationEnd(Animator arg0) {
        view.setClickable(true);
        // Detaches this listener first because the view's animator is reused; otherwise the
        // scale-back would call onAnimationEnd again when it finished.
        view.animate().setListener(null);
        view.animate().scaleX(1.0f).scaleY(1.0f);
    }

    public void onAnimationCancel(Animator arg0) {
    }

}

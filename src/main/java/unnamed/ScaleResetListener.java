/*
 * Returns a view to normal size after CategoryTagClickListener's grow animation ends.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

class ScaleResetListener implements Animator.AnimatorListener {
    final CategoryTagClickListener owner;
    private final View view;

    ScaleResetListener(CategoryTagClickListener click, View view) {
        this.owner = click;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener is cleared first so that the end of the shrink animation does not call this
        // method again and start it over.
        view.animate().setListener(null);
        view.animate().scaleX(1f).scaleY(1f).setDuration(100);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
       
    }
}

/*
 * Finishes the info button's grow animation that ShoppingAreaInfoClickListener starts. The view is
 * unclickable while the animation runs. When it ends, the view is enabled again, the action bar
 * text fades in, the detail list scrolls past the offers, and the view shrinks back to normal
 * size.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.tortador.instorz.ShoppingAreaActivity;

class ShoppingAreaInfoAnimatorListener implements Animator.AnimatorListener {
    final ShoppingAreaInfoClickListener owner;
    private final View view;

    ShoppingAreaInfoAnimatorListener(ShoppingAreaInfoClickListener owner,View view) {
        this.owner = owner;
        this.view=view;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        // Stops a second tap from starting another animation while this one runs.
        view.setClickable(false);
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    @SuppressWarnings("deprecation")
    public void onAnimationEnd(Animator arg0) {
        view.setClickable(true);
        // The action bar text fades back to full opacity.
        ShoppingAreaActivity.getActionBarText(owner.activity).animate().alpha(1.0f).setDuration(100);
        // Scrolls to the offer count plus 2; for example, 10 offers scroll to position 12.
        ShoppingAreaActivity.getDetailList(owner.activity).smoothScrollToPosition(ShoppingAreaActivity.getStoreOffers(owner.activity).size()+2);
        // The listener is cleared before shrinking back so this end handler does not run twice.
        view.animate().setListener(null);
        // No duration is set here, so the shrink uses whatever duration the view's animator was
        // last given.
        view.animate().scaleX(1.0f).scaleY(1.0f);
    }

    public void onAnimationCancel(Animator arg0) {

    }

}

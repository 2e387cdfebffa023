/*
 * Finishes the pulse on NearbyFragment's offers-only toggle: FilterClickListener scales
 * onlyOfferContainer up to 1.2, and when that animation ends this listener scales it back to 1
 * over 200 ms.
 */
package unnamed;

import android.animation.Animator;

class FilterAnimationListener implements android.animation.Animator.AnimatorListener {

	final FilterClickListener owner;
	
	FilterAnimationListener(FilterClickListener clickListener) {
		owner = clickListener;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		// animate() returns the view's single ViewPropertyAnimator, and a listener set on it
		// applies to later animations too; clearing it first keeps the scale-down's end from
		// calling this method again in a loop.
		owner.fragment.onlyOfferContainer.animate().setListener(null);
		owner.fragment.onlyOfferContainer.animate().scaleX(1f).scaleY(1f).setDuration(200);
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
}

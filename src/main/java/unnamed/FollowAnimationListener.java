/*
 * Disables the tapped view while its grow animation runs, then re-enables it and scales it back to
 * normal size.
 */
package unnamed;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

class FollowAnimationListener implements AnimatorListener
{
	final StoreFollowClickListener owner;
	private final View view;
	
	FollowAnimationListener(StoreFollowClickListener owner, View v)
	{
		this.owner = owner;
		this.view = v;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		view.setClickable(true);
		// Cleared before the scale-back so that animation's end does not re-enter this method and
		// start the shrink again.
		view.animate().setListener(null);
		view.animate().scaleX(1f).scaleY(1f);
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation)
	{
		view.setClickable(false);
	}
}

/*
 * An animator listener for a bookmark's save or unsave animation. Only the end event does work,
 * returning the bookmark container to its resting size; the other three events are empty.
 */
package unnamed;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;

/**
 * Shrinks the bookmark back after the save or unsave animation. Clearing the listener first keeps the shrink
 * from calling back into this class.
 */
class FavoriteToggleAnimationListener implements AnimatorListener
{
	final StorePageFavoriteClickListener owner;
	/**
	 * The row whose bookmarkContainer is animated. It is fixed at construction, so each animation
	 * needs its own listener instance.
	 */
	private final OfferViewHolder holder;
	
	FavoriteToggleAnimationListener(StorePageFavoriteClickListener owner, OfferViewHolder holder)
	{
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		holder.bookmarkContainer.animate().setListener(null);
		// Scale 1 is the resting size. No duration is set, so the shrink runs with whatever
		// duration the shared animator already holds.
		holder.bookmarkContainer.animate().scaleX(1f).scaleY(1f);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {}
}

package unnamed;

import android.animation.Animator;

/**
 * Ends the heart pop by returning the icon to normal size once the scale-up finishes.
 */
class FavoriteAnimatorListener2 implements Animator.AnimatorListener {
	private final OfferViewHolder2 holder;

	FavoriteAnimatorListener2(FavoriteClickListener favoriteListener,
			OfferViewHolder2 vh) {
		super();
		this.favoriteListener = favoriteListener;
		this.holder = vh;
	}

	final FavoriteClickListener favoriteListener;

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The listener is cleared first so the scale-down run does not call back here again.
		holder.bookmarkContainer.animate().setListener(null);
		holder.bookmarkContainer.animate().scaleX(1f).scaleY(1f);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}
}

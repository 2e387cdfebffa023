/*
 * Animation listener that, when the offer filter container's grow animation ends, detaches itself
 * and animates the container back to normal size over 200 ms.
 */
package unnamed;

import android.animation.Animator;

import com.tortador.instorz.HomeSearchResult;

class OfferFilterAnimationListener implements Animator.AnimatorListener {
	final OfferFilterToggleListener parent;

	OfferFilterAnimationListener(OfferFilterToggleListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		// The listener is removed first so that the shrink animation does not call this method
		// again.
		HomeSearchResult.getOnlyOfferContainer(parent.searchResult).animate().setListener(null);
		HomeSearchResult.getOnlyOfferContainer(parent.searchResult).animate().scaleX(1f).scaleY(1f).setDuration(200);
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}
}

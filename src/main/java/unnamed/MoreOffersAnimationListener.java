/*
 * Finishes the more-offers button's grow animation. It re-enables the button and fades the action
 * bar text in over 100 ms. It then scrolls the list to the row after the offer snippets and
 * shrinks the button back.
 */
package unnamed;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

import com.tortador.instorz.StoreDetailActivity;

class MoreOffersAnimationListener implements AnimatorListener
{
	final MoreOffersClickListener owner;
	private final View view;
	
	MoreOffersAnimationListener(MoreOffersClickListener owner, View v)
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
		StoreDetailActivity.getActionBarText(owner.activity).animate().alpha(1.0f).setDuration(100);
		// The target is the snippet count plus one, so 5 snippets scroll to position 6.
		StoreDetailActivity.getListView(owner.activity).smoothScrollToPosition(
				   StoreDetailActivity.getStorePage(owner.activity).getOfferSnippets().size()+1);
		// Cleared first so the shrink animation below does not call back into this listener.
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

/*
 * On a tap, sets the activity's scroll flags, cancels any running more-offers request and plays a
 * 200 ms grow animation whose listener finishes the work.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.StoreDetailActivity;

public class MoreOffersClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	MoreOffersClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Set before the animation, so the touch and scroll listeners ignore input until the list
		// settles.
		StoreDetailActivity.setScrollResetPending(activity, true);
		StoreDetailActivity.setScrollToTopPending(activity, true);
		StoreDetailActivity.getApp(activity).getRequestWrapper().cancelRequest("moreOfferReq");
		v.animate().scaleX(1.4f).scaleY(1.4f).setDuration(200).setListener(new 
				MoreOffersAnimationListener(this, v));
	}
}

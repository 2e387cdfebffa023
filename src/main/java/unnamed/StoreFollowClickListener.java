/*
 * Toggles whether the shown store is followed. It sends a follow request for the opposite of the
 * current favorited flag, restyles the header's follow button at once and flips the local flag. It
 * then plays a grow animation that FollowAnimationListener ends.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;

public class StoreFollowClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public StoreFollowClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Requires a network connection and a HeaderViewHolder as the view's tag. Otherwise the
		// click does nothing.
		if(StoreDetailActivity.getApp(activity).isNetworkConnected() && v.getTag()!=null)
		{
			HeaderViewHolder holder = (HeaderViewHolder)v.getTag();
			// The request is sent before the local flag flips, so !isFavorited() is the requested
			// new state. The callback gets null where the scroll listener passes the activity.
			StoreDetailActivity.getApp(activity).getRequestWrapper().followStore(
					  StoreDetailActivity.getFavoriteRequest(activity), new CancelableCallback<>(null, "followstorereq"), !StoreDetailActivity.getStorePage(activity).isFavorited());
			// Restyling happens here in the click, not in the request's callback. Following gives
			// a red background with a white icon, and unfollowing gives the plain background with
			// a black icon.
			if(StoreDetailActivity.getStorePage(activity).isFavorited())
			{
				holder.followContainer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_icon_bkg));
				holder.followIcon.setTextColor(activity.getResources().getColor(R.color.icon_black1));
				StoreDetailActivity.getStorePage(activity).setFavorited(false);
			}
			else
			{
				holder.followContainer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_red_icon_bkg));
				holder.followIcon.setTextColor(activity.getResources().getColor(R.color.white));
				StoreDetailActivity.getStorePage(activity).setFavorited(true);
			}
			v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new 
					FollowAnimationListener(this, v));
		}
	}
}

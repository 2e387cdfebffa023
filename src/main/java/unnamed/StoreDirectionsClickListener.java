/*
 * When the store has coordinates, plays a 200 ms grow animation on the tapped view, handled by
 * StoreDirectionsAnimationListener.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.StoreDetailActivity;

public class StoreDirectionsClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public StoreDirectionsClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// A latitude or longitude of exactly 0 counts as missing, so such taps do nothing.
		if(StoreDetailActivity.getStorePage(activity).getLatitude()!=0 
				&& StoreDetailActivity.getStorePage(activity).getLongitude()!=0)
		{
			v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
				  .setListener(new StoreDirectionsAnimationListener(this, v));
		}
	}
}

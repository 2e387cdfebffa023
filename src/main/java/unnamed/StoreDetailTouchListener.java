/*
 * Blocks touches while a scroll reset is pending, and clears the pending scroll-to-top once the
 * user moves or scrolls.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.tortador.instorz.StoreDetailActivity;

public class StoreDetailTouchListener implements OnTouchListener
{
	final StoreDetailActivity activity;
	
	public StoreDetailTouchListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(StoreDetailActivity.isScrollResetPending(activity))
		{
			// Returning true consumes the event, so the user cannot disturb the list during the
			// reset.
			return true;
		}
		else if(event!=null && (event.getAction()==MotionEvent.ACTION_SCROLL 
				|| event.getAction()==MotionEvent.ACTION_MOVE))
		{
			StoreDetailActivity.setScrollToTopPending(activity, false);
		}
		
		return false;
	}
}

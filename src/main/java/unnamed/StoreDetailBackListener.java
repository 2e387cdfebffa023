/*
 * Wires a view's click to StoreDetailActivity.goBack. It holds no state beyond the activity.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.StoreDetailActivity;

/**
 * Click handler that leaves the store detail screen through goBack.
 */
public class StoreDetailBackListener implements OnClickListener
{
	/**
	 * Set once in the constructor.
	 */
	final StoreDetailActivity activity;
	
	public StoreDetailBackListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.goBack();
	}
}

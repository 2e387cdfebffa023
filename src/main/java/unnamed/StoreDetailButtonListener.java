package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.StoreDetailActivity;

/**
 * Click handler that leaves the store detail screen through goBack.
 */
public class StoreDetailButtonListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public StoreDetailButtonListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.goBack();
	}
}

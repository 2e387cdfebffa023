/*
 * Retry button handler for the store detail screen's error state. It swaps the error view for the
 * progress bar and starts the store load again through StoreDetailActivity.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.StoreDetailActivity;

public class StoreDetailRetryListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public StoreDetailRetryListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Hides the error view, shows progress, then reloads the store without a location.
		StoreDetailActivity.getErrorView(activity).setVisibility(View.GONE);
		StoreDetailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
		activity.loadStore(null);
	}
}

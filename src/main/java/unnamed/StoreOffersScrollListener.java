/*
 * Fades the action bar title as the list's first row scrolls away, and requests the next page of
 * offers near the list's end. All scroll handling is skipped while either scroll flag is set. Any
 * scroll state other than a fling clears the reset flag. Setting loadingStore blocks further page
 * requests while it stays true.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.StoreDetailActivity;

public class StoreOffersScrollListener implements OnScrollListener
{
	final StoreDetailActivity activity;
	
	public StoreOffersScrollListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			StoreDetailActivity.setScrollResetPending(activity, false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if(StoreDetailActivity.isScrollResetPending(activity) || StoreDetailActivity.isScrollToTopPending(activity))
		{
			return;
		}
		
		if(firstVisibleItem==0)
		{
			if(StoreDetailActivity.getListView(activity).getChildCount()>0)
			{
				// Alpha is the fraction of the first row scrolled off screen. For a 200 px row
				// with top at -50 it is 0.25, so the title becomes more opaque as the row leaves.
				float offset = Math.abs(StoreDetailActivity.getListView(activity).getChildAt(0).
						getTop()/(float)StoreDetailActivity.getListView(activity).getChildAt(0).getHeight());
				
				StoreDetailActivity.getActionBarText(activity).setAlpha(offset);
			}
		}
		
		// load the next page of offers once the end of the list is near
		if(!activity.storeLoaded || !activity.hasMoreOffers ||
				totalItemCount - (firstVisibleItem+visibleItemCount-1)>=3
				|| activity.loadingStore)
		{
			// Loading goes ahead only when the last visible index is within 2 of the total. With
			// 20 items, first 15 and 4 visible, 20-18=2, so loading proceeds.
			return;
		}
		
		if(!StoreDetailActivity.getApp(activity).isNetworkConnected())
		{
			// When offline, only refreshing is set and no request is made.
			activity.refreshing = true;
		}
		else
		{
			activity.refreshing = false;
			activity.loadingStore = true;
			
			StoreDetailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);

			// The ref is the referrer, then page number minus one, then _0_0_0. For example,
			// referrer x on page 3 gives x_2_0_0_0.
			activity.getStoreOffersRequest().setRef(new StringBuilder(String.valueOf(StoreDetailActivity.getReferrer(activity))).append("_")
					.append(activity.getStoreOffersRequest().getPageNumber()-1).append("_0_0_0")
					.toString());
			StoreDetailActivity.getApp(activity).getRequestWrapper()
					.getMoreOffersStorePage(activity.getStoreOffersRequest(), "moreOfferReq",
							new CancelableCallback<>(activity,
									"moreOfferReq"));
		}
	}
}

/*
 * Hides the retry view and shows the scrolling loader. Unless a category load is already running,
 * it then sets the loading flag, redraws the detail list and re-sends the current stores request,
 * which keeps its category and page number. It uses the same "shopareacategoryreq" tag as the
 * category picker, so its cancel also stops a stores load started there.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.ShoppingAreaActivity;

/**
 * Retries loading the shopping area's stores.
 */
public class ShoppingAreaStoresListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaStoresListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		ShoppingAreaActivity.getNetworkRetryView(activity).setVisibility(View.GONE);
		ShoppingAreaActivity.getScrollLoadingView(activity).setVisibility(View.VISIBLE);
		if (!ShoppingAreaActivity.isCategoryLoading(activity)) {
			ShoppingAreaActivity.setCategoryLoading(activity,true);
			ShoppingAreaActivity.setRetryVisible(activity,false);
			ListView detailsList = ShoppingAreaActivity.getDetailList(activity);
			((BaseAdapter) detailsList.getAdapter()).notifyDataSetChanged();
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().cancelRequest("shopareacategoryreq");
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().getShopAreaStores(
					ShoppingAreaActivity.getStoresRequest(activity),"shopareacategoryreq",
					new CancelableCallback<>(activity,
							"shopareacategoryreq"));
		}
	}
}

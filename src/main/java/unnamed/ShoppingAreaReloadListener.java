/*
 * Retries loading the shopping area page after a network error. It always hides the error view and
 * shows the progress bar. It requests the page again only when no load is running and no page is
 * held yet; it first cancels any earlier "shopareareq" request and then sends the new one under
 * the same tag.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaReloadListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaReloadListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		ShoppingAreaActivity.getNetworkErrorView(activity).setVisibility(View.GONE);
		ShoppingAreaActivity.getLoaderProgressBar(activity).setVisibility(View.VISIBLE);
		if ((!ShoppingAreaActivity.isPageLoading(activity))&&
				ShoppingAreaActivity.getShoppingAreaPage(activity)==null) {
			ShoppingAreaActivity.setPageLoading(activity,true);
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().cancelRequest("shopareareq");
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().getShopAreaPage(
					ShoppingAreaActivity.getShoppingAreaPageRequest(activity),
					ShoppingAreaActivity.getShoppingAreaName(activity),"shopareareq",new CancelableCallback<>(activity, "shopareareq"));
		}
	}
}

/*
 * Retry handler for the shop area stores screen. It starts a stores load tagged "shopareastores"
 * only when nothing is loading or loaded yet.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.ShopAreaStoresActivity;

public class ShopAreaStoresRefreshListener implements View.OnClickListener {
	final ShopAreaStoresActivity activity;

	public ShopAreaStoresRefreshListener(ShopAreaStoresActivity self) {
		activity = self;
	}

	@Override
	public void onClick(View view) {
		// Acts only while the network is connected. The list is redrawn before any retry.
		if (ShopAreaStoresActivity.getApp(activity).isNetworkConnected()) {
			
			ListView list = ShopAreaStoresActivity.getListView(activity);
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			// The loading flag is set before the request, so repeated taps while it runs start no
			// second request; once the stores are loaded, a tap only redraws the list.
			if (!ShopAreaStoresActivity.isLoading(activity)&&!ShopAreaStoresActivity.isLoaded(activity)) {
				ShopAreaStoresActivity.setLoading(activity,true);
				ShopAreaStoresActivity.getApp(activity).getRequestWrapper().getShopAreaStores(
						ShopAreaStoresActivity.getShopAreaRequest(activity),"shopareastores",
						new CancelableCallback<>(activity,
								"shopareastores"));
			}
		}
	}

}

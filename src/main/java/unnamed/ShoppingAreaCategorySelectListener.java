/*
 * Handles a tap in the category chooser. It always hides the chooser, and for a category row it
 * stops any running category load. When the header is built and a different category is picked, it
 * points the stores request at that category, restarts paging at page 1 and clears the current
 * offers. It then sets the pending and loading flags and issues a new stores load under the
 * "shopareacategoryreq" tag.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaCategorySelectListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaCategorySelectListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		// A tapped view with no tag only closes the chooser.
		if (view.getTag() == null) {
			ShoppingAreaActivity.getCategoryChooser(activity).setVisibility(View.GONE);
		}
		else {
			CategoryItemHolder holder = (CategoryItemHolder) view.getTag();
			ShoppingAreaActivity.getCategoryChooser(activity).setVisibility(View.GONE);
			// Clears the loading flag and cancels the request, so a category load in progress does
			// not continue after this pick.
			if (ShoppingAreaActivity.isCategoryLoading(activity)){
				ShoppingAreaActivity.setCategoryLoading(activity, false);
				ShoppingAreaActivity.getApp(activity).getRequestWrapper()
						.cancelRequest(
								"shopareacategoryreq");
			}

			int pos = holder.position;

			if (ShoppingAreaActivity.getHeaderView(activity) != null
					&& null != ShoppingAreaActivity.getHeaderView(activity).getTag()
					&& pos != ShoppingAreaActivity.getCategoryIndex(activity)) {
				ShoppingAreaActivity.getCategoryText(activity).setText(
						ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[pos]);
				// Must run before the branches below, because they read the category back through
				// getCategoryIndex.
				ShoppingAreaActivity.setCategoryIndex(activity,pos);
				((ShoppingAreaHeaderHolder) ShoppingAreaActivity.getHeaderView(activity).getTag()).categoryText
						.setText(ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[pos]);
				// The old offers are dropped and paging restarts at page 1, so the new category's
				// results start from the top.
				ShoppingAreaActivity.getStoreOffers(activity).clear();
				ShoppingAreaActivity.getStoresRequest(activity).setPageNumber(1);
				// Position 0 clears the category filter and uses the "_all" ref suffix; other
				// positions use the category name, lowercased in the ref. Example: if getRef
				// returns R, picking "Shoes" sets category "Shoes" and ref "R_shoes".
				if (pos == 0) {
					ShoppingAreaActivity.getStoresRequest(activity).setCategory("");
					ShoppingAreaActivity.getStoresRequest(activity).ref = ShoppingAreaActivity.getRef(activity)
							+ "_all";
				}
				else {
					ShoppingAreaActivity.getStoresRequest(activity).setCategory(
							ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[ShoppingAreaActivity
									.getCategoryIndex(activity)].toString());
					ShoppingAreaActivity.getStoresRequest(activity).ref = ShoppingAreaActivity.getRef(activity)
							+ "_"
							+ ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[ShoppingAreaActivity
									.getCategoryIndex(activity)].toString().toLowerCase();
				}
				ShoppingAreaActivity.setCategoryPending(activity,true);
				ShoppingAreaActivity.setCategoryLoading(activity,true);
				ShoppingAreaActivity.getScrollLoadingView(activity).setVisibility(View.VISIBLE);
				ListView detailsList = ShoppingAreaActivity.getDetailList(activity);
				((BaseAdapter)detailsList.getAdapter()).notifyDataSetChanged();

				ShoppingAreaActivity.getApp(activity).getRequestWrapper()
						.cancelRequest(
								"shopareacategoryreq");
				ShoppingAreaActivity.getApp(activity).getRequestWrapper()
						.getShopAreaStores(
								ShoppingAreaActivity.getStoresRequest(activity),
								"shopareacategoryreq",
								new CancelableCallback<>(activity,
										"shopareacategoryreq"));
				// Clears the list controller's load-more flag for the new category's paging.
				ShoppingAreaActivity.getListController(activity).setLoadingMore(false);
			}
		}
	}

}

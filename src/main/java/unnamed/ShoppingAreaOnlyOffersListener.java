/*
 * Switches the shopping area list between all stores and offers-only stores. A click flips the
 * activity's onlyOffers flag and restyles the filter icon. It then sets the sort order and the
 * filter on the shared stores request, empties the list and resends the request from page one
 * under the tag shopareacategoryreq. A CancelableCallback bound to the activity receives the
 * reply. The categoryLoading flag marks that request as in flight.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.R;
import com.tortador.instorz.ShoppingAreaActivity;

/**
 * Toggles the offers-only filter for the shopping area store list. It restyles both filter icons
 * and reloads the list from page one.
 */
public class ShoppingAreaOnlyOffersListener implements OnClickListener
{
	final ShoppingAreaActivity activity;
	
	public ShoppingAreaOnlyOffersListener(ShoppingAreaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// An in-flight category request is cancelled first, so its results cannot land in the list
		// that is about to be cleared.
		if(ShoppingAreaActivity.isCategoryLoading(activity))
		{
			ShoppingAreaActivity.setCategoryLoading(activity, false);
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().cancelRequest("shopareacategoryreq");
		}
		
		// A plain negation of the flag. Every later step reads the flag back after this flip.
		if(ShoppingAreaActivity.isOnlyOffers(activity))
			ShoppingAreaActivity.setOnlyOffers(activity, false);
		else
			ShoppingAreaActivity.setOnlyOffers(activity, true);
		
		if(ShoppingAreaActivity.isOnlyOffers(activity))
		{
			// A green background with white text marks the filter as on. The default rounded
			// background with dark icon text marks it as off.
			ShoppingAreaActivity.getFilterOfferIcon(activity).setTextColor(
					activity.getResources().getColor(R.color.white));
			ShoppingAreaActivity.getFilterOfferIcon(activity).setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.rounded_green_icon_thin_bkg));
		}
		else
		{
			ShoppingAreaActivity.getFilterOfferIcon(activity).setTextColor(
					activity.getResources().getColor(R.color.icon_black1));
			ShoppingAreaActivity.getFilterOfferIcon(activity).setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.rounded_icon_bkg));
		}
		
		// Offers-only sorts by creation time. The full list sorts by dictionary order.
		if(ShoppingAreaActivity.isOnlyOffers(activity))
		{
			ShoppingAreaActivity.getStoresRequest(activity).sortBy = "CREATION_TIME";
			// The header holder's icon gets the same styling as the icon returned by
			// getFilterOfferIcon.
			ShoppingAreaActivity.getHeaderHolder(activity).filterOfferIcon.setTextColor(
					activity.getResources().getColor(R.color.white));
			ShoppingAreaActivity.getHeaderHolder(activity).filterOfferIcon.setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
		}
		else
		{
			ShoppingAreaActivity.getStoresRequest(activity).sortBy = "DICTIONARY";
			ShoppingAreaActivity.getHeaderHolder(activity).filterOfferIcon.setTextColor(
					activity.getResources().getColor(R.color.icon_black1));
			ShoppingAreaActivity.getHeaderHolder(activity).filterOfferIcon.setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.rounded_icon_bkg));
		}
		// The list is cleared and reset to page 1 before the request goes out, so the new results
		// start a fresh list instead of appending to pages from the old filter.
		ShoppingAreaActivity.getStoreOffers(activity).clear();
		ShoppingAreaActivity.getStoresRequest(activity).setPageNumber(1);
		// The request carries the new flag. For example, a click made while the filter was off
		// sends onlyOffers true with page 1.
		ShoppingAreaActivity.getStoresRequest(activity).onlyOffers = ShoppingAreaActivity.isOnlyOffers(activity);
		ShoppingAreaActivity.setCategoryLoading(activity, true);
		
		// The loading row is shown and the adapter redraws, so the emptied list appears at once.
		ShoppingAreaActivity.getScrollLoadingView(activity).setVisibility(View.VISIBLE);
		((BaseAdapter) ShoppingAreaActivity.getDetailList(activity).getAdapter()).notifyDataSetChanged();

		// This uses the same tag as the request sent below, so any earlier request with that tag
		// is dropped before the new one starts.
		ShoppingAreaActivity.getApp(activity).getRequestWrapper().cancelRequest("shopareacategoryreq");

		ShoppingAreaActivity.getApp(activity)
				.getRequestWrapper()
				.getShopAreaStores(
						ShoppingAreaActivity.getStoresRequest(activity),
						"shopareacategoryreq",
						new CancelableCallback<>(activity,
								"shopareacategoryreq"));
		
		// loadingMore is reset after the send. This reload is tracked through categoryLoading
		// rather than through the list controller's flag.
		ShoppingAreaActivity.getListController(activity).setLoadingMore(false);
	}
}

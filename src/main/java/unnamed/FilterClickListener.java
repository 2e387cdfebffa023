/*
 * Toggles NearbyFragment's offers-only filter on click. It empties the shown results, pulses the
 * toggle, flips the request's onlyOffers flag and recolors the toggle to match, then reloads from
 * page 1. Clicks are dropped while a fetch is running or before the fragment has created its
 * search request.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.instorz.R;

class FilterClickListener implements android.view.View.OnClickListener {
	final NearbyFragment fragment;
	
	FilterClickListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	
	@Override
	public void onClick(View view) {
		
		if(!fragment.loading && fragment.searchRequest != null) {
			if(fragment.response != null && fragment.response.getViewList() != null)
				fragment.response.getViewList().clear();
			((BaseAdapter)fragment.snippetListView.getAdapter()).notifyDataSetChanged();
			// The 1.2x scale-up hands off to FilterAnimationListener, which scales back to 1 when
			// this animation ends.
			fragment.onlyOfferContainer.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new FilterAnimationListener(this));
			if(fragment.searchRequest.isOnlyOffers()) {
				fragment.searchRequest.setOnlyOffers(false);
				
				fragment.filterOfferIcon.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
				fragment.filterOfferIcon.setTextColor(fragment.getResources().getColor(R.color.icon_black1));
				
			} else {
				fragment.searchRequest.setOnlyOffers(true);
				fragment.filterOfferIcon.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
				fragment.filterOfferIcon.setTextColor(fragment.getResources().getColor(R.color.white));
				
			}
			// Paging restarts at page 1 and the controller's request state is reset; loadOffers
			// only fetches when the result list is empty, which is why the list was cleared above.
			fragment.searchRequest.setPageNumber(1);
			fragment.controller.resetRequests();
			fragment.loadOffers(fragment.searchRequest.isOnlyOffers());
		}
	}
	
}

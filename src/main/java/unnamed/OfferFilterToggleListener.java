/*
 * Click handler that flips a HomeSearchResult's only-offers filter and reruns the search from page
 * one. It clears the current results and pulses the filter container with
 * OfferFilterAnimationListener. It then restyles the filter icon for the new state, resets both
 * page numbers, cancels the request tagged searchReq and reports the new flag through onResult.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.instorz.HomeSearchResult;
import com.tortador.instorz.R;

public class OfferFilterToggleListener implements View.OnClickListener {

    final HomeSearchResult searchResult;

    public OfferFilterToggleListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a search is loading or before any search request exists.
        if (!HomeSearchResult.isSearchLoading(searchResult) && HomeSearchResult.getSearchRequest(searchResult) != null) {
            if (HomeSearchResult.getSearchResponse(searchResult) != null
                    && HomeSearchResult.getSearchResponse(searchResult).getViewList() != null) {
                // Clearing the view list and notifying the adapter empties the shown results
                // before new ones arrive.
                HomeSearchResult.getSearchResponse(searchResult).getViewList().clear();
            }
            ((BaseAdapter) HomeSearchResult.getResultListView(searchResult).getAdapter()).notifyDataSetChanged();

            HomeSearchResult.getOnlyOfferContainer(searchResult).animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
                    .setListener(new OfferFilterAnimationListener(this));

            // Turning the filter off shows the white icon with black text; turning it on shows the
            // green icon with white text.
            if (HomeSearchResult.getSearchRequest(searchResult).isOnlyOffers()) {
                HomeSearchResult.getSearchRequest(searchResult).setOnlyOffers(false);
                HomeSearchResult.getOfferFilterIcon(searchResult).setBackgroundDrawable(
                        searchResult.getResources()
                                .getDrawable(R.drawable.rounded_white_icon_bkg));
                HomeSearchResult.getOfferFilterIcon(searchResult).setTextColor(
                        searchResult.getResources().getColor(R.color.icon_black1));
            } else {
                HomeSearchResult.getSearchRequest(searchResult).setOnlyOffers(true);
                HomeSearchResult.getOfferFilterIcon(searchResult).setBackgroundDrawable(
                        searchResult.getResources()
                                .getDrawable(R.drawable.rounded_green_icon_thin_bkg));
                HomeSearchResult.getOfferFilterIcon(searchResult).setTextColor(
                        searchResult.getResources().getColor(R.color.white));
            }

            // Reset page number
            HomeSearchResult.getSearchRequest(searchResult).setPageNumber(1);

            // The loading flag is set before the new search starts, so repeat clicks fail the
            // check above until it is cleared.
            HomeSearchResult.setSearchLoading(searchResult, true);
            HomeSearchResult.getInstorzApp(searchResult).getRequestWrapper().cancelRequest("searchReq");
            HomeSearchResult.getSearchRequest(searchResult).setOfferPageNumber(1);
            HomeSearchResult.getListController(searchResult).getSearchRequest();

            searchResult.onResult(HomeSearchResult.getSearchRequest(searchResult).isOnlyOffers());
        }
    }

}

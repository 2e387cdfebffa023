/*
 * A click handler that opens the results screen's filter panel and passes the screen itself to
 * show.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeSearchResult;

public class SearchResultFilterListener implements View.OnClickListener {
    final HomeSearchResult searchResult;

    public SearchResultFilterListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View view) {
        // Filters are applied only after loading has finished and a response exists. Earlier taps
        // are ignored.
        if (!HomeSearchResult.isSearchLoading(searchResult) && HomeSearchResult.getSearchResponse(searchResult) != null) {

            // The panel is fetched from the screen on every click, not cached, and the screen is
            // passed as its host.
            searchResult.getFilterPanel().show(searchResult);
        }
    }
}

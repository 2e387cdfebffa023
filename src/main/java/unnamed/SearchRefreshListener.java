/*
 * Click handler that retries a search when the device is online. It refreshes the result list and
 * calls onResult with the current only-offers flag, but only if no search is loading and no
 * response has arrived yet.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.instorz.HomeSearchResult;

public class SearchRefreshListener implements View.OnClickListener {

    final HomeSearchResult searchResult;

    public SearchRefreshListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View v) {
        if (HomeSearchResult.getInstorzApp(searchResult).isNetworkConnected()) {

            ((BaseAdapter) HomeSearchResult.getResultListView(searchResult).getAdapter())
                    .notifyDataSetChanged();

            if (!HomeSearchResult.isSearchLoading(searchResult) && !HomeSearchResult.isResponseReceived(searchResult)) {

                searchResult.onResult(HomeSearchResult.requestOf(searchResult).isOnlyOffers());

            }
        }
    }
}

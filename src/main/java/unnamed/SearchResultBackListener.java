/*
 * A click handler bound to one HomeSearchResult instance. The clicked view is ignored, and only
 * that instance is used.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeSearchResult;

public class SearchResultBackListener implements View.OnClickListener {

    final HomeSearchResult searchResult;

    public SearchResultBackListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View v) {
        // Back navigation is left to the search screen's own goBack.
        searchResult.goBack();
    }
}

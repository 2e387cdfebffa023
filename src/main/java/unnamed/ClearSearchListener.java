/*
 * Click listener that empties two text fields of a HomeSearchResult, reached through its static
 * accessors, whenever its view is clicked.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeSearchResult;

public class ClearSearchListener implements View.OnClickListener {

    final HomeSearchResult searchResult;

    public ClearSearchListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View v) {
        HomeSearchResult.getSearchEditText(searchResult).setText("");
        HomeSearchResult.requestOf(searchResult).setText("");
    }

}

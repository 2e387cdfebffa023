/*
 * Click handler for an applied filter tag: it removes the tag's value from the filter panel, or
 * the whole filter when that is its last value, then reruns the search with the default
 * only-offers setting.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeSearchResult;


public class TagRemoveListener implements View.OnClickListener {

    final HomeSearchResult searchResult;

    public TagRemoveListener(HomeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // tag format: "<filter key>#<selected value>"
            String[] tokens = ((String) v.getTag()).split("#");
            // For example, tag color#red with two color values removes only red; with one value,
            // the color key itself is removed.
            if (searchResult.getFilterPanel().getAppliedFilters().get(tokens[0]).size() > 1) {
                searchResult.getFilterPanel().getAppliedFilters().get(tokens[0]).remove(tokens[1]);
            } else {
                searchResult.getFilterPanel().getAppliedFilters().remove(tokens[0]);
            }

            searchResult.onResult(AppConfig.defaultOnlyOffers);
        }
    }
}

/*
 * Click handler for the close button that empties the fragment's search field.
 */
package unnamed;

import android.view.View;

class SearchClearListener implements View.OnClickListener {

    final SearchFragment fragment;

    SearchClearListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEditText.setText("");
    }

}

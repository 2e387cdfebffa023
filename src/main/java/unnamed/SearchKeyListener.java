/*
 * Handles the keyboard's search action on the search field. It hides the cursor, clears focus and
 * hides the keyboard, then starts HomeSearchResult with the typed text, the home screen's search
 * locality and a startref built from the text. Other editor actions do nothing. It returns false
 * even after starting the search, so the action is reported as unhandled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.HomeSearchResult;
import com.tortador.instorz.R;

class SearchKeyListener implements TextView.OnEditorActionListener {

    final SearchFragment fragment;

    SearchKeyListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.searchEditText.setCursorVisible(false);
            fragment.searchEditText.clearFocus();
            InputMethodManager mgr = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Intent homeIntent = new Intent(fragment.getActivity(), HomeSearchResult.class);
            // no activity transition animation
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            //show last location
            homeIntent.putExtra("searchloc", ((HomeScreen)fragment.getActivity()).getSearchLocality());
            homeIntent.putExtra("searchtxt", fragment.searchEditText.getText().toString());
            // Typing shoes gives startref homescreen_searchkey_shoes, which tells this path apart
            // from the homescreen_searchsug_ suggestion paths.
            homeIntent.putExtra("startref", "homescreen_searchkey_"+fragment.searchEditText.getText().toString());
            fragment.startActivity(homeIntent);
            fragment.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return false;
    }

}

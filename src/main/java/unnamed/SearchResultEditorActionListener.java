/*
 * Handles the search key on the results screen. It exits editing mode, and when the query differs
 * from the one already answered, it cancels the pending request and starts a new search. The
 * submitted text is written both to the request object and to the screen's searchText, which the
 * next submit compares against.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tortador.instorz.HomeSearchResult;

public class SearchResultEditorActionListener implements TextView.OnEditorActionListener {

	final HomeSearchResult searchResult;

	public SearchResultEditorActionListener(HomeSearchResult searchResult) {
		this.searchResult = searchResult;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled; any other action falls through untouched.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Leaves editing mode, mirroring SearchResultTouchListener in reverse. Cursor and focus go,
			// the keyboard hides and the filter icons return.
			HomeSearchResult.getSearchEditText(searchResult).setCursorVisible(false);
			HomeSearchResult.getSearchEditText(searchResult).clearFocus();
			InputMethodManager imm = (InputMethodManager) searchResult.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Uses the window token of the view that raised the action. Flag 0 hides the keyboard
			// however it was shown.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			HomeSearchResult.getFilterIcon(searchResult).setVisibility(View.VISIBLE);
			HomeSearchResult.getOfferFilterIcon(searchResult).setVisibility(View.VISIBLE);

			// The field text is compared with the last submission below. Resubmitting "shoes"
			// after its response has arrived does nothing, while resubmitting it before the
			// response reissues the search.
			String text = HomeSearchResult.getSearchEditText(searchResult).getText().toString();
			if (text == null) {
				text = "";
			}

			// If we aren't already searching on this text, then do it
			if (!(HomeSearchResult.getSearchText(searchResult).equals(text) && HomeSearchResult
					.isResponseReceived(searchResult))) {

				// The pending request tagged "searchReq" is cancelled before the new text is
				// stored and searched.
				HomeSearchResult.getInstorzApp(searchResult).getRequestWrapper().cancelRequest("searchReq");

				// Both copies are set: the request object's text and the screen's searchText,
				// which the check above reads on the next submit.
				HomeSearchResult.requestOf(searchResult).setText(text);
				HomeSearchResult.setSearchText(searchResult, text);

				// Passes AppConfig's default onlyOffers value instead of reading a current
				// setting.
				searchResult.onResult(AppConfig.defaultOnlyOffers);

			}

		}
		// Returning false lets the default editor-action handling run as well.
		return false;
	}

}

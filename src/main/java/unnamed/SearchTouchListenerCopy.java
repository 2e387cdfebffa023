package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortador.instorz.HomeSearchResult;

/**
 * Same behaviour as SearchTouchListener3. On a finger-down it focuses the field, hides both filter
 * icons and requests the soft keyboard.
 */
public class SearchTouchListenerCopy implements View.OnTouchListener {

	final HomeSearchResult searchResult;

	public SearchTouchListenerCopy(HomeSearchResult searchResult) {
		this.searchResult = searchResult;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

			// A hidden filter icon means editing mode is already active, so nothing repeats.
			if (HomeSearchResult.getFilterIcon(searchResult).getVisibility() != View.GONE) {
				if  (HomeSearchResult.getSearchEditText(searchResult).requestFocus()) {

					HomeSearchResult.getSearchEditText(searchResult).setCursorVisible(true);
					HomeSearchResult.getFilterIcon(searchResult).setVisibility(View.GONE);
					HomeSearchResult.getOfferFilterIcon(searchResult).setVisibility(View.GONE);

					InputMethodManager inputMethodManager = (InputMethodManager) searchResult
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputMethodManager.showSoftInput(HomeSearchResult.getSearchEditText(searchResult),
							InputMethodManager.SHOW_IMPLICIT);

				}

			}

		}
		// False leaves the touch to the EditText's own handling.
		return false;

	}

}

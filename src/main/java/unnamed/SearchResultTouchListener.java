/*
 * The entry half of the results screen's editing mode; SearchResultEditorActionListener undoes it.
 * The filter icon's visibility serves as the mode flag that both listeners read or set.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortador.instorz.HomeSearchResult;

/**
 * On a finger-down, switches the results screen into editing mode. It focuses the field, hides
 * both filter icons and asks for the soft keyboard.
 */
public class SearchResultTouchListener implements View.OnTouchListener {

	final HomeSearchResult searchResult;

	public SearchResultTouchListener(HomeSearchResult searchResult) {
		this.searchResult = searchResult;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

			// A hidden filter icon means editing mode is already on, so repeat touches do nothing.
			if (HomeSearchResult.getFilterIcon(searchResult).getVisibility() != View.GONE) {
				// If the field cannot take focus, nothing changes and the icons stay visible, so
				// the next touch tries again.
				if  (HomeSearchResult.getSearchEditText(searchResult).requestFocus()) {

					HomeSearchResult.getSearchEditText(searchResult).setCursorVisible(true);
					// The editor-action listener makes both icons visible again when a search is
					// submitted.
					HomeSearchResult.getFilterIcon(searchResult).setVisibility(View.GONE);
					HomeSearchResult.getOfferFilterIcon(searchResult).setVisibility(View.GONE);

					InputMethodManager inputMethodManager = (InputMethodManager) searchResult
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// SHOW_IMPLICIT makes a soft request, so the system may choose not to show the
					// keyboard.
					inputMethodManager.showSoftInput(HomeSearchResult.getSearchEditText(searchResult),
							InputMethodManager.SHOW_IMPLICIT);

				}

			}

		}

		// Returning false lets the EditText still handle the touch itself.
		return false;
	}

}

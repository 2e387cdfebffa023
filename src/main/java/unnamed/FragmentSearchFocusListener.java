/*
 * Touch handler for a SearchFragment's search field that either opens the HomeScreen search or
 * refreshes its suggestions, depending on whether search is already showing.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortador.instorz.HomeScreen;

class FragmentSearchFocusListener implements View.OnTouchListener {
	final SearchFragment fragment;

	FragmentSearchFocusListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		// When search is hidden, the first touch shows it and, unless a tutorial is due, focuses
		// the field and raises the keyboard; the touch is then reported as consumed.
		if (!((HomeScreen) fragment.getActivity()).isSearchShowing()) {
			((HomeScreen) fragment.getActivity()).showSearch();
			if (!((HomeScreen) fragment.getActivity()).shouldShowSearchTutorial()) {
				if (fragment.searchEditText.requestFocus()) {
					fragment.searchEditText.setCursorVisible(true);
					InputMethodManager inputMethodManager = (InputMethodManager) fragment
							.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(fragment.searchEditText,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
			flag = true;
		} else {
			// When search is already showing, non-empty text asks for matching suggestions and
			// empty text shows the defaults.
			if (fragment.searchEditText.getText().length() >= 1) {
				((HomeScreen) fragment.getActivity()).searchSuggestions(fragment.searchEditText
						.getText().toString(), null);
			} else {
				((HomeScreen) fragment.getActivity()).showDefaultSuggestions();
			}
			fragment.searchEditText.setCursorVisible(true);
			// The touch is consumed only when the tutorial should show; otherwise it passes on to
			// the field as usual.
			flag = ((HomeScreen) fragment.getActivity()).shouldShowSearchTutorial();
		}
		return flag;
	}
}

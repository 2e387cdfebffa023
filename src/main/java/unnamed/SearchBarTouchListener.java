/*
 * Touch handler for the search bar that acts only on finger-down. If search isn't showing, it
 * opens it and, unless the tutorial is due, focuses the field and shows the keyboard. If search is
 * already showing, it refreshes suggestions for the current text, or shows the defaults when the
 * text is empty, and lets the touch pass on.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortador.instorz.HomeScreen;

class SearchBarTouchListener implements View.OnTouchListener {

    final SearchFragment fragment;

    SearchBarTouchListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            if (!((HomeScreen) fragment.getActivity()).isSearchShowing()) {
                ((HomeScreen) fragment.getActivity()).showSearch();

                if(!((HomeScreen) fragment.getActivity()).shouldShowSearchTutorial()) {
                    if (fragment.searchEditText.requestFocus()) {
                        fragment.searchEditText.setCursorVisible(true);
                        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(fragment.searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }

                // Returning here keeps the opening tap from also querying suggestions, and
                // consumes that tap.
                return true;
            }

            if (fragment.searchEditText.getText().length() >= 1) {
                ((HomeScreen) fragment.getActivity()).searchSuggestions(fragment.searchEditText.getText().toString(), null);
            } else {
                ((HomeScreen)fragment.getActivity()).showDefaultSuggestions();
            }
            fragment.searchEditText.setCursorVisible(true);
        }
        // False lets the field or bar still handle the touch, for example to place the cursor.
        return false;
    }

}

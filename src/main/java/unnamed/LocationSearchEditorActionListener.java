/*
 * Handles the keyboard's search key in the home screen's location field. It hides the cursor and
 * hands the query to the search fragment held in slot 0 of HomeScreen's fragment list.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tortador.instorz.HomeScreen;

public class LocationSearchEditorActionListener implements TextView.OnEditorActionListener {
    final HomeScreen screen;
    public LocationSearchEditorActionListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Only the keyboard's search action is handled. Returning false for any other action
        // leaves it to the default editor handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {

            // The cursor is hidden even when the search below is skipped because the fragment is
            // gone.
            HomeScreen.getSearchText(this.screen).setCursorVisible(false);

            // Slot 0 is null while the search fragment is destroyed. The search is then skipped,
            // but the action is still consumed.
            SearchFragment frag = (SearchFragment) this.screen.fragments.get(0);
            if (frag != null) {
                // Focus is cleared only when a fragment exists to take the search.
                HomeScreen.getSearchText(this.screen).clearFocus();
                // No text is passed here. submitSearch takes no arguments, so the fragment works
                // with its own state.
                frag.submitSearch();
            }
            return true;
        }

        return false;
    }
}

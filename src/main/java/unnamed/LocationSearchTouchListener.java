/*
 * On a finger-down in the home screen's location field, it focuses the field, shows the cursor and
 * refreshes the suggestion list to match the current text. Every other touch action passes through
 * untouched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tortador.instorz.HomeScreen;

public class LocationSearchTouchListener implements View.OnTouchListener{

    final HomeScreen screen;
    public LocationSearchTouchListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A null event, or any action other than ACTION_DOWN, is ignored. A tap therefore triggers
        // this once, not on every move event.
        if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            // The cursor is shown only if the edit text actually took focus.
            if (HomeScreen.getSearchText(this.screen).requestFocus()) {
                HomeScreen.getSearchText(this.screen).setCursorVisible(true);
            }

            // Non-empty text asks for locality suggestions. Empty text restores the full list.
            if(HomeScreen.getSearchText(this.screen).getText().length() > 0){
                // The current text and the LOCALITY type go to searchSuggestions. Touching the
                // field after typing "ko" asks for locality suggestions for "ko".
                this.screen.searchSuggestions(HomeScreen.getSearchText(this.screen).getText().toString(), "LOCALITY");
            }else{
                // Clears and refills in place, so the adapter keeps reading the same list
                // instance.
                this.screen.displayedSuggestions.clear();
                this.screen.displayedSuggestions.addAll(HomeScreen.getDefaultSuggestions(this.screen));
                // The adapter may still be null here. The list is refilled anyway, and only the
                // change notification is skipped.
                if(HomeScreen.getSuggestionAdapter(this.screen) != null)
                    HomeScreen.getSuggestionAdapter(this.screen).notifyDataSetChanged();

            }
        }

        // Returns false so the view's own touch handling still runs.
        return false;
    }
}

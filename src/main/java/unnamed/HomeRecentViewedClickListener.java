/*
 * A click handler on the home screen that moves to the recently viewed list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.RecentViewedActivity;

public class HomeRecentViewedClickListener implements View.OnClickListener{

    /**
     * Kept for the listener's whole life. The activity is both the Intent's context and the
     * component that starts it.
     */
    final HomeScreen screen;
    public HomeRecentViewedClickListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    /**
     * Opens the recently viewed screen, started from HomeScreen as the context. The clicked view
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        // An explicit Intent that names the target class, so no intent filter is consulted.
        Intent intent = new Intent(this.screen, RecentViewedActivity.class);
        this.screen.startActivity(intent);
    }
}

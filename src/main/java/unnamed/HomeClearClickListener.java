/*
 * Click handler that empties the home screen's search text through HomeScreen's static accessor,
 * using the screen it was built with.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

public class HomeClearClickListener implements View.OnClickListener{

    final HomeScreen screen;
    public HomeClearClickListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public void onClick(View v) {
        HomeScreen.getSearchText(this.screen).setText("");

    }
}

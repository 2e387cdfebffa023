/*
 * A click handler on the home screen that moves to the saved offers list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.SavedOfferActivity;

public class HomeSavedOfferClickListener implements View.OnClickListener{

    /**
     * A strong reference for the listener's lifetime. The same activity builds the Intent and
     * launches it.
     */
    final HomeScreen screen;
    public HomeSavedOfferClickListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    /**
     * Opens the saved offers screen, with HomeScreen as the Intent's context. The clicked view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        // An explicit Intent that targets the class directly, with no action or data set.
        Intent intent = new Intent(this.screen, SavedOfferActivity.class);
        this.screen.startActivity(intent);
    }
}

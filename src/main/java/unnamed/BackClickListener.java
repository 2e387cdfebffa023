/*
 * Click handler that routes every click to the owning edit-profile screen's back handling, as the
 * system back key would.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.EditProfileActivity;

public class BackClickListener implements View.OnClickListener{

    final EditProfileActivity activity;

    public BackClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}

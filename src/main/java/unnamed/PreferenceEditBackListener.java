/*
 * Routes clicks on its view to the preference-edit activity's onBackPressed, so the tap behaves
 * like the back key.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.PreferenceEditActivity;

public class PreferenceEditBackListener implements View.OnClickListener {
    final PreferenceEditActivity activity;

    public PreferenceEditBackListener(PreferenceEditActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();

    }

}

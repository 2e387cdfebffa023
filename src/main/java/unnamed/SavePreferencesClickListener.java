/*
 * Click handler that, when edits are pending, stores the shared preferences locally, sends them to
 * the backend and sets a category flag before leaving the screen.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPreferences;
import com.tortador.instorz.EditProfileActivity;
import com.tortador.instorz.Instorzapp;

public class SavePreferencesClickListener implements View.OnClickListener{

    final EditProfileActivity activity;

    public SavePreferencesClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (EditProfileActivity.isPrefsChanged(activity)) {
            // Cleared before sending, so later taps send nothing.
            EditProfileActivity.setPrefsChanged(activity, false);
            UserPreferences newPreferences = EditProfileActivity.getApp(activity).userPreferences;
            newPreferences.save(activity.prefs);
            newPreferences.setUserId(Instorzapp.getUserId());
            EditProfileActivity.getApp(activity).getRequestWrapper().updateUserPreferences(newPreferences, new CancelableCallback<>(null, "userprefupdate"));
            // commit() writes synchronously; this runs only when something changed.
            activity.prefs.edit().putBoolean("selectcategory",true).commit();
        }
        // Reached on both paths, so Save with no edits simply goes back.
        activity.onBackPressed();
    }
}

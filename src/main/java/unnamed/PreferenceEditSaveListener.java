/*
 * Saves the edited categories only when they differ from the selection the screen started with,
 * then leaves the screen through onBackPressed in every case. A changed set goes to local
 * preferences, to the in-memory app preferences and to a server update for the current user, and
 * the selectcategory flag is set.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPreferences;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.PreferenceEditActivity;

public class PreferenceEditSaveListener implements View.OnClickListener {
    final PreferenceEditActivity activity;

    public PreferenceEditSaveListener(PreferenceEditActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        boolean different = false;
        // The two sets are compared by size first, then each current category is checked against
        // the initial selection. Example: initial {a,b} and current {a,c} match in size, but c is
        // missing from the initial set, so they differ.
        if (PreferenceEditActivity.getSelectedCategories(activity).size() != PreferenceEditActivity.getCategories(activity).size()) {
            different = true;
        } else {
            for (String cat : PreferenceEditActivity.getCategories(activity)) {
                if (!PreferenceEditActivity.getSelectedCategories(activity).contains(cat)) {
                    different = true;
                    break;
                }
            }
        }

        if (different) {
            UserPreferences.saveCategories(activity.prefs, PreferenceEditActivity.getCategories(activity));
            PreferenceEditActivity.getApp(activity).userPreferences.categories = PreferenceEditActivity.getCategories(activity);
            UserPreferences prefs = new UserPreferences();
            prefs.categories = PreferenceEditActivity.getCategories(activity);
            prefs.setUserId(Instorzapp.getUserId());
            PreferenceEditActivity.getApp(activity).getRequestWrapper().updateUserPreferences(prefs, new CancelableCallback<>(null, "userprefupdate"));
            activity.prefs.edit().putBoolean("selectcategory", true).commit();
        }

        activity.onBackPressed();
    }
}

/*
 * Saves the categories picked on the select-category screen, unless the activity's checkSelection
 * returns true. The selection and any chosen gender are written to local preferences and the
 * in-memory app preferences, sent to the server for the current user, and the selectcategory flag
 * is set. When the screen was opened from the home screen, it then starts HomeScreen and finishes
 * itself.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPreferences;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.SelectCategoryActivity;

public class SaveCategoriesClickListener implements View.OnClickListener {
    final SelectCategoryActivity activity;

    public SaveCategoriesClickListener(SelectCategoryActivity a) {
        activity = a;
    }
    @Override
    public void onClick(View v) {
        if (SelectCategoryActivity.checkSelection(activity)) {
            return;
        }
        UserPreferences.saveCategories(activity.prefs, SelectCategoryActivity.getSelectedCategories(activity));
        SelectCategoryActivity.getApp(activity).userPreferences.categories = SelectCategoryActivity.getSelectedCategories(activity);
        UserPreferences prefs = new UserPreferences();
        prefs.categories = SelectCategoryActivity.getSelectedCategories(activity);
        // Gender is stored and sent only when one has been picked; otherwise prefs.gender is left
        // unset here.
        if (SelectCategoryActivity.getApp(activity).userPreferences.gender != null) {
            prefs.gender = SelectCategoryActivity.getApp(activity).userPreferences.gender;
            UserPreferences.saveGender(activity.prefs, SelectCategoryActivity.getApp(activity).userPreferences.gender);
        }
        prefs.setUserId(Instorzapp.getUserId());
        if (SelectCategoryActivity.getApp(activity).userPreferences.gender != null) {
            Instorzapp.userInfoManager.saveFbGender(SelectCategoryActivity.getApp(activity).userPreferences.gender);
        }
        SelectCategoryActivity.getApp(activity).getRequestWrapper().updateUserPreferences(prefs, new CancelableCallback<>(null, "userprefupdate"));
        // commit writes the flag synchronously, before the screen switch below.
        activity.prefs.edit().putBoolean("selectcategory", true).commit();
        if (SelectCategoryActivity.isFromHomescreen(activity)) {
            Intent homeActivityIntent = new Intent(activity, HomeScreen.class);
            this.activity.startActivity(homeActivityIntent);
            this.activity.finish();
        }

    }

}

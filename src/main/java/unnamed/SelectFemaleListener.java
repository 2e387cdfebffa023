/*
 * Switches the gender choice to female on the select-category screen. When no gender is set, or
 * the current one is male (ignoring case and surrounding spaces), it swaps the two oval
 * backgrounds, stores female and refreshes the done button.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.R;
import com.tortador.instorz.SelectCategoryActivity;

public class SelectFemaleListener implements View.OnClickListener {
    final SelectCategoryActivity activity;

    public SelectFemaleListener(SelectCategoryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the app has no preferences object or female is already chosen.
        if (SelectCategoryActivity.getApp(activity).userPreferences != null && ((SelectCategoryActivity.getApp(activity).userPreferences.gender == null || SelectCategoryActivity.getApp(activity).userPreferences.gender.trim().equalsIgnoreCase("male")))) {
            SelectCategoryActivity.getMaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_unselected_bkg));
            SelectCategoryActivity.getFemaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_selected_bkg));
            SelectCategoryActivity.getApp(activity).userPreferences.gender = "female";
            SelectCategoryActivity.refreshDoneButton(activity);
        }
    }

}

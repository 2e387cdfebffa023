/*
 * Switches the gender choice to male on the select-category screen. When no gender is set, or the
 * current one is female (ignoring case and surrounding spaces), it swaps the oval backgrounds,
 * stores male and refreshes the done button.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.R;
import com.tortador.instorz.SelectCategoryActivity;

public class SelectMaleListener implements View.OnClickListener {
    final SelectCategoryActivity activity;

    public SelectMaleListener(SelectCategoryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the app has no preferences object or male is already chosen.
        if (SelectCategoryActivity.getApp(activity).userPreferences != null && ((SelectCategoryActivity.getApp(activity).userPreferences.gender == null || SelectCategoryActivity.getApp(activity).userPreferences.gender.trim().equalsIgnoreCase("female")))) {
            SelectCategoryActivity.getMaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_selected_bkg));
            SelectCategoryActivity.getFemaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_unselected_bkg));
            SelectCategoryActivity.getApp(activity).userPreferences.gender = "male";
            SelectCategoryActivity.refreshDoneButton(activity);
        }
    }

}

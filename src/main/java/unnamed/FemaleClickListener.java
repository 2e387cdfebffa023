/*
 * Click handler that switches the profile gender to female, swapping the two oval backgrounds and
 * marking preferences as changed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.EditProfileActivity;
import com.tortador.instorz.R;

public class FemaleClickListener implements View.OnClickListener{

    final EditProfileActivity activity;

    public FemaleClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Acts only when gender is unset or "male", compared without case after trimming; an
        // already-female or any other value leaves the state and the changed flag untouched, so
        // repeated clicks do nothing.
        if (null == EditProfileActivity.getApp(activity).userPreferences.gender || EditProfileActivity.getApp(activity).userPreferences.gender.trim().equalsIgnoreCase("male")) {
            EditProfileActivity.setPrefsChanged( activity,true);
            EditProfileActivity.getMaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_unselected_bkg));
            EditProfileActivity.getFemaleRoot(activity).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.oval_selected_bkg));
            EditProfileActivity.getApp(activity).userPreferences.gender = "female";
        }
    }
}

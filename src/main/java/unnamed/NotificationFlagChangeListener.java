/*
 * Checked-change handler that stores the switch state in the shared notification preference as
 * "true" or "false" and flags unsaved edits.
 */
package unnamed;

import android.widget.CompoundButton;

import com.tortador.instorz.EditProfileActivity;

public class NotificationFlagChangeListener implements CompoundButton.OnCheckedChangeListener {

    final EditProfileActivity activity;

    public NotificationFlagChangeListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Set on every toggle, even one back to the old value.
        EditProfileActivity.setPrefsChanged( activity,true);
        EditProfileActivity.getApp(activity).userPreferences.notificationFlag = isChecked ? "true" : "false";
    }
}

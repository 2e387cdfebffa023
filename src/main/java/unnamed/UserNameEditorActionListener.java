/*
 * Editor-action handler for the username field. On search, done or an Enter key-down, empty input
 * is restored from the stored name or "Guest". Non-empty input is copied into the shared
 * preferences and marked unsaved.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tortador.instorz.EditProfileActivity;

public class UserNameEditorActionListener implements TextView.OnEditorActionListener {


    final EditProfileActivity activity;

    public UserNameEditorActionListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Null or zero-length text counts as empty; text of only spaces is not empty and is
            // stored as typed.
            if (null == EditProfileActivity.getUsernameField(activity).getText() || EditProfileActivity.getUsernameField(activity).getText().length() <= 0) {
                if (EditProfileActivity.getApp(activity).userPreferences.userName != null) {
                    EditProfileActivity.getUsernameField(activity).setText(EditProfileActivity.getApp(activity).userPreferences.userName);
                    EditProfileActivity.getUsernameField(activity).setOldText(EditProfileActivity.getApp(activity).userPreferences.userName);
                } else {
                    // With no stored name the field shows "Guest", but the preference stays null
                    // and nothing is marked changed.
                    EditProfileActivity.getUsernameField(activity).setText("Guest");
                    EditProfileActivity.getUsernameField(activity).setOldText("Guest");
                }
            } else {
                EditProfileActivity.getApp(activity).userPreferences.userName = EditProfileActivity.getUsernameField(activity).getText().toString();
                EditProfileActivity.setPrefsChanged(activity, true);

            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}

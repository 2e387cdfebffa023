/*
 * Adapts Facebook SDK session status callbacks to EditProfileActivity's static handler; each
 * instance is bound at construction to one activity and keeps it in a final field.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tortador.instorz.EditProfileActivity;

public class EditProfileSessionCallback implements Session.StatusCallback {

    final EditProfileActivity activity;

    public EditProfileSessionCallback(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Every session state change, including ones carrying an exception, goes to the activity's
        // handler.
        EditProfileActivity.onSessionStateChange(activity, session, state, exception);
    }
}

/*
 * Adapts Facebook SDK session status callbacks to CuratedPageActivity; each instance is bound at
 * construction to one activity and keeps it in a final field.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tortador.instorz.CuratedPageActivity;

/**
 * Forwards every session change, and any exception with it, to CuratedPageActivity's static
 * handler along with the stored activity.
 */
public class CuratedPageSessionCallback implements Session.StatusCallback {
	final CuratedPageActivity activity;

	public CuratedPageSessionCallback(CuratedPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		CuratedPageActivity.onSessionStateChange(activity, session, state, exception);
	}
}

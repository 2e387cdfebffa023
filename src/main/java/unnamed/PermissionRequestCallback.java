/*
 * Status callback added while new read permissions are requested in FacebookHandler.login. On its
 * first status change, whatever the state or error, it removes itself and runs login again to
 * continue the flow.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

class PermissionRequestCallback implements StatusCallback {
	final  FacebookHandler handler;
	final  boolean retry;
	FacebookLoginListener listener;
	final Bundle extras;
	
	public PermissionRequestCallback(FacebookHandler handler, FacebookLoginListener listener, boolean retry, Bundle extras) {
		this.handler = handler;
		this.retry = retry;
		this.listener = listener;
		this.extras = extras;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Session.getActiveSession().removeCallback(this);
		// permissionRequestPending stays true, so this rerun fetches the user rather than asking
		// for permissions again.
		handler.login(listener, this.retry, extras);
	}
}

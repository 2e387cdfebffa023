package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

class LoginStatusCallback implements StatusCallback {
	final  FacebookHandler handler;
	final  boolean retry;
	final  FacebookLoginListener listener;
	final  Bundle extras;
	
	public LoginStatusCallback(FacebookHandler handler, FacebookLoginListener listener ,  boolean retry , Bundle extras) {
		this.handler = handler;
		this.retry = retry ; 
		this.listener = listener;
		this.extras = extras;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// On error the callback is removed, login stops and the listener hears of the failure.
		// Intermediate states leave it attached for the next change.
		if (exception != null) {
			Log.e("FacebookHandler", "Login Exception" + exception.getMessage());
			Session.getActiveSession().removeCallback(this);
			this.listener.onLoginFailed();

		} else if (state.isOpened()) {
			Session.getActiveSession().removeCallback(this);
			// Re-enters login under the handler's lock. With the session open, login now takes the
			// permission or user-fetch branch.
			synchronized (handler) {
			// with the session now open, login continues by fetching the user data
				handler.login(this.listener, this.retry, extras);
			}
		}
	}
}

/*
 * Forwards every Facebook session status change, with its state and any exception, to the login
 * screen's static onSessionStateChanged, so the screen decides what each change means.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tortador.instorz.LoginScreen;

public class LoginSessionCallback implements Session.StatusCallback {
    final LoginScreen screen;

    public LoginSessionCallback(LoginScreen activity) {
        this.screen = activity;
    }

    @Override // com.facebook.Session.StatusCallback
    public void call(Session session, SessionState state, Exception exception) {
        LoginScreen.onSessionStateChanged(this.screen, session, state, exception);
    }
}

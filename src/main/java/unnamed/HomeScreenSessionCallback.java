/*
 * Adapts the Facebook SDK's session callback interface to a static method on HomeScreen, which
 * takes the activity as its first argument.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tortador.instorz.HomeScreen;

/**
 * Forwards every session change, and any exception with it, to HomeScreen's static handler along
 * with the stored activity.
 */
public class HomeScreenSessionCallback implements Session.StatusCallback {
	/**
	 * Passed in on each call because the target handler is static and has no instance of its own.
	 */
	final HomeScreen activity;
	
	public HomeScreenSessionCallback(HomeScreen activity) {
		this.activity = activity;
	}
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		HomeScreen.onSessionStateChanged(activity, session, state, exception);
	}
	
	
}

/*
 * Callbacks the Facebook login flow uses to report session, user, failure and logout events.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public interface FacebookLoginListener {

	public void onSessionOpened(Bundle extras);

	public void onUserLoaded(GraphUser user);

	public void onLoginFailed();
	
	public void onLogout();
}

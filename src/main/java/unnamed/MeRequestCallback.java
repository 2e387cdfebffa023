/*
 * Receives the user's Graph API profile fetched at the end of FacebookHandler.login. On success it
 * stores the profile fields through the user info manager, tells the listener, and turns the
 * social feed flag on both locally and on the server. When retry is set, it then calls
 * loginIfNeeded. An error response only reports a failed login.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPrefEnum;
import com.tortador.data.UserPreferences;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.UserInfoManager;

class MeRequestCallback implements GraphUserCallback {
	final FacebookHandler handler;
	final  boolean retry ;
	FacebookLoginListener listener;
	final  Bundle extras;
	
	 
	
	public MeRequestCallback(FacebookHandler handler, FacebookLoginListener loginListener,  boolean retry , Bundle extras) {
		this.handler = handler;
		this.retry = retry;
		this.listener = loginListener;
		this.extras = extras;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		// An error ends here: no profile is saved, the feed flag is untouched and no retry
		// follows.
		if(response.getError() !=null){
			this.listener.onLoginFailed();
		}else{
			// A null user with no error still reaches onUserLoaded, the feed flag update and the
			// retry.
			if(user !=null){
				final UserInfoManager userInfoManager = Instorzapp.userInfoManager;
				userInfoManager.saveFbId(user.getId());
				userInfoManager.saveFbFirstname(user.getFirstName());
				userInfoManager.saveFbLastname(user.getLastName());
				userInfoManager.saveFbUsername(user.getName());
				// Gender is requested in FacebookHandler.login; a profile without one saves
				// nothing.
				userInfoManager.saveFbGender((String) user.asMap().get("gender"));
			}
			this.listener.onUserLoaded(user); 	
			 try{
			 Instorzapp app = (Instorzapp)handler.activity.getApplication();
			 SharedPreferences prefs = app.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
         	
         	    SharedPreferences.Editor editor = prefs.edit();
         		// The flag is written as the string "true" to the preferences file, to the
         		// in-memory preferences object if present, and to the server, matching the "false"
         		// that FacebookHandler.logout writes.
         		editor
         		    	.putString(UserPrefEnum.SOCIALFEEDFLAG.name(), "true")
         		    	.commit();
         		if(app.userPreferences!=null){
         	    	app.userPreferences.feedFlag = "true";
         	    }
         			UserPreferences pref = new UserPreferences();
         		pref.feedFlag = "true";
         		pref.userId = Instorzapp.getUserId();
         	    app.getRequestWrapper().updateUserPreferences(pref, new CancelableCallback<Void>(null,"userprefupdate"));
			 }catch(Exception e){
				 
			 }
    		// retry is true when login started from loginIfNeeded. Calling it again re-checks the
    		// session and, if it is open, delivers onSessionOpened with the same extras.
    		if(this.retry){
    			handler.loginIfNeeded(this.listener , extras);
    		}
		}
	}
}

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.SessionState;
import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPrefEnum;
import com.tortador.data.UserPreferences;
import com.tortador.instorz.Instorzapp;

import java.util.Collection;
import java.util.List;

/**
 * Works on the SDK's single process-wide active Session. login re-enters itself through callbacks
 * until the session is open and the permissions are settled.
 */
public class FacebookHandler {
    Activity activity;
    private final String tag = "FacebookHandler";
    private boolean permissionRequestPending = false;
    boolean friendsRequestPending = false;

    public FacebookHandler(Activity activity) {
        this.activity = activity;
    }

    public Session getActiveSession() {
        return Session.getActiveSession();
    }

    /**
     * Checks if there is an open Facebook session, if not attempts to establish
     * one from previously authorized tokens.
     *
     * @return true if the session is open
     */
    public boolean ensureSessionOpen(boolean retry) {
        Session openSession = getActiveSession();
        // With no activity no session can be built, so this reports closed.
        if (openSession == null) {
            if (activity == null){
            return false;
          }
            openSession = new Session.Builder(activity.getApplicationContext()).setApplicationId(FacebookConfig.appId).build();
            Session.setActiveSession(openSession);
        }

        // try to open the session with cached token
        if (openSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            openSession.openForRead(null);
        }

        return openSession.isOpened();
    }


    public void logout(FacebookLoginListener loginListener) {
    	// Turns the social feed flag off locally and on the server before closing the session.
    	// Failures here are swallowed so logout still goes ahead.
    	try{
    		   Instorzapp app = (Instorzapp)activity.getApplication();
       	    SharedPreferences prefs = app.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
       	
       	    SharedPreferences.Editor editor = prefs.edit();
       		editor
       		    	.putString(UserPrefEnum.SOCIALFEEDFLAG.name(), "false")
       		    	.commit();
       		if(app.userPreferences!=null){
       	    	app.userPreferences.feedFlag = "false";
       	    }
       			UserPreferences pref = new UserPreferences();
       		pref.feedFlag = "false";
       		pref.userId = Instorzapp.userInfoManager.getUserId();
       	    app.getRequestWrapper().updateUserPreferences(pref, new CancelableCallback<Void>(null,"userprefupdate"));
    	}catch(Exception e){
    		
    	}
    	
        // This may open a cached session just so its tokens can be cleared. onLogout fires only
        // when an open session was closed.
        if (this.ensureSessionOpen(false)) {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                session.closeAndClearTokenInformation();
                loginListener.onLogout();
            }
        }
       
    }

    /**
     * This method initializes new fb session and opens it for read if no session
     * exists. If session already exists, it refreshes permissions to update with
     * latest permission changes.
     *
     * The retry flag is needed to control further sequencing of events after its
     * called recursively.
     */
    public void login(FacebookLoginListener loginListener, final boolean retry, Bundle extras) {
        // Runs in three stages, each reached again through a callback: open the session, request
        // friends permissions, then fetch the user.
        if (!this.ensureSessionOpen(false)) {
            Session session = createSession();

            OpenRequest request = (new OpenRequest(activity))
                    .setPermissions(FacebookConfig.readPermissions)
                    .setCallback(new LoginStatusCallback(this, loginListener, retry, extras));
            // createSession returns null without an activity; then nothing opens and no callback
            // fires.
            if(session!=null) {
				session.openForRead(request);
			}
        } else {
            List<String> permissions = Session.getActiveSession().getPermissions();
            //refresh permissions if some new permissions requested for
            if (!containsAll(FacebookConfig.friendsPermissions, permissions) && !this.permissionRequestPending) {
                NewPermissionsRequest request = new NewPermissionsRequest(activity, FacebookConfig.friendsPermissions);
                PermissionRequestCallback callback = new PermissionRequestCallback(this, loginListener, retry, extras);
                Session.getActiveSession().addCallback(callback);
                Session.getActiveSession().requestNewReadPermissions(request);
                this.permissionRequestPending = true;
            } else {
                //need to fetch user again to renew functionality
                Bundle params = new Bundle();
                // gender must be among these fields, because MeRequestCallback reads it from the
                // returned map.
                params.putString("fields", "id,first_name,last_name,name,age_range,gender");
                Request meRequest = Request.newMeRequest(Session.getActiveSession(), new MeRequestCallback(this, loginListener, retry, extras));
                meRequest.setParameters(params);
                new RequestAsyncTask(meRequest).execute();
            }
        }
    }




	/**
	 * retry=true makes MeRequestCallback call this again after loading the user, so
	 * onSessionOpened fires with the same extras.
	 */
	public void loginIfNeeded(FacebookLoginListener loginListener , Bundle extras ) {
    	if (!this.ensureSessionOpen(false)) {
            this.login(loginListener, true, extras);
        } else {
            loginListener.onSessionOpened(extras);
        }
    }

    /**
     * True when every required permission is present; an empty required list gives true.
     */
    private boolean containsAll(final Collection<String> requiredPermissions, final Collection<String> collection) {
        for (String p : requiredPermissions) {
            if (!collection.contains(p)) {
                return false;
            }
        }
        return true;
    }


    private Session createSession() {
        Session tempSession = null;
        if(activity==null){
        	Log.e(tag, "You must initialize FacebookHandler instance with you current Activity.");
        }else{
        	// The active session is reused unless it is missing or closed; a closed one is
        	// replaced.
        	if (getActiveSession() == null || getActiveSession().isClosed()) {
                tempSession = new Session.Builder(activity.getApplicationContext()).setApplicationId(FacebookConfig.appId).build();
                Session.setActiveSession(tempSession);
               
            }
            tempSession = getActiveSession();
        }
        return tempSession;
    }



    // -------------------------------------- Fetch Friends ---------------------------------------------------//

  /**
     * Fetches the friends of the user and updates that on our server
     */
    public void fetchFriends(FacebookLoginListener loginListener) {
        //only fetches friends if the fetch request is not already pending
        if(!this.friendsRequestPending) {
            Session session = Session.getActiveSession();

            // Set only when the request is sent and cleared in FriendsCallback, so while it stays
            // set, later calls do nothing.
            if (session.isOpened()) {
                this.friendsRequestPending = true;
                FriendsCallback callback = new FriendsCallback(this);
                Request request = Request.newMyFriendsRequest(session, callback);
                request.executeAsync();
            }
        }
    }
}

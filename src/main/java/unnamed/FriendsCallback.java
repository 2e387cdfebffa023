/*
 * Handles the Graph API friends list requested by FacebookHandler.fetchFriends. It clears the
 * handler's pending flag so later fetches can run, marks friends as fetched on the application,
 * and sends the friends' ids with the current user id to the backend.
 */
package unnamed;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.UserFriendsDataInput;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.Instorzapp;

import java.util.ArrayList;
import java.util.List;

class FriendsCallback implements Request.GraphUserListCallback {
	final FacebookHandler handler;
	
	FriendsCallback(FacebookHandler facebookHandler) {
		this.handler = facebookHandler;
	}

	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		// With no activity the callback returns at once and the pending flag stays set, so
		// fetchFriends keeps doing nothing.
		if(handler.activity!=null){
			handler.friendsRequestPending = false;
			final Instorzapp app = (Instorzapp)handler.activity.getApplication();
			app.friendsFetched = true;
			Log.e("FACEBOOK","got friends" + (users != null ? users.size() : 0));
			// A null or empty list sends nothing to the backend, though the fetched flag is
			// already set.
			if (users != null && users.size() > 0) {
				final UserFriendsDataInput userFriendsDataInput = new UserFriendsDataInput();
				userFriendsDataInput.userFriendList = new ArrayList<String>();
				for (GraphUser graphUser : users) {
					userFriendsDataInput.userFriendList.add(graphUser.getId());
				}
				userFriendsDataInput.setUserId(Instorzapp.getUserId());
				app.getRequestWrapper().updateFbFriendData(userFriendsDataInput, new CancelableCallback<Void>((HomeScreen) handler.activity,"fbFriend"));
			}
		}
	}
}

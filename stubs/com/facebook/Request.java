// Stand-in for the Facebook Android SDK 3.x (not served by any registry): the "me" and friends requests, answered from the LocalProfile.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    // The answer always carries the profile's id, first_name, last_name, name and gender.
    public void setParameters(Bundle parameters) {
    }

    public RequestAsyncTask executeAsync() {
        // Nothing goes over the network: each answer comes from the local profile through a
        // main-thread message, while the SDK sends an HTTP request to the Graph API.
        return new RequestAsyncTask(this).execute();
    }

    // Runs on the main thread.
    void complete() {
        LocalProfile profile = LocalProfile.current();
        Exception error = null;
        if (session == null || !session.isOpened()) {
            error = new Exception("session is not open");
        } else if (profile == null) {
            error = new Exception("no account signed in on this device");
        }
        Response response = new Response(error);
        if (userCallback != null) {
            userCallback.onCompleted(error == null ? profile.user() : null, response);
        }
        if (listCallback != null) {
            listCallback.onCompleted(error == null ? profile.friends() : null, response);
        }
    }
}

// Stand-in for the Facebook Android SDK 3.x (not served by any registry): the process-wide session, opened only when a LocalProfile is set.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The id is ignored here; the SDK ties the session to this app id and reads it from the
         * manifest when none is set.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(cachedPermissions);
        }
    }

    private static Session activeSession;
    // The token cache: permissions granted to the last opened session, null when no token is cached.
    private static List<String> cachedPermissions;

    private SessionState state;
    private final List<String> tokenPermissions;
    private List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private Session(List<String> tokenPermissions) {
        this.tokenPermissions = tokenPermissions == null ? null : new ArrayList<String>(tokenPermissions);
        this.state = tokenPermissions == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    static void reset() {
        activeSession = null;
        cachedPermissions = null;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** A cached token opens at once; otherwise this is the login, which succeeds only with a LocalProfile set. */
    public void openForRead(OpenRequest request) {
        if (request != null) {
            addCallback(request.callback);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            permissions = new ArrayList<String>(tokenPermissions);
            moveTo(SessionState.OPENED, null);
        } else if (state == SessionState.CREATED) {
            if (request != null) {
                permissions = new ArrayList<String>(request.permissions);
            }
            moveTo(SessionState.OPENING, null);
            post(new Runnable() {
                public void run() {
                    finishLogin();
                }
            });
        }
    }

    private void finishLogin() {
        if (state != SessionState.OPENING) {
            return;
        }
        if (LocalProfile.current() == null) {
            moveTo(SessionState.CLOSED_LOGIN_FAILED, new Exception("no account signed in on this device"));
            return;
        }
        // The token lives only in this static field for the life of the process, where the SDK
        // saves it to shared preferences through its token cache.
        cachedPermissions = new ArrayList<String>(permissions);
        moveTo(SessionState.OPENED, null);
    }

    public void requestNewReadPermissions(final NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("session is not open");
        }
        post(new Runnable() {
            public void run() {
                if (!isOpened()) {
                    return;
                }
                if (LocalProfile.current() == null) {
                    moveTo(state, new Exception("no account signed in on this device"));
                    return;
                }
                // Every requested permission is granted at once with no prompt, while the SDK asks
                // the user, who may grant fewer.
                for (String permission : request.permissions) {
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
                cachedPermissions = new ArrayList<String>(permissions);
                moveTo(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    public void closeAndClearTokenInformation() {
        cachedPermissions = null;
        if (!isClosed()) {
            moveTo(SessionState.CLOSED, null);
        }
    }

    // Sets the state now and tells the callbacks registered at this moment, later on the main thread.
    private void moveTo(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<StatusCallback>(callbacks);
        }
        post(new Runnable() {
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

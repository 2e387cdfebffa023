/*
 * Bridges the Facebook SDK's session callback to a static handler that needs the activity passed
 * in explicitly.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tortador.instorz.SelectCategoryActivity;

/**
 * Forwards every Facebook session status change, errors included, to
 * SelectCategoryActivity.onSessionStateChanged.
 */
public class SelectCategorySessionCallback implements Session.StatusCallback {
    /**
     * Set once, so every callback is routed to this same activity.
     */
    final SelectCategoryActivity activity;

    public SelectCategorySessionCallback(SelectCategoryActivity a) {
        activity = a;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        SelectCategoryActivity.onSessionStateChanged(activity, session, state, exception);

    }

}

// Stand-in for the Facebook Android SDK 3.x (not served by any registry): app activation events, recorded only.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void activateApp(Context context) {
        // Only records the call; the SDK itself sends an activation event to Facebook.
        events.add("activateApp " + context.getClass().getSimpleName());
    }

    public static synchronized void deactivateApp(Context context) {
        events.add("deactivateApp " + context.getClass().getSimpleName());
    }

    /** Recorded events, e.g. "activateApp LoginScreen". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    static synchronized void clearEvents() {
        events.clear();
    }
}

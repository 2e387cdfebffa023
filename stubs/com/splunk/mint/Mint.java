// Stand-in for Splunk Mint (not served by any registry): records that a session was started, nothing more.
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private static boolean sessionStarted;
    private static String apiKey;

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        sessionStarted = true;
        apiKey = key;
    }

    public static synchronized boolean isSessionStarted() {
        return sessionStarted;
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }
}

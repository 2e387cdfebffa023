// Stand-in for the Facebook Android SDK 3.x (not served by any registry): the share dialog, which records what it was asked to share.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookDialog {

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        PendingCall() {
        }
    }

    public static class ShareDialogBuilder {
        private final Map<String, String> share = new LinkedHashMap<String, String>();

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            share.put("link", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            share.put("picture", picture);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            share.put("caption", caption);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            share.put("description", description);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(new LinkedHashMap<String, String>(share));
        }
    }

    private static final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();

    private final Map<String, String> share;

    private FacebookDialog(Map<String, String> share) {
        this.share = share;
    }

    public PendingCall present() {
        synchronized (shares) {
            // Opens no share screen and only records the fields; the SDK starts the Facebook app's
            // share activity and returns a call to track for its result.
            shares.add(share);
        }
        return new PendingCall();
    }

    /** Presented shares, oldest first; keys link, picture, caption, description (those that were set). */
    public static List<Map<String, String>> getShares() {
        synchronized (shares) {
            return new ArrayList<Map<String, String>>(shares);
        }
    }

    public static void clearShares() {
        synchronized (shares) {
            shares.clear();
        }
    }
}

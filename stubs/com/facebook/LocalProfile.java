// Stand-in for the Facebook Android SDK 3.x (not served by any registry): the account signed in on this device, set by the run.
package com.facebook;

import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalProfile {
    private static LocalProfile current;

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    private final List<GraphUser> friends = new ArrayList<GraphUser>();

    private LocalProfile() {
    }

    /** Signs an account in on the device; friends maps friend id to name, in order (may be null). */
    public static void set(String id, String firstName, String lastName, String name, String gender,
            Map<String, String> friends) {
        LocalProfile profile = new LocalProfile();
        profile.fields.put("id", id);
        profile.fields.put("first_name", firstName);
        profile.fields.put("last_name", lastName);
        profile.fields.put("name", name);
        profile.fields.put("gender", gender);
        if (friends != null) {
            for (Map.Entry<String, String> friend : friends.entrySet()) {
                Map<String, Object> friendFields = new LinkedHashMap<String, Object>();
                friendFields.put("id", friend.getKey());
                friendFields.put("name", friend.getValue());
                profile.friends.add(new User(friendFields));
            }
        }
        current = profile;
    }

    /** Signs the account out and resets the active session, the token cache, recorded shares and app events. */
    public static void clear() {
        current = null;
        Session.reset();
        FacebookDialog.clearShares();
        AppEventsLogger.clearEvents();
    }

    static LocalProfile current() {
        return current;
    }

    GraphUser user() {
        return new User(new LinkedHashMap<String, Object>(fields));
    }

    List<GraphUser> friends() {
        return new ArrayList<GraphUser>(friends);
    }

    private static final class User implements GraphUser {
        private final Map<String, Object> map;

        User(Map<String, Object> map) {
            this.map = map;
        }

        public String getId() {
            return (String) map.get("id");
        }

        public String getFirstName() {
            return (String) map.get("first_name");
        }

        public String getLastName() {
            return (String) map.get("last_name");
        }

        public String getName() {
            return (String) map.get("name");
        }

        public Map<String, Object> asMap() {
            return map;
        }
    }
}

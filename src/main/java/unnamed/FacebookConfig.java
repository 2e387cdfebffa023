/*
 * Holds static login settings: an app id string plus permission lists that start empty and are
 * filled once by the static block when the class loads. Every field is public and mutable, so a
 * change by any caller is seen process-wide.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FacebookConfig {
    public static String appId = "YOUR_FACEBOOK_APP_ID";
    public static List<String> readPermissions = new ArrayList<String>();
    public static List<String> publishPermissions = new ArrayList<String>();
    public static List<String> friendsPermissions = new ArrayList<String>();
    public static String[] defaultPermissions = new String[] {"basic_info, user_friends, friends_likes, publish_actions" };
    
    static {
	readPermissions.add("public_profile");
	readPermissions.add("user_friends");
	
	publishPermissions.add("publish_actions");
	
	friendsPermissions.add("user_friends");
    }

}

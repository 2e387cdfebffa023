// Stand-in for the Facebook Android SDK 3.x (not served by any registry): a Graph API user.
package com.facebook.model;

import java.util.Map;

/**
 * Fewer getters than the SDK's GraphUser, such as no birthday or link.
 */
public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    String getName();

    Map<String, Object> asMap();
}

/*
 * Holds the app's shared settings as public static fields: service endpoints, an offline flag,
 * notification and location limits, and time windows. None is final, so any code can overwrite a
 * value at runtime, and every later reader sees the new value.
 */
package unnamed;

public class AppConfig {

    public static String serverUrl = "http://server.backend.example";
    public static String urlShortenerUrl = "https://www.googleapis.com/urlshortener";
    public static String geocodeUrl = "http://maps.googleapis.com/maps/api/geocode/json";

    public static boolean offlineMode = false;
    public static String cdnUrl = "http://cdn.backend.example/";

    public static int maxNotifications = 10;

    public static int nearbyRadius = 180;

    public static int periodicLocIntervalSeconds = 10 * 60;
    public static int lowBatteryLocIntervalSeconds = 15 * 60;

    /**
     * Passed by HomePageChangeListener to NearbyFragment.loadOffers each time the Nearby page is
     * selected.
     */
    public static boolean defaultOnlyOffers = true;

    public static String latestVersion = "";
    public static String minVersion = "";

    public static int notificationStartMinute = 600;

    public static int notificationEndMinute = 22 * 60;
    public static int locStartMinute = 9 * 60;
    public static int locEndMinute = 22 * 60;

    public static int notRecycleWindow = 24;


}

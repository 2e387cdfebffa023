package unnamed;

/**
 * Process-wide settings. Every field is static and non-final, so any class can change it at
 * runtime.
 */
public class AppConfig {

    public static String serverUrl = "http://server.backend.example";
    public static String urlShortenerUrl = "https://www.googleapis.com/urlshortener";
    public static String geocodeUrl = "http://maps.googleapis.com/maps/api/geocode/json";

    public static boolean offlineMode = false;
    public static String cdnUrl = "http://cdn.backend.example/";

    public static int maxRetries = 10;

    public static int nearbyRadius = 180;

    /**
     * 10 * 60 = 600; the name gives the unit as seconds.
     */
    public static int cacheTtlSeconds = 10 * 60;
    public static int sessionTimeout = 15 * 60;

    public static boolean locationEnabled = true;

    public static String latestVersion = "";
    public static String minVersion = "";

    public static int tabletWidth = 600;

    /**
     * In minutes: 22 * 60 = 1320 (22 hours), 9 * 60 = 540 (9 hours).
     */
    public static int closingTimeMinutes = 22 * 60;
    public static int openingTimeMinutes = 9 * 60;
    public static int lateClosingMinutes = 22 * 60;

    public static int hoursPerDay = 24;


}

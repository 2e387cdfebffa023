/*
 * Enumerates three tracker kinds: app, global and ecommerce.
 */
package unnamed;

public enum TrackerType {
	APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}

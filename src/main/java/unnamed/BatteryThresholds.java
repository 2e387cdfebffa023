/*
 * Holds one constant: the fallback fraction for the low-battery warning.
 */
package unnamed;

/**
 * The low-battery fraction used when the system resource config_lowBatteryWarningLevel is missing;
 * 0.15f is a level of 15 on a scale of 100.
 */
public class BatteryThresholds {
    public static final float defaultLowBatteryLevel = 0.15f;
}

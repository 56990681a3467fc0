package com.lorlarix.footprints.core.systemconfiguration;

/**
 * This class is the container of the constants related to setting of type Selection.
 */
public final class ConfigurationSettingValuesConstants {
    /** Text representing the selected value of the Configuration Setting. */
    public static final String SELECTED_VALUE = "Selected";

    /** Text representing the *not* selected value of the Configuration Setting. */
    public static final String NOT_SELECTED_VALUE = "Not Selected";

    /**
     * NOT_SELECTED_VALUE contains a space, unlike the NotSelected enum constant, so the two cannot
     * be matched by name.
     */
    private ConfigurationSettingValuesConstants() {
        // prevent instantiation
    }
}

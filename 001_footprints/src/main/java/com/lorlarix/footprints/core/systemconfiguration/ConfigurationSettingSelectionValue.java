package com.lorlarix.footprints.core.systemconfiguration;

/**
 * Represents the possible values of a selection configuration setting.
 */
public enum ConfigurationSettingSelectionValue {
    /** Represents the selected value. */
    Selected,

    /** Represents the *not* selected value. */
    NotSelected
}

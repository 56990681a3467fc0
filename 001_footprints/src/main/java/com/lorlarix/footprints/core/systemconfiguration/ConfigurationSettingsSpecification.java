package com.lorlarix.footprints.core.systemconfiguration;

/**
 * The ConfigurationSettingsSpecification is a tag interface that is used to identify classes that define
 * ConfigurationSettingSpecification annotations on String members. Each String member will have the
 * ConfigurationSettingSpecification keyed with a reserved key string that will be stored in the database - this is what the
 * system uses to understand which setting is referred to in the database.
 */
public interface ConfigurationSettingsSpecification {
    // Tag interface
}

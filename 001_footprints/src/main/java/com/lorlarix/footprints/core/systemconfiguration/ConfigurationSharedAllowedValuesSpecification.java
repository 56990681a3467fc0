package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ConfigurationSharedAllowedValuesSpecification annotation is used to specify which configuration setting should be used to
 * determine the allowed values for a selection setting.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationSharedAllowedValuesSpecification {

    /**
     * The key that defines the setting that stores the allowed values for a another setting.
     *
     * @return The key that defines the setting that stores the allowed values for a another setting
     */
    String settingKey();

    /**
     * The area of the configuration for the setting stored by this annotation.
     *
     * @return The area of the configuration for the setting stored by this annotation
     */
    ConfigurationAreaType area();

    /**
     * The category of the configuration for the setting stored by this annotation.
     *
     * @return The category of the configuration for the setting stored by this annotation
     */
    ConfigurationCategoryType category();
}

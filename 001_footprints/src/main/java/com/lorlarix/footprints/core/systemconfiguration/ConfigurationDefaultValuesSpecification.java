package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ConfigurationDefaultValuesSpecification annotation specifies default values of a configuration setting
 * and the owner type they apply to.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationDefaultValuesSpecification {
    /**
     * The values of the configuration setting.
     * @return The values of the configuration setting
     */
    String[] values();

    /**
     * The owner type the values apply to.
     *
     * @return The owner type the values apply to
     */
    ConfigurationOwnerType ownerType();
}

package com.lorlarix.footprints.core.systemconfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The KeyMappedConfigurationSetting annotation marks a configuration setting that contains mapped values.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyMappedConfigurationSetting {
}

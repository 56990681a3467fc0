package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * The ConfigurationSettingSpecification annotation will be used to specify a configuration setting as a String member variable
 * in a constants class implementing {@link ConfigurationSettingsSpecification}. The value of the field is the key of the setting.
 * For example:
 * </p>
 * 
 * <pre>
 * &#064;ConfigurationSettingSpecification(displayName = &quot;system email info&quot;, description = &quot;This is the system email info.&quot;, valueTypeCode = ConfigurationValueTypeCode.String)
 * String SYSTEM_EMAIL_INFO_KEY = &quot;systemEmailInfo&quot;;
 * </pre>
 * 
 * <p>
 * The specification of the displayName, description, and valueTypeCode elements of the annotation are fairly
 * self-explanatory.
 * </p>
 */
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigurationSettingSpecification {
    /**
     * The name that will be used by the user interface.
     * 
     * @return the name that will be used by the user interface
     */
    String displayName();

    /**
     * A simple textual description of the function of the setting.
     * 
     * @return a simple textual description of the function of the setting
     */
    String description();

    /**
     * Indicates the type of data that should be stored with the setting.
     * 
     * @return the type of data that should be stored with the setting
     */
    ConfigurationValueTypeCode valueTypeCode();
}

/*
 * Field annotation, kept at run time for reflection, that assigns a field a configuration area and
 * category and supplies the display name and description shown for it.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationCategorySpecification {

	ConfigurationAreaType area();

	ConfigurationCategoryType category();

	String description();

	String displayName();
}

/*
 * Field annotation, kept at run time for reflection, that declares a list of allowed values for a
 * setting together with a list of their descriptions.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationAllowedValuesSpecification {

	/**
	 * Required Values.
	 * 
	 * @return
	 */
	String[] values();

	/**
	 * Required Descriptions.
	 * 
	 * @return
	 */
	String[] descriptions();
}

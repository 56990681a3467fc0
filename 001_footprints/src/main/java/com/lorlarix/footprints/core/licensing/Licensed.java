/*
 * Runtime-retained method annotation naming a license item type, an entitlement operation and
 * optional subtypes or subtype expressions, readable by reflection when the method runs.
 */
package com.lorlarix.footprints.core.licensing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation indicating methods that should be licensed
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Licensed {

	LicenseItemType itemType();
	
	EntitlementOperation operation();
	
	String[] subtypes() default {};
	
	String[] subtypesExpression() default {};
	
}

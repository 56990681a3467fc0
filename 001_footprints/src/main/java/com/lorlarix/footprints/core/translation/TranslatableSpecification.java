/*
 * Marks a field with the namespace, element and usage type under which its translation is stored,
 * readable by reflection at runtime; elementType defaults to UI_ELEMENT when omitted.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes where the translation of the annotated field is stored.
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TranslatableSpecification {
	TranslationNamespace namespace();
	String element();
	ApplicationElementType elementType() default ApplicationElementType.UI_ELEMENT;
	// Has no default, so every use of the annotation must name it.
	StringUsageType usageType();
}

package com.lorlarix.footprints.core.audittrail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a template text that is used as a place holder value for an {@code AuditMessageTemplate}.
 * 
 * @see TemplateCodeSpecification
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuditTemplateValue {
	/**
	 * Runtime retention lets the field be found by reflection and its value used for the
	 * placeholder named by templateText.
	 */
	String templateText() default "";
}

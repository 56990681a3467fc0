package com.lorlarix.footprints.core.audittrail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this to place the audit message template codes that will be used when starting and ending an audit activity.
 * <p>
 * The template codes defined with this annotation
 * should match the template code property of {@code AuditMessageTemplate}.
 * 
 * @see TemplateCodeSpecification
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuditMessageSpec {
	/**
	 * Runtime retention lets these codes be read from the annotated method by reflection when its
	 * activity starts and ends.
	 */
	String startTemplateCode()default "";
	String endTemplateCode() default "";
}

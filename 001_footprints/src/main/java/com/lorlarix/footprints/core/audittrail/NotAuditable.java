package com.lorlarix.footprints.core.audittrail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, method or field whose changes are not to be recorded in the audit trail.
 */
@Target({
    // Same targets and retention as Auditable, so either marker can be placed on the same kinds of
    // element.
    ElementType.TYPE, ElementType.METHOD, ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotAuditable {
}

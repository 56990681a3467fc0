package com.lorlarix.footprints.core.audittrail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, method or field whose changes are to be recorded in the audit trail.
 */
@Target({
    // Runtime retention lets the marker be found by reflection on types, methods and fields.
    ElementType.TYPE, ElementType.METHOD, ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface Auditable {
}

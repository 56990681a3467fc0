package com.lorlarix.footprints.core.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation interface so that {@link ValidatePermission} attributes can be
 * stacked on the same method
 * 
 * Permission matches will be as "and", meaning each criteria must be met
 * 
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface ValidatePermissionAnd {
    // Every listed permission must be satisfied. The annotation allows several ValidatePermission
    // entries on one method.
    ValidatePermission[] value();

}

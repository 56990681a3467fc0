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
 * Permission matches will be as "or", meaning only one criteria must be met
 * 
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface ValidatePermissionOr {
    // Satisfying any one listed permission is enough. The annotation allows several
    // ValidatePermission entries on one method.
    ValidatePermission[] value();

}

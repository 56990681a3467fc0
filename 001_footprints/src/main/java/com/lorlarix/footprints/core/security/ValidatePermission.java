package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that is applied to the methods of service implementations to
 * declare the permissions required to call them
 * 
 * Optional expressions select the values the permissions are checked against
 * 
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface ValidatePermission {
    // Every permission defaults to UNDEFINED and every expression to an empty string, so an
    // annotation sets only what it needs.
    SystemPermission system() default SystemPermission.UNDEFINED;

    ContainerPermission container() default ContainerPermission.UNDEFINED;

    ItemPermission item() default ItemPermission.UNDEFINED;

    ServiceAnalyticsPermission analytics() default ServiceAnalyticsPermission.UNDEFINED;

    // Java's @Inherited has no effect on method annotations, so an overriding method must repeat
    // this annotation.
    String applyExpression() default "";

    String definitionVersionIdExpression() default "";

    String dynamicItemIdExpression() default "";

    String dynamicItemValuesExpression() default "";
}

package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.ItemPermission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a workflow item method which is secured on permissions of container and/or item fields.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ItemSecured {

    /**
     * Permissions.
     * 
     * @return the permissions.
     */
    ItemPermission permissions();
}

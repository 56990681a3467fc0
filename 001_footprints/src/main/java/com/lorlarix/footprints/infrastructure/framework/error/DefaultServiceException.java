/*
 * Runtime annotation on types naming an exception class as a fully qualified string; value has no
 * default and must be given.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DefaultServiceException {
    String value();
}

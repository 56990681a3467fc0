package com.lorlarix.footprints.infrastructure.framework.error;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the code value and default message of an ErrorCode field.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ErrorCodeValue {
    // The code is the key of the shared default-message map. RUNTIME retention is required because
    // the fields are read through getAnnotation at run time.
    String code();
    String defaultMessage();
}

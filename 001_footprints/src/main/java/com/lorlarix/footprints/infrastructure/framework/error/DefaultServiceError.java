/*
 * Runtime annotation on types naming, as strings, an error code class and one of its constants;
 * both default to ErrorCode.UNEXPECTED_ERROR.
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
public @interface DefaultServiceError {
    String errorCodeClassName() default "com.lorlarix.footprints.infrastructure.framework.error.ErrorCode";

    /**
     * Names a constant field in the class given above.
     */
    String errorCodeName() default "UNEXPECTED_ERROR";
}

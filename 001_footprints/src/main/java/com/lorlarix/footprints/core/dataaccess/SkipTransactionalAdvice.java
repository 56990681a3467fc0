package com.lorlarix.footprints.core.dataaccess;

/**
 * Specifies if an operation should be separated from database advice
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SkipTransactionalAdvice {
}

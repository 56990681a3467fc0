package com.lorlarix.footprints.core.dataaccess;

/**
 * Specifies if an operation should be separated from database advice
 */
public @interface SkipTransactionalAdvice {
}

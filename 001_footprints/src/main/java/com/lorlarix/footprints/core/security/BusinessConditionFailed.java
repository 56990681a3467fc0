package com.lorlarix.footprints.core.security;

/**
 * Exception that is thrown when one of the required conditions to successfully execute the operation does not hold.
 *
 */
public class BusinessConditionFailed extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    private static final long serialVersionUID = 3213574726995283869L;

}

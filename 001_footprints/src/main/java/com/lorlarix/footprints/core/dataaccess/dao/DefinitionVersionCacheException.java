/*
 * ApplicationException subclass for definition version cache errors. Each public constructor
 * passes its arguments unchanged to the matching superclass constructor, so code, parameters and
 * cause are handled there.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception class for the errors related to the definition version cache.
 * 
 */
public class DefinitionVersionCacheException extends ApplicationException {

    /** Serial version uid. */
    private static final long serialVersionUID = 5122175435260118830L;

    /**
     * Default constructor.
     */
    protected DefinitionVersionCacheException() {
    }

    /**
     * Wraps an existing ApplicationException.
     */
    public DefinitionVersionCacheException(ApplicationException applicationException) {
        super(applicationException);
    }

    public DefinitionVersionCacheException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * The parameters array is handed to the superclass along with the error code.
     */
    public DefinitionVersionCacheException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    /**
     * Keeps the throwable as the cause alongside the error code.
     */
    public DefinitionVersionCacheException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * Combines code, parameters and cause in one superclass call.
     */
    public DefinitionVersionCacheException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }

}

/*
 * Holds the error code constants for definition version cache failures. The private constructor
 * means the declared constant is the only instance created.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * List of error codes associated with the definition version cache.
 * 
 */
public final class DefinitionVersionCacheErrorCode extends ErrorCode {

    /** Serial version uid. */
    private static final long serialVersionUID = -9035276673291889843L;

    /**
     * The annotation attaches the code string and its default message to this constant.
     */
    @ErrorCodeValue(code = "Business.DefinitionVersionCache.001",
        defaultMessage = "The session for the current thread has already started. "
            + "It is not possible to start another session for the same thread.")
    public static final DefinitionVersionCacheErrorCode SESSION_STARTED_FOR_THREAD =
        new DefinitionVersionCacheErrorCode();

    /**
     * Private, so instances exist only as constants declared in this class.
     */
    private DefinitionVersionCacheErrorCode() {
        // prevent instantiation
    }
}

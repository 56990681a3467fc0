/*
 * Defines the caching error codes as static constants of this class, each tagged with a code
 * string and a default message; the private constructor keeps these constants the only instances.
 */
package com.lorlarix.footprints.core.caching;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for Core Caching service.
 *
 */
@SuppressWarnings("unused")
public final class CachingServiceErrorCode extends ErrorCode {

    /**
     * Java serialization version identifier; changing it makes previously serialized error codes
     * fail to deserialize.
     */
    private static final long serialVersionUID = 6220099191850439062L;

    /**
     * The {0} placeholder is filled from the parameters given to the exception, such as the key
     * that was looked up.
     */
    @ErrorCodeValue(code = "Core.Caching.001", defaultMessage = "No entry found with key {0}.")
    public static final CachingServiceErrorCode NO_KEY_FOUND = new CachingServiceErrorCode();

    @ErrorCodeValue(code = "Core.Caching.002", defaultMessage = "Cannot clone cache element.")
    public static final CachingServiceErrorCode CACHE_OBJECT_CLONE_EXCEPTION = new CachingServiceErrorCode();

    /**
     * {0} takes the cache name, so callers pass it as the first parameter.
     */
    @ErrorCodeValue(code = "Core.Caching.003", defaultMessage = "No cache found with name {0}.")
    public static final CachingServiceErrorCode NO_CACHE_FOUND = new CachingServiceErrorCode();

    @ErrorCodeValue(code = "Core.Caching.004", defaultMessage = "Cache {0} is read-only.")
    public static final CachingServiceErrorCode READ_ONLY_CACHE = new CachingServiceErrorCode();

    /**
     * Private constructor - new instances should be constructed using static instances set up by this class.
     */
    private CachingServiceErrorCode() {
        // Intentionally empty
    }
}

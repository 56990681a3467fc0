package com.lorlarix.footprints.core.phonehome;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error Codes specific for Phone Home.
 */
public final class PhoneHomeServiceErrorCode extends ErrorCode
{
    /**
     * Kept fixed so that serialized error codes stay readable across builds; change it only when
     * the serialized form is meant to break.
     */
    private static final long serialVersionUID = 9089298079235547650L;

    /**
     * Error code that occurs when the PhoneHome Context is not initialized or corrent.
     */
    @ErrorCodeValue(code = "Core.Phonehome.001", defaultMessage = "Phone Home Tool Context was not initialized.")
    public static final PhoneHomeServiceErrorCode CONTEXT_NOT_INITIALIZED = new PhoneHomeServiceErrorCode();

    /**
     * Failed to establish connection using the Web Service 
     */
    @ErrorCodeValue(code = "Core.Phonehome.002", defaultMessage = "It is not possible to connect to Tech Support Web Service.")
    public static final PhoneHomeServiceErrorCode CANNOT_CONNECT_TO_WEBSERVICE = new PhoneHomeServiceErrorCode();
}

package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Defines the set of error codes that can be reported by utilities.
 */
public final class SystemInstanceErrorCode extends ErrorCode {

    /** Explicitly define serialization ID for version control of serialized objects in future releases of the application. */
    private static final long serialVersionUID = -6350904074278374135L;

    /**
     * Could not process configuration file - {0} - Reason: {1}
     */
    @ErrorCodeValue(code = "Infrastructure.Instance.001",
                    defaultMessage = "Could not process configuration file URL '{0}' - Reason: {1}")
    public static final SystemInstanceErrorCode CONFIGURATION_FILE_ERROR = new SystemInstanceErrorCode();

    /**
     * Default constructor intentionally private to ensure only one static instance of error code is created and referenced.
     */
    private SystemInstanceErrorCode() {
        // default constructor
    }

}

package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error code object containing the possible error occurred by Internal Name Handler Utility.
 *
 */
public class InternalNameHandlingErrorCode extends ErrorCode {
    /**
     * Resource identifier, used for serialization.
     */
    private static final long serialVersionUID = 2015508450710003758L;

    /**
     * The maximum limit of similar Table/Column names has exceeded.
     */
    @ErrorCodeValue(code = "Infrastructure.InternalNameHandling.001",
            defaultMessage = "The maximum limit of {0} similar Table/Column names exceeded on handling name {1}.")
    public static final InternalNameHandlingErrorCode INTERNAL_NAME_LIMIT_EXCEEDS =
            new InternalNameHandlingErrorCode();

    /**
     * The name does not contain any value-able characters to pass into database as a Table/Column name.
     */
    @ErrorCodeValue(code = "Infrastructure.InternalNameHandling.002",
            defaultMessage = "The name ({0}) does not contain any value-able characters to pass into database as " +
                    "a Table/Column name.")
    public static final InternalNameHandlingErrorCode INTERNAL_NAME_EMPTY = new InternalNameHandlingErrorCode();
}

/*
 * Declares the error code used for date and time failures as a single constant, annotated with its
 * code string and a default message whose {0} placeholder takes the rejected time zone id.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * DateTimeUtils exception error codes.
 */
public final class DateTimeUtilsErrorCode extends ErrorCode
{
    private static final long serialVersionUID = 4161731631927845653L;

    /** Invalid Time Zone id exception */
    @ErrorCodeValue(
            code="Infrastructure.DateTime.001",
            defaultMessage="Invalid Time Zone {0} specified.")
    public static final DateTimeUtilsErrorCode INVALID_TIMEZONE_ID =
        new DateTimeUtilsErrorCode();

    /**
     * Default Constructor.
     */
    private DateTimeUtilsErrorCode()
    {
        // Private, so the only instances are the constants declared in this class.
        super();
    }
}

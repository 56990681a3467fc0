/*
 * An exception carrying a PIM sync error code. Its four constructors hand the code to
 * ApplicationException alone, with a cause, with message parameters, or with both parameters and a
 * cause.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Thrown by the PIM (Exchange) synchronization.
 */
public class CalendarPimSyncServiceException extends ApplicationException {

    private static final long serialVersionUID = 1L;

    public CalendarPimSyncServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    public CalendarPimSyncServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * The arguments after the code fill the message placeholders. A single Throwable argument
     * binds to the (ErrorCode, Throwable) constructor instead, because that overload is more
     * specific.
     */
    public CalendarPimSyncServiceException(ErrorCode errorCode, Object... parameters) {
        super(errorCode, parameters);
    }

    /**
     * Use this form when a message needs both parameters and a cause; the parameters come as an
     * explicit array because varargs must be last.
     */
    public CalendarPimSyncServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }
}

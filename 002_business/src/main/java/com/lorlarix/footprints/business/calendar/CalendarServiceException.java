/*
 * Application exception that carries an ErrorCode, with constructors for a bare code, a cause,
 * message parameters, or both parameters and a cause.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Thrown by the calendar and work-schedule services.
 */
public class CalendarServiceException extends ApplicationException {

    private static final long serialVersionUID = 1L;

    public CalendarServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * A call with one Throwable binds here rather than to the varargs form, because Java prefers a
     * non-varargs overload.
     */
    public CalendarServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public CalendarServiceException(ErrorCode errorCode, Object... parameters) {
        super(errorCode, parameters);
    }

    public CalendarServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }
}

/*
 * Application exception for aggregate dynamic item failures; each public constructor hands its
 * arguments unchanged to the matching ApplicationException constructor.
 */
package com.lorlarix.footprints.core.dataaccess.dynamicitem;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Core application exception.
 */
public class AggregateDynamicItemException extends ApplicationException {
	private static final long serialVersionUID = 1870084363500624786L;

    /**
     * Private, so outside code cannot create one without an error code or a wrapped
     * ApplicationException.
     */
    private AggregateDynamicItemException() {
    }

    public AggregateDynamicItemException(final ApplicationException cause) {
        super(cause);
    }

    public AggregateDynamicItemException(final ErrorCode errorCode,
                                         final Object[] messageArguments, final Throwable cause) {
        super(errorCode, messageArguments, cause);
    }

    /**
     * Each AggregateDynamicItemErrorCode default message holds one {0} placeholder, so callers
     * using those codes pass a single argument here.
     */
    public AggregateDynamicItemException(final ErrorCode errorCode,
                                         final Object[] messageArguments) {
        super(errorCode, messageArguments);
    }

    public AggregateDynamicItemException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public AggregateDynamicItemException(ErrorCode errorCode) {
        super(errorCode);
    }
}

/*
 * Notification failure that wraps an error code with optional message parameters and cause.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Queuing or sending a notification failed.
 */
public class NotificationServiceException extends ApplicationException {
	private static final long serialVersionUID = 4067447494489710102L;

	public NotificationServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public NotificationServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * A single Throwable after the code selects the (ErrorCode, Throwable) constructor, because
	 * Java tries overloads without varargs first. It therefore becomes the cause, not a message
	 * parameter.
	 */
	public NotificationServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public NotificationServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}

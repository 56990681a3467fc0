/*
 * Wraps an ErrorCode, with an optional cause and message parameters, in an ApplicationException.
 * Each constructor passes its arguments unchanged to the matching super constructor.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Managing or processing a notification template failed.
 */
public class NotificationTemplateServiceException extends ApplicationException {
	private static final long serialVersionUID = 1509370506175372273L;

	public NotificationTemplateServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public NotificationTemplateServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * A call with an error code and one Throwable resolves to the (ErrorCode, Throwable)
	 * constructor, not to this varargs one, because Java tries non-varargs overloads first.
	 */
	public NotificationTemplateServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public NotificationTemplateServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}

/*
 * Attachment failure exception with four constructors that pass the error code, parameters and
 * cause straight to ApplicationException.
 */
package com.lorlarix.footprints.business.container.attachment;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of an attachment operation.
 */
public class ContainerAttachmentServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public ContainerAttachmentServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ContainerAttachmentServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	/**
	 * A Throwable second argument binds here rather than to the varargs form, since Java tries
	 * fixed-arity overloads first.
	 */
	public ContainerAttachmentServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public ContainerAttachmentServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}

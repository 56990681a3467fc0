/*
 * Exception for snapshot and revert-draft failures; every constructor forwards its ErrorCode,
 * parameters and cause unchanged to ApplicationException.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure to snapshot or revert a container draft.
 */
public class ContainerRevertDraftServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public ContainerRevertDraftServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ContainerRevertDraftServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public ContainerRevertDraftServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * Use this form when a code with placeholders, such as ERROR_CREATING_CONTAINER_SNAPSHOT, also
	 * needs a cause. With the varargs form, a trailing Throwable becomes one more parameter, not
	 * the cause.
	 */
	public ContainerRevertDraftServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}

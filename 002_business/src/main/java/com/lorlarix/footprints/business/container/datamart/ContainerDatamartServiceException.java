/*
 * Carries a datamart ErrorCode, optional message parameters and an optional cause; each
 * constructor passes its arguments unchanged to the matching ApplicationException constructor.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of a datamart operation.
 */
public class ContainerDatamartServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public ContainerDatamartServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * A call with just an ErrorCode and a Throwable binds to the (ErrorCode, Throwable)
	 * constructor, not to this varargs one, because Java prefers a non-varargs overload.
	 */
	public ContainerDatamartServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public ContainerDatamartServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public ContainerDatamartServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}

/*
 * Base exception for definition failures, carrying an ErrorCode, optional parameters and an
 * optional cause. ConcurrentPublishException, InvalidDefinitionException and
 * DefinitionVersionValidationException extend it, so catching this type also catches those.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of a definition (designer) operation.
 */
public class DefinitionServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public DefinitionServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * Parameters are matched to the code's placeholders by index.
	 */
	public DefinitionServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public DefinitionServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public DefinitionServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}

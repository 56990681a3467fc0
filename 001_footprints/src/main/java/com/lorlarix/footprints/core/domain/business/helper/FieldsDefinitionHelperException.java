/*
 * Exception for FieldsDefinitionHelper failures. Each constructor passes its error code, message
 * parameters and cause straight to ApplicationException.
 */
package com.lorlarix.footprints.core.domain.business.helper;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class FieldsDefinitionHelperException extends ApplicationException {

	private static final long serialVersionUID = 945384439150093592L;

	/**
	 * Sets no error code and can be called only from subclasses or the same package.
	 */
	protected FieldsDefinitionHelperException() {
	}

	public FieldsDefinitionHelperException(ApplicationException applicationException) {
		super(applicationException);
	}

	public FieldsDefinitionHelperException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	/**
	 * FieldsDefinitionHelper uses this form with NO_VALID_VALUE and two parameters: the value,
	 * then the field name.
	 */
	public FieldsDefinitionHelperException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

	public FieldsDefinitionHelperException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public FieldsDefinitionHelperException(ErrorCode errorCode) {
		super(errorCode);
	}
}

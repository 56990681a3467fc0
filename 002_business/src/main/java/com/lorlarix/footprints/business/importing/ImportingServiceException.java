/*
 * Import failure holding an error code with optional message parameters or cause, plus optional
 * column indexes and field definition guids. Both arrays are stored by reference, not copied, and
 * stay null until set.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * An import failed. The error value index names the source columns that hold the bad values.
 */
public class ImportingServiceException extends ApplicationException {
	private static final long serialVersionUID = 8188028489102417044L;
	private Integer[] _errorValueIndex;
	private String[] _fieldDefinitionGuid;

	public ImportingServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ImportingServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public ImportingServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public ImportingServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	/**
	 * Java prefers this overload to the Object... one when every extra argument is an Integer.
	 * Such integers become column indexes, not message parameters.
	 */
	public ImportingServiceException(ErrorCode errorCode, Integer... errorValueIndex) {
		super(errorCode);
		_errorValueIndex = errorValueIndex;
	}

	public Integer[] getErrorValueIndex() {
		return _errorValueIndex;
	}

	public void setErrorValueIndex(Integer[] errorValueIndex) {
		_errorValueIndex = errorValueIndex;
	}

	public void setFieldDefinitionGuid(String[] fieldDefinitionGuid) {
		_fieldDefinitionGuid = fieldDefinitionGuid;
	}
}

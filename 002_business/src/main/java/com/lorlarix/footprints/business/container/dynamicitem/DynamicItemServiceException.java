/*
 * Reports a failed item operation by error code, optionally with message parameters and a cause.
 * It can also carry the guid of the field definition involved, which is set after construction.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of an item operation; may name the field that caused it.
 */
public class DynamicItemServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public DynamicItemServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * With exactly one argument after the code, a Throwable selects the (ErrorCode, Throwable)
	 * overload instead. With more arguments, any Throwable among them becomes a message parameter,
	 * not the cause.
	 */
	public DynamicItemServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public DynamicItemServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public DynamicItemServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	/**
	 * Stays null unless setFieldDefinitionGuid is called, because no constructor sets it.
	 */
	private String _fieldDefinitionGuid;

	public String getFieldDefinitionGuid() {
		return _fieldDefinitionGuid;
	}

	public void setFieldDefinitionGuid(String fieldDefinitionGuid) {
		_fieldDefinitionGuid = fieldDefinitionGuid;
	}

}

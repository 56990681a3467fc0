/*
 * Exception for script execution failures; each constructor only hands an error code, message
 * parameters, a cause or another ApplicationException to ApplicationException.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class ScriptExecutorException extends ApplicationException {

	private static final long serialVersionUID = 7767965522134098483L;

	/**
	 * Protected, so usable only by subclasses and this package.
	 */
	protected ScriptExecutorException() {
	}

	public ScriptExecutorException(ApplicationException applicationException) {
		super(applicationException);
	}

	public ScriptExecutorException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ScriptExecutorException(ErrorCode errorCode, Object[] params) {
		super(errorCode, params);
	}

	public ScriptExecutorException(ErrorCode errorCode, Throwable t) {
		super(errorCode, t);
	}

	public ScriptExecutorException(ErrorCode errorCode, Object[] params,
			Throwable t) {
		super(errorCode, params, t);
	}

}

/*
 * Error codes Core.DataAccessScriptExecutor.001 to 003 for script execution, each a static
 * instance whose code and default message come from its ErrorCodeValue annotation; the private
 * constructor allows no others.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class ScriptExecutorErrorCode extends ErrorCode {
	
	private static final long serialVersionUID = -700373688582896368L;

	@ErrorCodeValue(code = "Core.DataAccessScriptExecutor.001", defaultMessage = "Cannot convert stream text to string.")
	public static final ScriptExecutorErrorCode ERROR_CONVERTING_TO_STRING = new ScriptExecutorErrorCode();

	/**
	 * Takes two parameters: {0} is the script name and {1} the DBMS.
	 */
	@ErrorCodeValue(code = "Core.DataAccessScriptExecutor.002", defaultMessage = "Cannot find active script: {0} for DBMS={1} in database.")
	public static final ScriptExecutorErrorCode NO_SCRIPT_FOUND_IN_DB = new ScriptExecutorErrorCode();

	@ErrorCodeValue(code = "Core.DataAccessScriptExecutor.003", defaultMessage = "Cannot find vendor with name: {0}.")
	public static final ScriptExecutorErrorCode NO_VENDOR_FOUND = new ScriptExecutorErrorCode();

	private ScriptExecutorErrorCode() {
		// Only static instances.
	}

}

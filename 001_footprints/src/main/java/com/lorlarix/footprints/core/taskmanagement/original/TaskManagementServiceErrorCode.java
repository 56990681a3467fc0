/*
 * Holds the single error code of the task management service, whose annotation supplies its code
 * and default message; the private constructor keeps this constant the only instance.
 */
package com.lorlarix.footprints.core.taskmanagement.original;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class TaskManagementServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 4709543213200005177L;

	@ErrorCodeValue(code="Core.TaskManager.001", defaultMessage="Unexpected Task Management error.")
	public static final TaskManagementServiceErrorCode TASK_MANAGEMENT_ERROR = new TaskManagementServiceErrorCode();
	
	private TaskManagementServiceErrorCode(){
		
	}
}

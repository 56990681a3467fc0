package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * A collection of all the error codes that are thrown from the TaskSchedulerService
 */
public final class TaskSchedulerServiceErrorCode extends ErrorCode
{

    private static final long serialVersionUID = 309376818910034412L;

    //error code for general task scheduler error
    @ErrorCodeValue(code = "Core.TaskScheduler.001", defaultMessage = "Unexpected Task Scheduler error.")
    public static final TaskSchedulerServiceErrorCode TASK_SCHEDULER_ERROR = new TaskSchedulerServiceErrorCode();
    
    /**
     * Private so the only instances are the constants declared in this class, such as
     * TASK_SCHEDULER_ERROR.
     */
    private TaskSchedulerServiceErrorCode()
    {
        super();
    }
}

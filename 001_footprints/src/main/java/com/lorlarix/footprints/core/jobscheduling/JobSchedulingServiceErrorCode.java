/*
 * Declares the job scheduling error codes as fixed constants. Each is annotated with a code string
 * and a default message whose numbered placeholders are filled from the parameters passed with the
 * exception. The class is final with a private constructor, so these ten constants are the only
 * instances.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class JobSchedulingServiceErrorCode extends ErrorCode {

    private static final long serialVersionUID = -2841874729319310346L;
    
    /**
     * Codes run Core.JobScheduling.001 to 010 in declaration order. The messages for 001 to 005
     * and 007 to 009 each use a single parameter, {0}.
     */
    @ErrorCodeValue(code = "Core.JobScheduling.001", defaultMessage = "Unexpected error for Job Scheduler instance: {0}.")
    public static final JobSchedulingServiceErrorCode JOB_SCHEDULING_ERROR = new JobSchedulingServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.JobScheduling.002", defaultMessage = "Failed to start the Job Scheduler instance: {0}.")
    public static final JobSchedulingServiceErrorCode FAILED_TO_START_SCHEDULER = new JobSchedulingServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.JobScheduling.003", defaultMessage = "Failed to stop the Job Scheduler instance: {0}.")
    public static final JobSchedulingServiceErrorCode FAILED_TO_STOP_SCHEDULER = new JobSchedulingServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.JobScheduling.004", defaultMessage = "Error executing Job: {0}.")
    public static final JobSchedulingServiceErrorCode JOB_EXECUTION_ERROR = new JobSchedulingServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.JobScheduling.005", defaultMessage = "Specified Job Frequency Type is not supported: {0}.")
    public static final JobSchedulingServiceErrorCode TRIGGER_TYPE_NOT_SUPPORTED = new JobSchedulingServiceErrorCode();
    
    /**
     * Needs four parameters in this order: job name, group, job class and scheduler instance.
     */
    @ErrorCodeValue(code = "Core.JobScheduling.006", defaultMessage = "Job name: {0} in group: {1} and Job class: {2} already exists for Scheduler instance: {3}.")
    public static final JobSchedulingServiceErrorCode JOB_ALREADY_EXISTS = new JobSchedulingServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.JobScheduling.007", defaultMessage = "Cannot process request because Jobs are currently running on Scheduler instance: {0}.")
    public static final JobSchedulingServiceErrorCode JOBS_CURRENTLY_RUNNING = new JobSchedulingServiceErrorCode();
    
    /**
     * Paired with 009 below; both take the scheduler instance as {0} and differ only in their
     * message.
     */
    @ErrorCodeValue(code = "Core.JobScheduling.008", defaultMessage = "Scheduler instance: {0} already exists.")
    public static final JobSchedulingServiceErrorCode SCHEDULER_WITH_NAME_EXISTS = new JobSchedulingServiceErrorCode();

    @ErrorCodeValue(code = "Core.JobScheduling.009", defaultMessage = "Scheduler instance: {0} does not exist.")
    public static final JobSchedulingServiceErrorCode SCHEDULER_WITH_NAME_DOES_NOT_EXIST = new JobSchedulingServiceErrorCode();
    
    /**
     * Needs three parameters in this order: job name, group and scheduler instance.
     */
    @ErrorCodeValue(code = "Core.JobScheduling.010", defaultMessage = "Current execution of job name: {0} in group: {1} did not finish. Max time exceeded. Scheduler instance: {2}.")
    public static final JobSchedulingServiceErrorCode MAX_TIME_TO_WAIT_EXCEEDED = new JobSchedulingServiceErrorCode();
    
    private JobSchedulingServiceErrorCode() { 
            
        /* Empty to prevent accidental instantiation further than the internal constants */
    }
}

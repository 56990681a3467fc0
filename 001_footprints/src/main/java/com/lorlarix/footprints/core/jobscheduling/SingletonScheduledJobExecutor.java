package com.lorlarix.footprints.core.jobscheduling;

import org.quartz.DisallowConcurrentExecution;

/**
 * The Quartz job for configurations marked as singletons: Quartz runs at most one execution of
 * such a job at a time.
 */
@DisallowConcurrentExecution
public class SingletonScheduledJobExecutor extends ScheduledJobExecutor
{
}

package com.lorlarix.footprints.core.taskmanagement.original;

import java.util.List;

/**
 * One provider of scheduled tasks. deleteScheduledTask returns a primitive boolean, but cancel and
 * run return Boolean, which can be null.
 */
public interface TaskManagerSource {
	/**
	 * 
	 * @return list of the tasks in the task source
	 */
	List<ScheduledTask> getScheduledTasks();
	
	/**
	 * 
	 * @return true if the task was deleted
	 */
	boolean deleteScheduledTask(Long taskId);
	
	/**
	 * 
	 * @return true if the next execution task was cancelled
	 */
	Boolean cancelNextTaskExecution(Long taskId);

	/**
	 * execute the task job to execute now
	 * @return true if the task is execute now
	 */
	Boolean runTask(Long taskId);
}

package com.lorlarix.footprints.core.taskmanagement.original;

import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;

/**
 * Interface to be exposed by the TaskManagement Service implementation
 * 
 * 
 */
@DefaultServiceException("com.lorlarix.footprints.core.taskmanagement.original.TaskManagementServiceException")
public interface TaskManagementService {

	/**
	 * Get all scheduled tasks (all modules)
	 * 
	 * @return List<ScheduledTask>
	 */
	List<ScheduledTask> getScheduledTasks();

	/**
	 * Task sources by name. The delete, cancel and run operations each take a source name together
	 * with the task id. Their Boolean results are wrapper types, so callers must allow for null as
	 * well as false.
	 */
	Map<String, TaskManagerSource> getTaskSources();

	/**
	 * 
	 * @param sourceName
	 * @param taskId
	 * @return
	 */
	Boolean deleteTask(String sourceName, Long taskId);

	/**
	 * 
	 * @param sourceName
	 * @param taskId
	 * @return
	 */
	Boolean cancelNextTaskExecution(String sourceName, Long taskId);

	/**
	 * execute the task job to execute now
	 * 
	 * @param taskId
	 * @return true if the task is execute now
	 */
	Boolean runTask(String sourceName, Long taskId);

	/**
	 * Get the menu items to manipulate the tasks
	 * @return Map<String, Object>
	 */
	Map<String, Object> getTaskMenuItems();
}

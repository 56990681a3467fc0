/*
 * Brings together the scheduled tasks of every TaskManagerSource bean and the generic tasks of the
 * task scheduler. getScheduledTasks lists each source's tasks first, then adds a generic task only
 * when no listed task has the same type-and-id key. Delete, cancel-next and run-now each first
 * look for a source listing a task whose type name equals sourceName and whose id is taskId, and
 * hand the action to that source. Otherwise the action applies to the generic task with that id
 * and type name, through the run and task DAOs and the scheduler service. If neither a source task
 * nor a generic task is found, the action returns FALSE.
 */
package com.lorlarix.footprints.core.taskmanagement.original;

import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskDao;
import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskRunDao;
import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The scheduled tasks of every {@link TaskManagerSource} bean (imports, mass e-mails) and the
 * generic tasks that no source lists (report schedules). A task is addressed by its type name, as
 * the source name, and its id: a source's task goes to its source, a generic one is handled here.
 */
@Service
public class DefaultTaskManagementService implements TaskManagementService {

	/**
	 * Spring fills this with every TaskManagerSource bean, keyed by bean name. With required=false
	 * and no such beans, the empty map stays in place.
	 */
	@Autowired(required = false)
	private Map<String, TaskManagerSource> _taskSources = Collections.emptyMap();

	@Autowired
	private TaskSchedulerService _taskSchedulerService;

	@Autowired
	private GenericScheduledTaskDao _genericScheduledTaskDao;

	@Autowired
	private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;

	@Override
	public List<ScheduledTask> getScheduledTasks() {
		final List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
		// Keys of the tasks already listed, built by getKey, such as "X-42" for a type whose
		// string form is X and id 42.
		final Set<String> keys = new HashSet<String>();
		for (TaskManagerSource source : _taskSources.values()) {
			for (ScheduledTask task : source.getScheduledTasks()) {
				tasks.add(task);
				keys.add(getKey(task));
			}
		}
		for (GenericScheduledTask task : _taskSchedulerService.<GenericScheduledTask>getAllScheduledTasks()) {
			// Set.add returns false when a source already listed this key, so the generic copy of
			// that task is skipped.
			if (keys.add(getKey(task))) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * The task sources by bean name.
	 */
	@Override
	public Map<String, TaskManagerSource> getTaskSources() {
		return Collections.unmodifiableMap(_taskSources);
	}

	@Override
	public Boolean deleteTask(String sourceName, Long taskId) {
		// Each action reloads every source's task list to find the owner of the task.
		final TaskManagerSource source = findSource(sourceName, taskId);
		if (source != null) {
			return source.deleteScheduledTask(taskId);
		}
		final GenericScheduledTask task = findGenericTask(sourceName, taskId);
		if (task == null) {
			return Boolean.FALSE;
		}
		// The task's runs are deleted first, then the task itself.
		_genericScheduledTaskRunDao.deleteScheduledTaskRunsByTaskId(taskId);
		_genericScheduledTaskDao.remove(task);
		return Boolean.TRUE;
	}

	/**
	 * For a generic task, drops its next scheduled run and schedules the one after it.
	 */
	@Override
	public Boolean cancelNextTaskExecution(String sourceName, Long taskId) {
		final TaskManagerSource source = findSource(sourceName, taskId);
		if (source != null) {
			return source.cancelNextTaskExecution(taskId);
		}
		final GenericScheduledTask task = findGenericTask(sourceName, taskId);
		// The next run is looked up only for an existing generic task of the named type; a missing
		// task or a missing run both give FALSE.
		final ScheduledTaskRun nextRun = task != null ? _taskSchedulerService.getNextScheduledTaskRunByTaskId(taskId) : null;
		if (nextRun == null) {
			return Boolean.FALSE;
		}
		_genericScheduledTaskRunDao.remove(nextRun);
		// Only a recurring task gets a replacement: the scheduler is asked to add the run that
		// follows.
		if (task.getIsRecurring()) {
			_taskSchedulerService.scheduleNextTaskRunForTask(task);
		}
		return Boolean.TRUE;
	}

	/**
	 * For a generic task, adds a run due now.
	 */
	@Override
	public Boolean runTask(String sourceName, Long taskId) {
		final TaskManagerSource source = findSource(sourceName, taskId);
		if (source != null) {
			return source.runTask(taskId);
		}
		final GenericScheduledTask task = findGenericTask(sourceName, taskId);
		if (task == null) {
			return Boolean.FALSE;
		}
		final ScheduledTaskRun run = new ScheduledTaskRun();
		run.setScheduledTask(task);
		run.setTaskStatus(ScheduledTaskRunStatus.SCHEDULED);
		// The new run is due at the current UTC time and is added beside any runs already
		// scheduled; none of those are removed.
		run.setScheduledRunTime(DateTime.now(DateTimeZone.UTC));
		_taskSchedulerService.addNewScheduledTaskRun(run);
		return Boolean.TRUE;
	}

	/**
	 * The task types by name, with their display names.
	 */
	@Override
	public Map<String, Object> getTaskMenuItems() {
		// LinkedHashMap keeps the enum's declaration order. Each key is the constant's name and
		// each value is its getName().
		final Map<String, Object> menuItems = new LinkedHashMap<String, Object>();
		for (ScheduledTaskType taskType : ScheduledTaskType.values()) {
			menuItems.put(taskType.name(), taskType.getName());
		}
		return menuItems;
	}

	private TaskManagerSource findSource(String sourceName, Long taskId) {
		for (TaskManagerSource source : _taskSources.values()) {
			for (ScheduledTask task : source.getScheduledTasks()) {
				// A task matches by the name of its type constant, not by the source's bean name.
				// A task with no type never matches.
				if (task.getTypeName() != null && task.getTypeName().name().equals(sourceName)
						&& taskId.equals(task.getTaskId())) {
					return source;
				}
			}
		}
		return null;
	}

	private GenericScheduledTask findGenericTask(String sourceName, Long taskId) {
		final GenericScheduledTask task = _genericScheduledTaskDao.findById(taskId);
		// The id alone is not enough: a generic task whose type name differs from sourceName is
		// treated as not found.
		return task != null && task.getTypeName() != null && task.getTypeName().name().equals(sourceName) ? task : null;
	}

	private static String getKey(ScheduledTask task) {
		// Uses the type's string form joined to the id with "-". Two tasks collide only when both
		// parts are equal.
		return task.getTypeName() + "-" + task.getTaskId();
	}
}

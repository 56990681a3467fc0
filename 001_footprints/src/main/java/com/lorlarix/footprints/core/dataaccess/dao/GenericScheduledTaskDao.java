/*
 * Loads scheduled tasks; the type parameter lets the caller receive the list typed as a task
 * subclass.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;

import java.util.List;

public interface GenericScheduledTaskDao extends BaseDao<GenericScheduledTask> {

	<C extends GenericScheduledTask> List<C> findScheduledTasks();
	
}

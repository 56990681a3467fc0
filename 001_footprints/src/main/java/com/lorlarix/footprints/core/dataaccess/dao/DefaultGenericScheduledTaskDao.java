/*
 * Loads scheduled tasks with one parameterless named query; the method's type parameter lets
 * callers receive the list as a chosen GenericScheduledTask subtype.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultGenericScheduledTaskDao class.
 * 
 */
@Repository
public class DefaultGenericScheduledTaskDao extends DefaultBaseDao<GenericScheduledTask> implements GenericScheduledTaskDao {

    /** Constructor. */
    public DefaultGenericScheduledTaskDao() {
        super(GenericScheduledTask.class);
    }

    @Override
    public <C extends GenericScheduledTask> List<C> findScheduledTasks() {
        // No arguments, so every task the named query selects is returned.
        return executeNamedQuery(GenericScheduledTask.FIND_SCHEDULED_TASKS);
    }
}

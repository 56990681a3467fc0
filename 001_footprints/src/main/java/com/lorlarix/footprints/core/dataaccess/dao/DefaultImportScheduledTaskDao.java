/*
 * Looks up the scheduled task of an import by its id with a named query on the inherited base DAO,
 * returning at most one task or null.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultImportScheduledTaskDao class. An import has one schedule; the first one is returned if
 * there are more.
 * 
 */
@Repository
public class DefaultImportScheduledTaskDao extends DefaultBaseDao<ImportScheduledTask> implements ImportScheduledTaskDao {

    /** Constructor. */
    public DefaultImportScheduledTaskDao() {
        super(ImportScheduledTask.class);
    }

    @Override
    public ImportScheduledTask findByImportId(long importId) {
        // Limits the query to first row 0 and at most one row, so extra matches are never loaded.
        List<ImportScheduledTask> tasks = executeNamedQueryWithLimits(
                ImportScheduledTask.FIND_IMPORT_SCHEDULED_TASKS_BY_IMPORT_ID,
                Arrays.asList(new QueryParameter("importId", importId)), 0, 1);
        // An empty result maps to null, so callers must handle an import without a task.
        return tasks.isEmpty() ? null : tasks.get(0);
    }
}

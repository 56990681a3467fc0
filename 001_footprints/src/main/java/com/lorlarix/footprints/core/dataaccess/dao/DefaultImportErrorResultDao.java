/*
 * Finds, counts and deletes import error results by import execution record, or by age, through
 * named queries on the inherited base DAO. The paged and unpaged finders use the same query, so
 * their results differ only by the row window.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

/**
 * DefaultImportErrorResultDao class.
 * 
 */
@Repository
public class DefaultImportErrorResultDao extends DefaultBaseDao<ImportErrorResult> implements ImportErrorResultDao {

    /** Deletes the errors of the runs made before a date. */
    static final String DELETE_EARLIER_THAN = "ImportErrorResult.deleteEarlierThan";

    /** Constructor. */
    public DefaultImportErrorResultDao() {
        super(ImportErrorResult.class);
    }

    @Override
    public List<ImportErrorResult> findImportErrorResultsByImportExecutionRecordId(long importExecutionRecordId) {
        // Unpaged form: returns every error result of the record.
        return executeNamedQuery(ImportErrorResult.FIND_BY_IMPORT_EXECUTION_RECORD_ID, new QueryParameter(
                "importExecutionRecordId", importExecutionRecordId));
    }

    @Override
    public List<ImportErrorResult> findImportErrorResultsByImportExecutionRecordId(long importExecutionRecordId,
            int firstResult, int maxResults) {
        // Same query as above with a row window; firstResult is an offset and maxResults a cap.
        return executeNamedQueryWithLimits(ImportErrorResult.FIND_BY_IMPORT_EXECUTION_RECORD_ID,
                Arrays.asList(new QueryParameter("importExecutionRecordId", importExecutionRecordId)), firstResult,
                maxResults);
    }

    @Override
    public int countByImportExecutionRecordId(Long importExecutionRecordId) {
        Long count = executeSingleResultNamedQuery(ImportErrorResult.COUNT_ALL_ERRORS, new QueryParameter(
                "importExecutionRecordId", importExecutionRecordId));
        // A null count becomes 0, so a record with no errors counts as 0.
        return count == null ? 0 : count.intValue();
    }

    @Override
    public void cleanImportErrorResults(DateTime earlierThan) {
        // Bulk delete bound only to the earlierThan date; nothing is returned.
        executeNamedQueryUpdate(DELETE_EARLIER_THAN, new QueryParameter("earlierThan", earlierThan));
    }
}

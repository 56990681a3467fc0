/*
 * Lists and counts the execution records of an import operation through named queries, with paged
 * and unpaged finders sharing one query.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultImportExecutionRecordDao class. The runs of an operation come newest first.
 * 
 */
@Repository
public class DefaultImportExecutionRecordDao extends DefaultBaseDao<ImportExecutionRecord> implements
        ImportExecutionRecordDao {

    /** Constructor. */
    public DefaultImportExecutionRecordDao() {
        super(ImportExecutionRecord.class);
    }

    @Override
    public List<ImportExecutionRecord> findImportExecutionRecordsByImportOperationId(long importOperationId) {
        // Unpaged: returns all records of the operation.
        return executeNamedQuery(ImportExecutionRecord.FIND_BY_IMPORT_OPERATION_ID, new QueryParameter(
                "importOperationId", importOperationId));
    }

    @Override
    public List<ImportExecutionRecord> findImportExecutionRecordsByImportOperationId(long importOperationId,
            int firstResult, int maxResults) {
        // Same query with a row window of firstResult and maxResults.
        return executeNamedQueryWithLimits(ImportExecutionRecord.FIND_BY_IMPORT_OPERATION_ID,
                Arrays.asList(new QueryParameter("importOperationId", importOperationId)), firstResult, maxResults);
    }

    @Override
    public int countByImportOperationId(Long importUserOperationId) {
        // The argument is bound as importOperationId, the same name the finders use.
        Long count = executeSingleResultNamedQuery(ImportExecutionRecord.COUNT_ALL_EXECUTIONS, new QueryParameter(
                "importOperationId", importUserOperationId));
        // A null count result is reported as 0.
        return count == null ? 0 : count.intValue();
    }
}

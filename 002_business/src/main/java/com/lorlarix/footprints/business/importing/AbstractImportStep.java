/*
 * Holds the state shared by the processor and writer steps of one import operation. The operation
 * id and validation flag are injected from job parameters. The import operation, execution record,
 * staging table specification and list of failed row ids live in the caching service, in a cache
 * named after the operation id. Steps configured with the same operation id therefore read and
 * write the same entries.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract class AbstractImportStep<X extends ImportOperation> {

    @Autowired
    private CachingService<String, Serializable> _cachingService;

    private Boolean _isValidation;
    private Long _importOperationId;

    public Long getImportOperationId() {
        return _importOperationId;
    }

    @Value("#{jobParameters['importOperationId']}")
    public void setImportOperationId(Long importOperationId) throws Exception {
        this._importOperationId = importOperationId;
    }

    /**
     * Only the exact string "true" enables validation; "TRUE" or "yes" set the flag to false.
     */
    @Value("#{jobParameters['isValidation']}")
    public void setIsValidation(String isValidation) {
        String isValidationString = isValidation;
        if (isValidationString.equals("true")) {
            _isValidation = true;
        } else {
            _isValidation = false;
        }
    }

    public Boolean isValidation() {
        return _isValidation;
    }

    /**
     * Overload that sets the flag directly, bypassing the string comparison.
     */
    public void setIsValidation(Boolean isValidation) {
        this._isValidation = isValidation;
    }

    public ImportDynamicTableSpecification getImportStagingTableSpecification() {
        return (ImportDynamicTableSpecification) _cachingService.getObject(getCacheName(),
                "IMPORT_STAGING_TABLE_SPECIFICATION");
    }

    public void setImportStagingTableSpecification(ImportDynamicTableSpecification importStagingTableSpecification) {
        _cachingService.putObject(getCacheName(), "IMPORT_STAGING_TABLE_SPECIFICATION",
                importStagingTableSpecification);
    }

    /**
     * The cast to X is unchecked, so a cached operation of the wrong type surfaces as a
     * ClassCastException where the caller uses it, not here.
     */
    @SuppressWarnings("unchecked")
    public X getImportOperation() {
        return (X) _cachingService.getObject(getCacheName(), "IMPORT_OPERATION");
    }

    public ImportExecutionRecord getExecutionRecord() {
        return (ImportExecutionRecord) _cachingService.getObject(getCacheName(),
                "IMPORT_EXECUTION_RECORD");
    }

    protected void addRowIdWithExecutionProblems(Long rowId) {
        getRowIdsWithExecutionProblems().add(rowId);
    }

    /**
     * Synchronized so that two threads finding no list cannot each create and cache their own and
     * lose row ids; the list is created lazily on first use. The CopyOnWriteArrayList lets
     * addRowIdWithExecutionProblems add to it without holding the lock.
     */
    @SuppressWarnings("unchecked")
    protected synchronized List<Long> getRowIdsWithExecutionProblems() {

        @SuppressWarnings("unchecked")
        List<Long> rowIdsWithExecutionProblems = (CopyOnWriteArrayList<Long>) _cachingService.getObject(getCacheName(),
                "ROW_IDS_WITH_EXECUTION_PROBLEMS");
        if (rowIdsWithExecutionProblems == null) {
            rowIdsWithExecutionProblems = new CopyOnWriteArrayList<Long>();
            _cachingService.putObject(getCacheName(), "ROW_IDS_WITH_EXECUTION_PROBLEMS",
                    (CopyOnWriteArrayList<Long>) rowIdsWithExecutionProblems);
        }

        // Re-reads the entry from the cache instead of returning the local variable, so callers
        // get whatever the caching service holds under the key.
        return (CopyOnWriteArrayList<Long>) _cachingService.getObject(getCacheName(),
                "ROW_IDS_WITH_EXECUTION_PROBLEMS");
    }

    /**
     * For importOperationId 42 the name is "Imports_42_cache"; a null id gives
     * "Imports_null_cache".
     */
    protected String getCacheName() {
        // Each operation will have its own cache, and they will be identified by the importOperation's id.
        return "Imports_" + getImportOperationId() + "_cache";
    }
}

/*
 * Writes import rows for a Spring Batch step and closes the import once the step ends. write runs
 * each chunk under the IMPORT component context and hands every item to the subclass's doWrite in
 * a transaction of its own. It tallies each result on the shared execution record, and it turns
 * any failure into a row error plus a remembered row id. After the step, closeImport takes one of
 * three closing paths (general error, validation or execution), and its finally block then cleans
 * up staging backup tables and the import's cache. The import operation, the execution record, the
 * staging specification and the cache name come from the AbstractImportStep base.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.relationship.ImportCILinksWrapper;
import com.lorlarix.footprints.business.importing.user.ImportUserWrapper;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Base import writer for all the import types.
 * 
 * @param <X> Operation type (RO, WO, CI, Person, Organization, etc.)
 * @param <Y> Data Record type
 * 
 */
public abstract class AbstractImportWriter<X extends ImportOperation, Y> extends AbstractImportStep<X> implements ItemWriter<Y> {

    // ======================================== INSTANCE FIELDS =========================================
    
    @Autowired
    private ImportingService _importingService;
    
    /**
     * Used only by closeValidation, to save the new status when validation passes without closing
     * the import.
     */
    @Autowired
    private ImportOperationDao _importOperationDao;
    
    @Autowired
    private DefaultImportingServiceHelper _defaultImportingServiceHelper;
    
    @Autowired
    private ImportStagingTableHelper _stagingTableHelper;
    
    /**
     * Per-import cache keyed by getCacheName(). closeExecution reads the import start time from
     * it, and closeImport deletes the whole cache last.
     */
    @Autowired
    private CachingService<String, Serializable> _cachingService;
    
    /**
     * Records the exception and source record of each row that write fails to store.
     */
    @Autowired
    private ImportExecutionErrorManager _importExecutionErrorManager;
    
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Opens and ends one transaction per written item in writeInItsOwnTransaction.
     */
    @Autowired
    private PlatformTransactionManager _transactionManager;
    

    // ===================================== ABSTRACT METHODS =====================================

    protected abstract WriteResultType doWrite(Y dataItem) throws Exception ;
    
    
    // ================================ BUSINESS TYPES ================================
    
    public enum WriteResultType {
        
        /**
         * Each UPDATED result adds one to the execution record's updated count in write.
         */
        UPDATED,
        
        CREATED,
        
        /**
         * Counted once per row in write. closeExecution may add further unchanged rows derived
         * from the backup-table row count.
         */
        UNCHANGED,
        
        /**
         * write changes no counter for this result, so such rows appear in none of the created,
         * updated or unchanged totals.
         */
        VALIDATED_BUT_NOT_CREATED;
        
    }
    
    
    // ==================================== BUSINESS METHODS =====================================

    @AfterStep
    public void closeImport() {
        
        // The finally block runs the staging and cache cleanup whichever closing path is taken,
        // even if that path throws.
        try {
            // A general exception is checked first, so it overrides both the validation and the
            // execution closing paths.
            if (this.getExecutionRecord().hasGeneralException()) {
                _importLoggingHelper.debug(getImportOperation(), "general error found. No need to close the writer.");
                closeImportWithGeneralError();
            } else if (this.isValidation()) {
                closeValidation();
            } else {
                closeExecution();
            }
        }
        finally {
            // Existing backup tables are deleted before the staging table may be renamed below, on
            // every path.
            _stagingTableHelper.deleteExistingBackupTables(getImportStagingTableSpecification());
            // Only execution runs whose operation keeps a backup rename the staging table and then
            // mark the row ids collected by write as failed in it.
            if ( !isValidation() && shouldKeepBackupVersion()) {
                _stagingTableHelper.renameStagingAreaTable(getImportStagingTableSpecification());
                _stagingTableHelper.updateFailedRowsFromStagingAreaTable(getRowIdsWithExecutionProblems(), 
                        getImportStagingTableSpecification());
            }
            // The cache is deleted last, after closeExecution has already read the start time from
            // it.
            _cachingService.deleteCache(getCacheName());
        }
    }

    private boolean isWriterOpen() {
        // The import operation field should only be populated when the reader is open.
        return getImportOperation() != null;
    }

    private void closeImportWithGeneralError() {
        
        ImportOperation importOperation = getImportOperation();
        // The execution record and the operation both get COMPLETED_WITH_ERRORS, and the operation
        // also gets the UNEXPECTED_ERROR code, before the helper closes the import.
        getExecutionRecord().setImportStatus(ImportStatus.COMPLETED_WITH_ERRORS);
        importOperation.setImportStatus(ImportStatus.COMPLETED_WITH_ERRORS);
        importOperation.setErrorCode(ImportingServiceErrorCode.UNEXPECTED_ERROR.getCode());
        _defaultImportingServiceHelper.closeImport(importOperation, getExecutionRecord());
    }

    private boolean shouldKeepBackupVersion() {
        return getImportOperation().shouldKeepBackupTableInStagingArea();
    }

    private void closeExecution() {
        
        ImportOperation importOperation = getImportOperation();
        _importLoggingHelper.debug(importOperation, "Closing import execution");
        
        // Stays 0 unless a staging specification exists and the operation keeps a backup table.
        int unchangedRecordsToAdd = 0;
        
        if (getImportStagingTableSpecification() != null && shouldKeepBackupVersion()) {
            unchangedRecordsToAdd = getUnchangedRecordsFromQuickDiff();
        }
        
        getExecutionRecord().addUnchangedRecords(unchangedRecordsToAdd); 
        
        // A single error result is enough for COMPLETED_WITH_ERRORS, even when every other row was
        // written.
        if (getExecutionRecord().getImportErrorResults().size() != 0) {

            _importLoggingHelper.debug(importOperation, "Import completed with errors");
            importOperation.setImportStatus(ImportStatus.COMPLETED_WITH_ERRORS);

        } else {
            _importLoggingHelper.debug(importOperation, "Import completed with no errors");
            importOperation.setImportStatus(ImportStatus.COMPLETED);
        }
        
        // The import is closed before the timing is logged, so a missing start time cannot stop
        // the close.
        _defaultImportingServiceHelper.closeImport(importOperation, getExecutionRecord());
            
        // The start time may be absent from the cache, so the duration is logged only when it is
        // present. For example, a start of 1000 and a current time of 4500 log 3500 milliseconds.
        Long initTime = (Long) _cachingService.getObject(getCacheName(),"INIT_TIME_FOR_IMPORT_EXECUTION");

        if(initTime!=null) {
            _importLoggingHelper.debug(importOperation, "Import id = {0} completed. Time={1} milliseconds", importOperation.getId(), System.currentTimeMillis()-initTime);
        }
            
    }
    
    /**
     * Derives unchanged rows as the backup table's row count minus this run's total records, or 0
     * when no backup table exists.
     */
    private int getUnchangedRecordsFromQuickDiff() {
        
        int unchangedRecords = 0;
        
        if (_stagingTableHelper.doesTableExist(getImportStagingTableSpecification().getBackupTableName())) {

            // get the number of rows in the backup (previous) version and compute the difference
            int totalNumberOfRowsFromBackupTable = _stagingTableHelper.getTotalNumberOfRowsFromBackupTable(getImportStagingTableSpecification());
            // Example: 120 rows in the backup and 100 records in this run give 20 unchanged rows.
            unchangedRecords = totalNumberOfRowsFromBackupTable - getExecutionRecord().getTotalRecords();
            
        }

        return unchangedRecords;
    }

    private void closeValidation() {

        // When validation found errors, the status becomes FILE_VALIDATION_ERRORS and the helper
        // closes the import. No execution job is created and the validation job is not deleted.
        if (getExecutionRecord().getImportErrorResults().size() != 0) {

            getImportOperation().setImportStatus(ImportStatus.FILE_VALIDATION_ERRORS);
            _defaultImportingServiceHelper.closeImport(getImportOperation(), getExecutionRecord());
            
            return;
        }
        // When validation passes, the status is saved through the DAO instead of closing the
        // import. Then the execution job is created, and then the validation job is deleted by
        // name, e.g. "ValidateImportJob-42" for id 42.
        getImportOperation().setImportStatus(getValidationOkStatus());
        _importOperationDao.update(getImportOperation());

        createExecutionJob();

        // delete the validation job
        String jobName = "ValidateImportJob-" + getImportOperation().getId();
        _importingService.deleteJob(jobName, jobName);
        
    }

    private void createExecutionJob() {
        
        ImportOperation importOperation = getImportOperation();
        
        // MANUAL_ONLY imports get neither an execution job nor a new schedule date. Any other
        // schedule type gets an "ExecuteImportJob" job and a next date computed from the last
        // scheduled date.
        if (!ImportScheduleType.MANUAL_ONLY.equals(importOperation.getImportScheduleType())) {
            
            _importingService.createJob("ExecuteImportJob", importOperation);
            
            // determine the date of the next execution
            DateTime nextExecution = _defaultImportingServiceHelper.calculateNextExecution(importOperation, getImportOperation().getLastScheduledDate());
            importOperation.setScheduleDate(nextExecution);
        }
    }
    
    private ImportStatus getValidationOkStatus() {
        
        // MANUAL_ONLY passes as CREATED_AND_VERIFIED, and every other schedule type passes as
        // READY_FOR_IMPORT.
        if (getImportOperation().getImportScheduleType() == ImportScheduleType.MANUAL_ONLY) {
            return ImportStatus.CREATED_AND_VERIFIED;
        }
        return ImportStatus.READY_FOR_IMPORT;
    }

    @Override
    public void write(final List<? extends Y> items) throws Exception {

        // The whole chunk is processed inside the IMPORT system component context, and the
        // callback's null result is ignored.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, new SessionContextExecutionCallback<Object>(){

            @Override
            public Object execute() {
                
                for(Y item : items)
                {
                    try {
                        // Each item has its own transaction, so a failing row rolls back alone and
                        // the loop goes on with the next item.
                        WriteResultType result = writeInItsOwnTransaction(item);
                        switch (result) {
                        case CREATED: 
                            getExecutionRecord().addNewCreatedRecord();
                            break;
                        case UPDATED: 
                            getExecutionRecord().addUpdatedRecord();
                            break;
                        case UNCHANGED: 
                            getExecutionRecord().addUnchangedRecord();
                        default:
                            break;
                        }
                    }
                    catch(Throwable ex) {
                        // Catching Throwable turns even errors into row errors.
                        // getImportDataRecord throws for an unrecognized item type, and that
                        // exception leaves the loop.
                        ImportDataRecord importDataRecord = getImportDataRecord(item);
                        _importExecutionErrorManager.addRowError(ex, getImportOperation(), importDataRecord);
                        // add the row number to the list of rows with problems
                        addRowIdWithExecutionProblems(importDataRecord.getRowNumber());
                    }
                }
                
                return null;
                
            }
            
        });
        
    }

    /**
     * Writes one item in a transaction of its own (neither the chunk nor the component context opens one): the item
     * services' import methods run in their caller's transaction, and a failed row rolls back alone.
     */
    private WriteResultType writeInItsOwnTransaction(Y item) throws Exception {
        // The default definition uses REQUIRED propagation. With no surrounding transaction, as
        // the doc comment above states, it starts a new one.
        TransactionStatus status = _transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            WriteResultType result = doWrite(item);
            _transactionManager.commit(status);
            return result;
        } finally {
            // If doWrite throws, commit is skipped and the still-open status is rolled back. A
            // status that commit has already completed is not rolled back a second time.
            if (!status.isCompleted()) {
                _transactionManager.rollback(status);
            }
        }
    }

    /**
     * Helper method to obtain the underlying data record of the import operation.
     * 
     * @param writeItem the object to be written
     * 
     * @return the underlying data record of the import operation.
     */
    protected ImportDataRecord getImportDataRecord(Y writeItem) {
        
        ImportDataRecord importDataRecord = null;
        
        // Three wrapper types are recognized, and each carries the original record with the source
        // columns. Any other type throws UNEXPECTED_ERROR naming the item's class.
        if (writeItem instanceof ImportDynamicItemWrapper) {
            
            ImportDynamicItemWrapper dynamicImportItem = (ImportDynamicItemWrapper) writeItem;
            importDataRecord = dynamicImportItem.getOriginalImportDataRecord();  // the original import record with the source columns
            
        } else if (writeItem instanceof ImportUserWrapper) {
            
            ImportUserWrapper userImportItem = (ImportUserWrapper) writeItem;
            importDataRecord = userImportItem.getOriginalImportDataRecord();
            
        } else if (writeItem instanceof ImportCILinksWrapper)  {
            
            ImportCILinksWrapper relationshipItem = (ImportCILinksWrapper) writeItem;
            importDataRecord = relationshipItem.getOriginalImportDataRecord();
            
        } else {
            // this should never happen, please review the flow if the else code is being executed
            throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR, new Object[] {"Can't get a data record from object=" + writeItem.getClass().toString()});
        }
        return importDataRecord;
    }
}

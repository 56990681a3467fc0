/*
 * Runs one import operation as a Spring Batch job, with each subclass supplying the job. call()
 * runs processImport inside the IMPORT system-component session context. processImport moves a
 * ready operation to IN_PROGRESS or VALIDATING and persists it. It then creates the operation's
 * cache if needed and seeds that cache with the operation and an empty ImportExecutionRecord. Next
 * it ensures the audit-trail templates exist and launches the job in import or validation mode.
 * performJobExecution builds the job parameters, runs the job, maps any failures to an error code
 * and closes the operation with COMPLETED_WITH_ERRORS. setImportOperation must be called before
 * call().
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.audittrail.AuditTrailDimension;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceException;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.net.NetworkErrorCode;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public abstract class ImportExecutionStrategy implements Callable<Map<String, List<String>>>
{
    /**
     * Job parameter keys; the job reads the operation id and the mode through them.
     */
    private static final String IMPORT_OPERATION_ID = "importOperationId";
    private static final String IS_VALIDATION = "isValidation";
    /**
     * Passed as the size of the LRU cache created for each operation.
     */
    private static final int CACHE_SIZE = 10000;
    private static final String[] AUDIT_TRAIL_TEMPLATE_CODES_TO_ADD = new String[] { "SET_FIELD_MESSAGE", "LINK_ITEM_MESSAGE" };
    /**
     * Static, so the template creation below is serialized across every strategy instance and
     * thread.
     */
    private static final Object AUDIT_TEMPLATE_LOCK = new Object();

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    @Autowired
    private JobLauncher _jobLauncher;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private CachingService<String, Serializable> _cachingService;
    @Autowired
    private AuditTrailDimension _auditTrailDimension;
    @Autowired
    private DefaultImportingServiceHelper _defaultImportingServiceHelper;

    /**
     * Static and shared by all instances. Each run advances it through the job's incrementer, so
     * successive launches get new parameter values.
     */
    private static JobParameters _DefaultJobParameters;

    private ImportOperation _importOperation;

    protected ImportOperation getImportOperation()
    {
        return _importOperation;
    }

    public void setImportOperation(ImportOperation importOperation)
    {
        _importOperation = importOperation;
    }

    /**
     * Supplies the Spring Batch job for the concrete import type. It is called twice per run, once
     * for the incrementer and once to launch.
     */
    protected abstract Job getImportJob();

    /**
     * Stores the start time in the operation's cache before the job starts. Validation runs skip
     * this step.
     */
    public void executeImport()
    {
        _cachingService.putObject(_importOperation.getCacheName(), "INIT_TIME_FOR_IMPORT_EXECUTION", System.currentTimeMillis());
        performJobExecution(false);
    }

    public void validateImport()
    {
        performJobExecution(true);
    }

    private void performJobExecution(boolean isValidationMode)
    {
        ImportOperation importOperation = getImportOperation();
        // Runs outside the try block, so a missing operation propagates to the caller instead of
        // closing the import.
        Validate.notNull(importOperation, "No import operation is defined.");

        // Spring Batch treats identical identifying parameters as the same job instance. Taking
        // the next incremented set lets the same operation run again.
        _DefaultJobParameters = getImportJob().getJobParametersIncrementer().getNext(_DefaultJobParameters);

        JobParameter importOperationParameter = new JobParameter(importOperation.getId());
        // The mode travels as the string "true" or "false".
        JobParameter isValidationParameter = new JobParameter(BooleanUtils.toStringTrueFalse(isValidationMode));
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder(_DefaultJobParameters);
        jobParametersBuilder.addParameter(IMPORT_OPERATION_ID, importOperationParameter);
        jobParametersBuilder.addParameter(IS_VALIDATION, isValidationParameter);
        Map<String, String> additionalJobParameters = getAdditionalJobParameters(isValidationMode);
        // Added after the two fixed parameters, so a subclass key with the same name replaces
        // them.
        for (Map.Entry<String, String> additionalJobParameter : additionalJobParameters.entrySet())
        {
            jobParametersBuilder.addParameter(additionalJobParameter.getKey(), new JobParameter(additionalJobParameter.getValue()));
        }
        JobParameters jobParameters = jobParametersBuilder.toJobParameters();
        try
        {
            // A recurring operation always runs. Otherwise a run whose status is already
            // COMPLETED_WITH_ERRORS is skipped and nothing is launched.
            if(importOperation.getIsRecurring() || !ImportStatus.COMPLETED_WITH_ERRORS.equals(importOperation.getImportStatus()))
            {
                JobExecution executionResult = _jobLauncher.run(getImportJob(), jobParameters);
                if(executionResult != null && CollectionUtils.isNotEmpty(executionResult.getAllFailureExceptions()))
                {
                    String header = "Could not complete Import Operation ID=" + importOperation.getId() + " due to the following errors:\n";
                    StringBuilder errorMessage = new StringBuilder(header);

                    ErrorCode errorCode = null;
                    // errorCode is overwritten on each pass. The code of a cause replaces that of
                    // its outer throwable, and a later failure replaces an earlier one. Example:
                    // one failure with a non-null cause of an unrecognized type ends as
                    // UNEXPECTED_ERROR.
                    for (Throwable throwable : executionResult.getAllFailureExceptions())
                    {
                        errorCode = getErrorCode(errorMessage, throwable);
                        if(throwable.getCause() != null)
                        {
                            errorCode = getErrorCode(errorMessage, throwable.getCause());
                        }
                    }

                    // Only these two codes close the import with a specific error here; every
                    // other code relies on the catch below.
                    if(NetworkErrorCode.INVALID_CERTIFICATE.equals(errorCode))
                    {
                        _defaultImportingServiceHelper.closeImportWithErrorCode(getImportOperation(),
                                ImportStatus.COMPLETED_WITH_ERRORS, ImportingServiceErrorCode.INVALID_LDAP_CERTIFICATE
                                        .getCode());
                    }
                    else if(ImportingServiceErrorCode.COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE.equals(errorCode))
                    {
                        _defaultImportingServiceHelper.closeImportWithErrorCode(getImportOperation(),
                                ImportStatus.COMPLETED_WITH_ERRORS,
                                ImportingServiceErrorCode.COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE
                                        .getCode());
                    }

                    // Thrown into the catch below, which logs the failure and closes the import
                    // unless its status already reads COMPLETED_WITH_ERRORS.
                    throw new Exception(errorMessage.toString());
                }
            }
        }
        catch (Throwable ex)
        {
            _importLoggingHelper.error(ex, importOperation, "Error while executing job for Import Operation");
            // The status check avoids overwriting an error code already set on an operation that
            // has been closed.
            if((!ImportStatus.COMPLETED_WITH_ERRORS.equals(importOperation.getImportStatus())))
            {
                _defaultImportingServiceHelper.closeImportWithErrorCode(importOperation,
                        ImportStatus.COMPLETED_WITH_ERRORS,
                        ImportingServiceErrorCode.COULD_NOT_EXECUTE_IMPORT_JOB.getCode());
            }
        }
    }

    /**
     * Appends the throwable's message to the report and extracts a code. The code comes from an
     * ExternalDataServiceException, or from an ImportingServiceException wrapped in an
     * InvocationTargetException. A null throwable or any other type yields UNEXPECTED_ERROR.
     */
    private ErrorCode getErrorCode(StringBuilder errorMessage, Throwable throwable)
    {
        ErrorCode errorCode = null;
        if(throwable != null)
        {
            if(throwable instanceof ExternalDataServiceException)
            {
                ExternalDataServiceException eException = (ExternalDataServiceException)throwable;
                errorCode = eException.getErrorCode();
            }
            else if(throwable instanceof InvocationTargetException && throwable.getCause() instanceof ImportingServiceException)
            {
                ImportingServiceException eException = (ImportingServiceException)throwable.getCause();
                errorCode = eException.getErrorCode();
            }
            errorMessage.append("    -").append(throwable.getMessage()).append("\n");
        }
        if(errorCode == null)
        {
            errorCode = ImportingServiceErrorCode.UNEXPECTED_ERROR;
        }
        return errorCode;
    }

    /**
     * Hook for subclasses to add string job parameters. The default returns a new empty map for
     * either mode.
     */
    protected Map<String, String> getAdditionalJobParameters(boolean isValidationMode)
    {
        NopUtils.unused(isValidationMode);
        return Maps.newHashMap();
    }

    /**
     * Runs on the executor's thread. The callback's result is discarded and null is always
     * returned.
     */
    @Override
    public Map<String, List<String>> call() throws Exception
    {
        // execute core processing with the system component define session context management
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, new SessionContextExecutionCallback<Object>()
        {
            @Override
            public Object execute()
            {
                processImport();
                return null;
            }
        });
        return null;
    }

    /**
     * Statuses other than the three cases below leave the operation untouched and launch nothing.
     */
    private void processImport()
    {
        ImportOperation importOperation = getImportOperation();
        // The status is persisted before the job starts, so it is stored as IN_PROGRESS while the
        // import runs.
        if(importOperation.getImportStatus().equals(ImportStatus.READY_FOR_IMPORT))
        {
            importOperation.setImportStatus(ImportStatus.IN_PROGRESS);
            _importOperationDao.update(importOperation);
            initializeImportCache(importOperation);
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_OPERATION", importOperation);
            // A fresh record replaces any record left by an earlier run, so errors do not carry
            // over. ImportExecutionErrorManager reads this entry.
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_EXECUTION_RECORD", new ImportExecutionRecord());
            prepareAuditTrailDimensionIfRequired();
            executeImport();
        }
        else if(importOperation.getImportStatus().equals(ImportStatus.READY_FOR_VALIDATION))
        {
            importOperation.setImportStatus(ImportStatus.VALIDATING);
            _importOperationDao.update(importOperation);
            initializeImportCache(importOperation);
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_OPERATION", importOperation);
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_EXECUTION_RECORD", new ImportExecutionRecord());
            prepareAuditTrailDimensionIfRequired();
            validateImport();
        }
        else if(importOperation.isRecurrent() && !ImportStatus.IN_PROGRESS.equals(importOperation.getImportStatus()))
        {
            initializeImportCache(importOperation);
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_OPERATION", importOperation);
            _cachingService.putObject(importOperation.getCacheName(), "IMPORT_EXECUTION_RECORD", new ImportExecutionRecord());
            prepareAuditTrailDimensionIfRequired();
            initializeImportCache(importOperation);
            executeImport();
        }
    }

    /**
     * Makes sure the SET_FIELD_MESSAGE and LINK_ITEM_MESSAGE templates exist before the job writes
     * audit entries.
     */
    private void prepareAuditTrailDimensionIfRequired()
    {
        synchronized (AUDIT_TEMPLATE_LOCK)
        {
            for (String auditTrailCode : AUDIT_TRAIL_TEMPLATE_CODES_TO_ADD)
            {
                _auditTrailDimension.getOrCreateMessageTemplate(auditTrailCode);
            }
        }
    }

    /**
     * Creates the cache only if it is missing, so an existing cache and its entries are kept.
     */
    private void initializeImportCache(ImportOperation importOperation)
    {
        String importCacheName = importOperation.getCacheName();
        boolean doesImportCacheExist = _cachingService.doesCacheExist(importCacheName);
        if(doesImportCacheExist)
        {
            return;
        }
        _importLoggingHelper.debug(importOperation, "Initializing import cache");
        _cachingService.createCache(new CacheConfigurationInfo(importCacheName, CacheEvictionPolicy.LRU, CACHE_SIZE,
                0L, 0L, CacheTransactionMode.NON_TRANSACTIONAL));
    }
}

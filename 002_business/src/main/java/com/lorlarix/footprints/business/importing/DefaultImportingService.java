/*
 * Manages scheduled imports from creation to removal. It stores an import operation with its
 * scheduled task and turns them into scheduler jobs. It can also cancel the next run, start a
 * manual run and delete everything again. It also moves uploaded CSV files from temporary to
 * permanent storage, reads a CSV header row, and looks up mappings, execution records and error
 * results. Every job is keyed by a kind prefix plus "-" and the import id, used as both job name
 * and group name, so any method can find, replace or delete the jobs of an operation from its id
 * alone. An operation whose status is IN_PROGRESS or VALIDATING is refused for update, delete,
 * cancel and run, and new jobs are registered only after the surrounding transaction commits.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportScheduledTaskDao;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.externaldata.MappingType;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportCsvResourceType;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportTaskHolder;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceErrorCode;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceException;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.filestorage.FileStorageServiceErrorCode;
import com.lorlarix.footprints.core.filestorage.FileStorageServiceException;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrenceScheduleType;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.TaskManagerSource;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.separator.DefaultRecordSeparatorPolicy;
import org.springframework.batch.item.file.transform.DelimitedLineTokenizer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Registered as the "importService" bean; as a TaskManagerSource it also offers task listing,
 * deletion, cancellation and manual runs keyed by scheduled task id.
 */
@Component("importService")
public class DefaultImportingService implements ImportingService, TaskManagerSource {
    private static final Log LOG = LogFactory.getLog();
    /**
     * Used as the count returned when no scheduled task matches, and passed as both paging
     * arguments to findByTypeAndStatus in findMappingByType.
     */
    private static final int ZERO_RESULTS = 0;
    /**
     * Seconds subtracted from an operation's next run time before searching for the next job to
     * cancel, so a job due shortly before that time is still found.
     */
    private static final int DELAY_IN_SECONDS = 60;
    /**
     * Job kind prefixes. A job for import 42 of this kind is named, and grouped,
     * "ExecuteImportJob-42"; deleteAllJobs and cancelNextTaskExecution rebuild the same four
     * names.
     */
    public static final String EXECUTE_JOB_NAME = "ExecuteImportJob";
    public static final String EXECUTE_RECURRENT_JOB_NAME = "ExecuteRecurrentImportJob";
    public static final String VALIDATE_JOB_NAME = "ValidateImportJob";
    public static final String MANUAL_EXECUTE_JOB_NAME = "ManualExecuteImportJob";

    /**
     * Supplies time zones, cron expressions, next execution times, saved mapping definitions and
     * generated file URIs.
     */
    @Autowired
    private DefaultImportingServiceHelper _defaultImportingServiceHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private FileStorageService _fileStorageService;
    @Autowired
    private JobSchedulingService _jobSchedulingService;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportScheduledTaskDao _importScheduledTaskDao;
    /**
     * Removes the backup tables of an import before it is scheduled again or run by hand.
     */
    @Autowired
    private ImportStagingTableHelper _importStagingTableHelper;

    /**
     * Persists the operation and its task, then replaces all jobs of that import id with the ones
     * its status and schedule call for. The order matters: the operation must be added first to
     * obtain the id that names both the task link and the jobs. Job creation is deferred until
     * this transaction commits, so a job that starts at once can read the stored operation.
     */
    @Transactional
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public ImportScheduledTask scheduleImport(ImportTaskHolder importTaskHolder, ExternalMappingDefinitionVersion externalMappingDefinitionVersion, ExternalMappingDefinitionVersion fromExternalMappingDefinitionVersion, ExternalMappingDefinitionVersion toExternalMappingDefinitionVersion) {
        // Validate.notNull throws a NullPointerException when the holder is missing; the task and
        // operation inside it are not checked.
        Validate.notNull(importTaskHolder);

        ImportScheduledTask importScheduledTask = importTaskHolder.getScheduledTask();
        ImportOperation importOperation = importTaskHolder.getImportOperation();
        Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
        // The time zone is stored on the task and later copied onto every job detail, so cron
        // triggers fire in the scheduling user's zone.
        String currentUserTimeZone = _defaultImportingServiceHelper.getTimeZoneAsComponent(currentUserId);
        importScheduledTask.setTimeZone(currentUserTimeZone);
        // A newly scheduled operation always has its next execution enabled, even if an earlier
        // cancellation had turned it off.
        importOperation.setDoNextExecution(true);

        // Must run before the add below: it rejects edits of running imports and copies over
        // execution records and the CSV path from the stored copy.
        validateEditionAndUpdateRecords(importOperation);
        saveExternalMappingDefinitions(externalMappingDefinitionVersion, fromExternalMappingDefinitionVersion, toExternalMappingDefinitionVersion, importOperation);
        // The status chosen here decides which one-off job, if any, is created further down.
        setInitialStatus(importOperation);

        // Add ImportOperation
        importOperation = _importOperationDao.add(importOperation);

        // Add ImportScheduledTask
        importScheduledTask.setImportId(importOperation.getId());
        // The reassigned instance is the one used to build jobs and returned to the caller.
        importScheduledTask = _importScheduledTaskDao.add(importScheduledTask);

        // Stop and delete existing Jobs
        deleteAllJobs(importOperation.getId());

        // Delete existing backup tables for that definition
        _importStagingTableHelper.deleteExistingBackupTables(importOperation);

        // Create Job
        if (importOperation.isRecurrent()) {
            // Independent of the status branch below, so a recurrent READY_FOR_IMPORT operation
            // gets both a cron-driven recurrent job and a one-off execute job.
            createExecutionJob(EXECUTE_RECURRENT_JOB_NAME, importScheduledTask);
        }
        // setInitialStatus gives MANUAL_ONLY operations CREATED, so they get no one-off job here
        // and run only through runTask.
        if (ImportStatus.READY_FOR_IMPORT.equals(importOperation.getImportStatus())) {
            // Only IMMEDIATELY forces an immediate trigger; for other types createExecutionJob
            // builds a cron for SCHEDULED_ONCE tasks and triggers the rest at once.
            boolean isImmediateRun = ImportScheduleType.IMMEDIATELY.equals(importOperation.getImportScheduleType());
            createExecutionJob(EXECUTE_JOB_NAME, importScheduledTask, isImmediateRun);
        } else if (ImportStatus.READY_FOR_VALIDATION.equals(importOperation.getImportStatus())) {
            createValidationJob(VALIDATE_JOB_NAME, importScheduledTask);
        }

        return importScheduledTask;
    }

    /**
     * The main mapping is saved for every operation; only relationship imports also save and
     * attach the from and to mappings, and for other types those two arguments are ignored.
     */
    private void saveExternalMappingDefinitions(ExternalMappingDefinitionVersion externalMappingDefinitionVersion, ExternalMappingDefinitionVersion fromExternalMappingDefinitionVersion, ExternalMappingDefinitionVersion toExternalMappingDefinitionVersion, ImportOperation importOperation) {
        Definition mapping = _defaultImportingServiceHelper.saveExternalMappingDefinition(externalMappingDefinitionVersion);
        importOperation.setExternalMappingDefinition(mapping);

        if (importOperation instanceof ImportCIRelationshipsOperation) {
            Definition fromMapping = _defaultImportingServiceHelper.saveExternalMappingDefinition(fromExternalMappingDefinitionVersion);
            ((ImportCIRelationshipsOperation) importOperation).setFromExternalMappingDefinition(fromMapping);
            Definition toMapping = _defaultImportingServiceHelper.saveExternalMappingDefinition(toExternalMappingDefinitionVersion);
            ((ImportCIRelationshipsOperation) importOperation).setToExternalMappingDefinition(toMapping);
        }
    }

    public List<ScheduledTask> getScheduledTasks() {
        // Required by TaskManagerSource; import tasks are not listed here
        return Lists.newArrayList();
    }

    /**
     * Returns false when the task or its operation cannot be found. Otherwise it deletes an
     * uploaded CSV file, then the task record, the operation record and all jobs of the import.
     * Removing the records before the jobs means a storage failure thrown earlier leaves
     * everything in place.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public boolean deleteScheduledTask(Long taskId) {
        ImportScheduledTask importScheduledTask = findImportScheduledTaskById(taskId);
        if (importScheduledTask == null) {
            return false;
        }

        ImportOperation importOperation = findImportOperationById(importScheduledTask.getImportId());
        if (importOperation == null) {
            return false;
        }

        // Running or validating imports cannot be deleted; the caller gets an
        // IMPORT_INVALID_FOR_DELETE error instead.
        if (importOperation.getImportStatus().equals(ImportStatus.IN_PROGRESS) || importOperation.getImportStatus().equals(ImportStatus.VALIDATING)) {
            throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_INVALID_FOR_DELETE);
        }
        // Only uploaded CSV files are removed with the import; other resource types leave the file
        // alone.
        if (ImportCsvResourceType.UPLOADED.equals(importOperation.getCsvResourceType())) {
            String filePath = importOperation.getCsvFilePath();
            if (StringUtils.isNotEmpty(filePath)) {
                try {
                    // URI.create throws IllegalArgumentException for a malformed stored path; a
                    // null result means storage found nothing to delete.
                    FileInfo deletedFile = _fileStorageService.deleteFile(URI.create(filePath));
                    if (deletedFile == null) {
                        LOG.debug("Could not find file: {0}", filePath);
                    }
                } catch (FileStorageServiceException fileStorageServiceException) {
                    // A missing file is tolerated so the records can still be removed; any other
                    // storage error is logged and rethrown before any record is touched.
                    if (fileStorageServiceException.getErrorCode() != FileStorageServiceErrorCode.FILE_NOT_FOUND) {
                        LOG.error(ImportingServiceErrorCode.UNEXPECTED_ERROR.getDefaultMessage(), fileStorageServiceException);
                        throw fileStorageServiceException;
                    }
                }
            }
        }

        _importScheduledTaskDao.remove(importScheduledTask);
        _importOperationDao.remove(importOperation);
        deleteAllJobs(importOperation.getId());

        return true;
    }

    /**
     * Takes a scheduled task id. A one-off import is turned into a manual-only one and its execute
     * job is dropped. A recurrent import skips its next occurrence, or instead loses a pending
     * one-off job if that comes first. Both paths persist the changed operation.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public Boolean cancelNextTaskExecution(Long id) {
        ImportOperation importOperation = findImportOperationByTaskId(id);
        if (importOperation == null) {
            return false;
        }
        // Running or validating imports cannot be changed.
        if ((ImportStatus.IN_PROGRESS.equals(importOperation.getImportStatus())) || (ImportStatus.VALIDATING.equals(importOperation.getImportStatus()))) {
            throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_INVALID_FOR_UPDATE);
        }

        // One-off branch: the import drops back to a non-scheduled state and must be started by
        // hand afterwards.
        if (!importOperation.isRecurrent()) {
            importOperation.setImportScheduleType(ImportScheduleType.MANUAL_ONLY);

            // An uploaded CSV goes to CREATED_AND_VERIFIED, any other source to CREATED.
            if (ImportCsvResourceType.UPLOADED.equals(importOperation.getCsvResourceType())) {
                importOperation.setImportStatus(ImportStatus.CREATED_AND_VERIFIED);
            } else {
                importOperation.setImportStatus(ImportStatus.CREATED);
            }

            importOperation.setScheduleDate(null);
            // Only the scheduled execute job is removed; other jobs for this import are left in
            // place.
            String jobName = EXECUTE_JOB_NAME + "-" + importOperation.getId();
            deleteJob(jobName, jobName);
        } else {
            // By default the next recurrent occurrence is disabled; the branch below re-enables it
            // when a one-off job is the earlier one.
            importOperation.setDoNextExecution(false);

            // Job names are built from the import id, not the task id
            Long importId = importOperation.getId();
            // Same name order as deleteAllJobs, with the recurrent job last; the deletion loop
            // below relies on that position.
            final String[] jobNames = {VALIDATE_JOB_NAME + "-" + importId, EXECUTE_JOB_NAME + "-" + importId, MANUAL_EXECUTE_JOB_NAME + "-" + importId, EXECUTE_RECURRENT_JOB_NAME + "-" + importId};
            DateTime nextExecution = importOperation.getNextRunTime();
            // Searching from 60 seconds before the stored next run time means a job due at, or
            // just before, that time still counts as the next one.
            DateTime joDetailsNextExecution = nextExecution.minusSeconds(DELAY_IN_SECONDS);
            // Picks, among the jobs that exist, the one whose cron fires earliest after that
            // search time.
            JobConfigurationDetail nextJobDetail = getNextJobToCancel(jobNames, joDetailsNextExecution.toDate());
            // When the earliest job is a one-off (validate, execute or manual), that job is what
            // gets cancelled. The recurrent run stays enabled and the import returns to
            // READY_FOR_IMPORT. Example: ExecuteImportJob-7 due at 09:59:30 and
            // ExecuteRecurrentImportJob-7 due at 10:00, searched from 09:59, selects the execute
            // job.
            if ((nextJobDetail != null) && !nextJobDetail.getName().startsWith(EXECUTE_RECURRENT_JOB_NAME)) {
                importOperation.setDoNextExecution(true);
                importOperation.setImportStatus(ImportStatus.READY_FOR_IMPORT);
                // The bound length - 1 skips the last name, so the recurrent job survives while
                // every one-off job is deleted.
                for (int i = 0; i < jobNames.length - 1; i++) {
                    JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(jobNames[i], jobNames[i]);
                    if (jobDetail != null) {
                        _jobSchedulingService.deleteJob(jobDetail);
                    }
                }
            }
            // The schedule date is recomputed from the old next run time in both outcomes.
            DateTime newNextExecution = _defaultImportingServiceHelper.calculateNextExecution(importOperation, nextExecution);
            importOperation.setScheduleDate(newNextExecution);
        }

        _importOperationDao.update(importOperation);
        return true;
    }

    /**
     * Starts an import at once by hand, whatever its schedule type. Returns false when the task or
     * its operation is missing, and refuses running or validating imports.
     */
    public Boolean runTask(Long taskId) {
        ImportScheduledTask importScheduledTask = findImportScheduledTaskById(taskId);
        if (importScheduledTask == null) {
            return false;
        }

        ImportOperation importOperation = findImportOperationById(importScheduledTask.getImportId());
        if (importOperation == null) {
            return false;
        }
        // Backup tables of the previous run are removed before the new run is queued.
        _importStagingTableHelper.deleteExistingBackupTables(importOperation);

        ImportStatus importStatus = importOperation.getImportStatus();
        if (ImportStatus.IN_PROGRESS.equals(importStatus) || ImportStatus.VALIDATING.equals(importStatus)) {
            throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_INVALID_FOR_RUN);
        }

        // A manual run always triggers at once, whatever the schedule type. The status is set
        // first so the job sees the operation as ready.
        importOperation.setImportStatus(ImportStatus.READY_FOR_IMPORT);
        importOperation.setDoNextExecution(true);

        // The update precedes job creation so the job sees READY_FOR_IMPORT; without an active
        // transaction the job is created immediately.
        _importOperationDao.update(importOperation);
        // Any earlier ManualExecuteImportJob for this import is replaced by a new immediate one.
        createExecutionJob(MANUAL_EXECUTE_JOB_NAME, importScheduledTask, true);

        return true;
    }

    public URI saveTemporaryFile(MultipartFile file) {
        return _defaultImportingServiceHelper.saveTemporaryFile(file);
    }

    /**
     * Copies a temporary upload to a permanent URI under "importing/csv/", deletes the temporary
     * file and returns the new URI as a string. A null input returns null, and a malformed URI
     * raises NO_VALID_URI with the offending string.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    public String persistAttachments(String csvUri) {
        if (csvUri == null) {
            return null;
        }
        URI fileUri = null;
        URI temporaryUri = null;
        try {
            temporaryUri = new URI(csvUri);
        } catch (URISyntaxException ex) {
            throw new ImportingServiceException(ImportingServiceErrorCode.NO_VALID_URI, new Object[]{csvUri}, ex);
        }
        FileInfo tempFileInfo = _fileStorageService.getFileInfo(temporaryUri);
        InputStream inputStream = _fileStorageService.getFile(tempFileInfo);
        // Validate.notNull throws a NullPointerException when storage returns no stream for the
        // temporary file.
        Validate.notNull(inputStream);
        String file = _defaultImportingServiceHelper.extractFileName(csvUri);
        fileUri = _defaultImportingServiceHelper.generateUri("importing/csv/", file);
        FileInfo savedFileInfo;
        try {
            // The stream is closed quietly in the finally block whether or not the save succeeds.
            savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(fileUri, null, inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        // A null save result is only logged; the temporary file is still deleted and the generated
        // URI is still returned.
        if (savedFileInfo == null) {
            LOG.warn("Could not save file attachment: " + file);
        }

        FileInfo deletedFileInfo = _fileStorageService.deleteFile(tempFileInfo);
        if (deletedFileInfo == null) {
            LOG.warn("Could not delete file attachment: " + tempFileInfo.getUri());
        }
        return fileUri.toString();
    }

    /**
     * Loads all active external mapping versions and keeps those whose mapping type string equals
     * the name of the requested type; versions without a mapping type never match.
     */
    public List<ExternalMappingDefinitionVersion> findMappingByType(MappingType type) {
        List<ExternalMappingDefinitionVersion> result = new ArrayList<ExternalMappingDefinitionVersion>();

        // FIXME We must find more efficient solution
        List<ExternalMappingDefinitionVersion> mappings = _containerDefinitionService.findByTypeAndStatus(DefinitionType.EXTERNAL_MAPPING, DefinitionVersionStatus.ACTIVE, ZERO_RESULTS, ZERO_RESULTS);
        for (ExternalMappingDefinitionVersion mapping : mappings) {
            String mappingType = mapping.getMappingType();
            if (mappingType != null && mappingType.equals(type.getName())) {
                result.add(mapping);
            }
        }
        return result;
    }

    @Override
    public ImportOperation findImportOperationById(Long id) {
        return _importOperationDao.findById(id);
    }

    /**
     * Two lookups: the task gives the import id, which finds the operation. Returns null when the
     * task is unknown.
     */
    public ImportOperation findImportOperationByTaskId(Long id) {
        ImportScheduledTask importScheduledTask = _importScheduledTaskDao.findById(id);
        if (importScheduledTask == null) {
            return null;
        }
        return _importOperationDao.findById(importScheduledTask.getImportId());
    }

    public ImportScheduledTask findImportScheduledTaskById(Long id) {
        return _importScheduledTaskDao.findById(id);
    }

    @Override
    public ImportScheduledTask findImportScheduledTaskByImportId(Long id) {
        return _importScheduledTaskDao.findByImportId(id);
    }

    /**
     * Returns one page of error results for an execution record; ImportingServiceErrorCode codes
     * are loaded only when that page is non-empty.
     */
    public List<ImportErrorResult> findErrorsByImportExecutionRecordId(Long id, int offset, int limit) {
        Validate.notNull(id);

        List<ImportErrorResult> importErrorResultsByImportExecutionRecordId = _importErrorResultDao.findImportErrorResultsByImportExecutionRecordId(id, offset, limit);
        if (!CollectionUtils.isEmpty(importErrorResultsByImportExecutionRecordId)) {
            ErrorCode.loadErrorCodesForClass(ImportingServiceErrorCode.class);
        }
        return importErrorResultsByImportExecutionRecordId;
    }

    /**
     * Translates the task id into its import id; an unknown task yields an empty list instead of
     * null.
     */
    public List<ImportExecutionRecord> findImportExecutionRecordsByImportTaskId(long taskId, int offset, int limit) {
        Validate.notNull(taskId);

        ImportScheduledTask importScheduledTask = findImportScheduledTaskById(taskId);
        if (importScheduledTask == null) {
            return Lists.newArrayList();
        }

        return _importExecutionRecordDao.findImportExecutionRecordsByImportOperationId(importScheduledTask.getImportId(), offset, limit);
    }

    /**
     * Returns zero for an unknown task instead of throwing.
     */
    public int countAllExecutionsByImportTaskId(Long taskId) {
        Validate.notNull(taskId);
        ImportScheduledTask importScheduledTask = findImportScheduledTaskById(taskId);
        if (importScheduledTask == null) {
            return ZERO_RESULTS;
        }
        return _importExecutionRecordDao.countByImportOperationId(importScheduledTask.getImportId());
    }

    public int countAllErrorsByImportExecutionRecordId(Long id) {
        Validate.notNull(id);
        return _importErrorResultDao.countByImportExecutionRecordId(id);
    }

    /**
     * Builds a non-immediate execution job for an operation; does nothing when the operation has
     * no scheduled task.
     */
    @Override
    public void createJob(String jobName, ImportOperation importOperation) {
        ImportScheduledTask importScheduledTask = findImportScheduledTaskByImportId(importOperation.getId());
        if (importScheduledTask != null) {
            createExecutionJob(jobName, importScheduledTask);
        }
    }

    private void createExecutionJob(String jobName, ImportScheduledTask importScheduledTask) {
        createExecutionJob(jobName, importScheduledTask, false);
    }

    /**
     * Replaces any job with the same name by a fresh ExecuteImportJob detail carrying the import
     * id and the immediate flag. The trigger is chosen in this order: immediate flag, recurrent
     * job name (recurrent cron), SCHEDULED_ONCE task (cron for the specific date), and otherwise
     * immediate. Example: EXECUTE_JOB_NAME, not immediate, SCHEDULED_ONCE gets a CRON trigger from
     * getCronBySpecificDate.
     */
    private void createExecutionJob(String jobName, ImportScheduledTask importScheduledTask, Boolean isImmediateRun) {

        String detailName = jobName + "-" + importScheduledTask.getImportId();
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(detailName, detailName);
        // delete existing
        if (jobDetail != null) {
            _jobSchedulingService.deleteJob(jobDetail);
        }
        jobDetail = new JobConfigurationDetail();
        jobDetail.setName(detailName);
        jobDetail.setGroupName(detailName);
        // Execute, recurrent and manual jobs share this job class and differ only in name and
        // trigger.
        jobDetail.setJobClass(ExecuteImportJob.class.getCanonicalName());
        jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());

        // The flag travels as the string "true" or "false" next to the import id.
        String[] jobParameters = new String[]{importScheduledTask.getImportId().toString(), isImmediateRun.toString()};
        jobDetail.setJobParameterValues(jobParameters);
        String timeZone = importScheduledTask.getTimeZone();
        jobDetail.setTimeZone(timeZone);

        if (isImmediateRun) {
            jobDetail.setTriggerType(TriggerType.IMMEDIATE);
        } else {
            // When the name is recurrent and the task is also SCHEDULED_ONCE, the recurrent cron
            // takes precedence in the inner check.
            if (jobName.equals(EXECUTE_RECURRENT_JOB_NAME) || RecurrenceScheduleType.SCHEDULED_ONCE.equals(importScheduledTask.getScheduleType())) {
                String cronValue = "";
                if (jobName.equals(EXECUTE_RECURRENT_JOB_NAME)) {
                    cronValue = _defaultImportingServiceHelper.getRecurrentCron(importScheduledTask);
                } else if (RecurrenceScheduleType.SCHEDULED_ONCE.equals(importScheduledTask.getScheduleType())) {
                    cronValue = _defaultImportingServiceHelper.getCronBySpecificDate(importScheduledTask, jobName);
                }
                jobDetail.setTriggerType(TriggerType.CRON);
                jobDetail.setCron(cronValue);
            } else {
                jobDetail.setTriggerType(TriggerType.IMMEDIATE);
            }
        }

        jobDetail.setEnabled(true);
        // The detail is handed to the scheduler only once any surrounding transaction has
        // committed.
        createJobAfterCommit(jobDetail);
    }

    /**
     * Creates the job once the caller's transaction has committed (at once without one): an immediate job starts on a
     * scheduler thread, which must find the import operation that the transaction adds.
     */
    private void createJobAfterCommit(final JobConfigurationDetail jobDetail) {
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            _jobSchedulingService.createJob(jobDetail);
            return;
        }
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // afterCommit runs after the outer transaction has ended, so the job is created in
                // a new transaction of its own; a failure here cannot undo the already committed
                // import data.
                TransactionCallbackUtils.executeInNewTransaction(() -> {
                    _jobSchedulingService.createJob(jobDetail);
                    return null;
                });
            }
        });
    }

    /**
     * Like createExecutionJob, but always immediate, using ValidateImportJob and passing only the
     * import id.
     */
    private void createValidationJob(String jobName, ImportScheduledTask importScheduledTask) {
        String detailName = jobName + "-" + importScheduledTask.getImportId();
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(detailName, detailName);
        // delete existing
        if (jobDetail != null) {
            _jobSchedulingService.deleteJob(jobDetail);
        }
        jobDetail = new JobConfigurationDetail();
        jobDetail.setName(detailName);
        jobDetail.setGroupName(detailName);
        jobDetail.setJobClass(ValidateImportJob.class.getCanonicalName());
        jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
        String[] jobParameters = new String[]{importScheduledTask.getImportId().toString()};
        jobDetail.setJobParameterValues(jobParameters);
        jobDetail.setTriggerType(TriggerType.IMMEDIATE);

        jobDetail.setEnabled(true);
        String timeZone = importScheduledTask.getTimeZone();
        jobDetail.setTimeZone(timeZone);
        createJobAfterCommit(jobDetail);
    }

    @Override
    public void deleteJob(String jobName, String groupName) {
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(jobName, groupName);
        if (jobDetail != null) {
            _jobSchedulingService.deleteJob(jobDetail);
        }
    }

    @Override
    public void deleteObsoleteJob(String jobName, String groupName) {
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(jobName, groupName);

        if (jobDetail == null) {
            return;
        }
        DateTime currentDateTime = _systemTimeService.getCurrentUtcDateTime();
        DateTime nextRunTime = null;
        if (jobDetail.getCron() != null) {
            try {
                Date nextExecution = _jobSchedulingService.calculateNextExecution(jobDetail.getCron(), currentDateTime, jobDetail.getTimeZone());
                if (nextExecution != null) {
                    nextRunTime = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(nextExecution.getTime());
                }
            } catch (ParseException ex) {
                LOG.error(ex, "Could not calculate next Job Execution for {0}", jobName);
            }
        }
        // Keep the job only while it still has a future run
        if ((nextRunTime == null) || (nextRunTime.isBefore(currentDateTime))) {
            _jobSchedulingService.deleteJob(jobDetail);
        }
    }

    /**
     * Reads only the first record of the CSV with the given delimiter and encoding, mapped by
     * SchemaSetMapper, so the header row becomes the schema. An empty input yields null, because
     * FlatFileItemReader.read returns null at end of input.
     */
    public List<String> getSchema(InputStream csvInputStream, String delimiter, String dataEncoding) {
        final FlatFileItemReader<List<String>> reader = new FlatFileItemReader<>();
        // The default policy keeps a record open while a quoted field is unclosed, so a quoted
        // header cell may span lines.
        reader.setRecordSeparatorPolicy(new DefaultRecordSeparatorPolicy());
        Resource csvResource = new InputStreamResource(csvInputStream);
        reader.setResource(csvResource);
        reader.setEncoding(dataEncoding);
        final DefaultLineMapper<List<String>> lineMapper = new DefaultLineMapper<>();
        lineMapper.setLineTokenizer(new DelimitedLineTokenizer(delimiter));
        lineMapper.setFieldSetMapper(new SchemaSetMapper());
        reader.setLineMapper(lineMapper);
        List<String> result = null;
        try {
            reader.open(new ExecutionContext());
            result = reader.read();
        } catch (ParseException | org.springframework.batch.item.ParseException ex) {
            throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CSV_FILE_FORMAT, ex);
        } catch (Throwable ex) {
            throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_FILE_TO_READ, ex);
        } finally {
            reader.close();
        }
        return result;
    }

    /**
     * Only operations that already have an id are checked; a new one passes straight through. An
     * existing one is refused while its stored copy is running or validating. It also inherits the
     * stored execution records, so saving the edit does not lose its history.
     */
    private void validateEditionAndUpdateRecords(ImportOperation currentImportOperation) {
        Long importId = currentImportOperation.getId();
        if (importId == null) {
            return;
        }

        ImportOperation persistedImportOperation = _importOperationDao.findById(importId);
        if (persistedImportOperation != null) {
            ImportStatus status = persistedImportOperation.getImportStatus();
            if (ImportStatus.IN_PROGRESS.equals(status) || ImportStatus.VALIDATING.equals(status)) {
                throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_INVALID_FOR_UPDATE);
            }

            currentImportOperation.setImportExecutionRecords(persistedImportOperation.getImportExecutionRecords());

            // Editing a CSV import without uploading a new file keeps the previously stored file
            // path.
            if (ImportSource.CSV.equals(currentImportOperation.getImportSource()) && StringUtils.isBlank(currentImportOperation.getCsvFilePath())) {
                currentImportOperation.setCsvFilePath(persistedImportOperation.getCsvFilePath());
            }
        }
    }

    /**
     * Removes the validate, execute, manual and recurrent jobs of one import; kinds that do not
     * exist are skipped by deleteJob.
     */
    protected void deleteAllJobs(Long importDefinitionId) {
        String[] jobNames = {VALIDATE_JOB_NAME + "-" + importDefinitionId, EXECUTE_JOB_NAME + "-" + importDefinitionId, MANUAL_EXECUTE_JOB_NAME + "-" + importDefinitionId, EXECUTE_RECURRENT_JOB_NAME + "-" + importDefinitionId};
        for (String jobName : jobNames) {
            deleteJob(jobName, jobName);
        }
    }

    /**
     * MANUAL_ONLY becomes CREATED; IMMEDIATELY, every other schedule type and a null type all
     * become READY_FOR_IMPORT.
     */
    private void setInitialStatus(ImportOperation importOperation) {
        if (ImportScheduleType.IMMEDIATELY.equals(importOperation.getImportScheduleType())) {
            importOperation.setImportStatus(ImportStatus.READY_FOR_IMPORT);
        } else if (ImportScheduleType.MANUAL_ONLY.equals(importOperation.getImportScheduleType())) {
            importOperation.setImportStatus(ImportStatus.CREATED);
        } else {
            importOperation.setImportStatus(ImportStatus.READY_FOR_IMPORT);
        }
    }

    /**
     * For each existing job, asks the scheduler for the cron's next firing after the given date in
     * the job's time zone, and returns the job with the earliest firing. Returns null when no job
     * exists or none has a next firing. Jobs whose cron cannot be parsed are logged and skipped.
     */
    protected JobConfigurationDetail getNextJobToCancel(String[] jobNames, Date date) {
        Date nextExecution = null;
        Date nextExecutionCanceled = null;
        JobConfigurationDetail nextJobDetail = null;
        for (String jobName : jobNames) {
            JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(jobName, jobName);
            if (jobDetail != null) {
                try {
                    nextExecutionCanceled = _jobSchedulingService.calculateNextExecution(jobDetail.getCron(), new DateTime(date.getTime()), jobDetail.getTimeZone());
                    // The strict after() check keeps the first job on a tie, so in name order a
                    // one-off job wins over a recurrent one due at the same time.
                    if (nextExecutionCanceled != null && (nextExecution == null || nextExecution.after(nextExecutionCanceled))) {
                        nextExecution = nextExecutionCanceled;
                        nextJobDetail = jobDetail;
                    }
                } catch (ParseException parseException) {
                    LOG.error(parseException, "Could not calculate next execution for {0}.", jobName);
                }
            }
        }
        return nextJobDetail;
    }

    /**
     * Get the external mapping definition for CI relationships import
     */
    @Override
    public ExternalMappingDefinitionVersion getExternalMappingForCIRelationshipsImport(ImportCIRelationshipsOperation importOperation) {
        //Merger container for association, from and to mappings elements
        ExternalMappingDefinitionVersion mapping = getExternalMappingDefinitionVersion(importOperation.getFromExternalMappingDefinition().getId());
        // The from mapping version is the result and is extended in place with the to mapping's
        // associations and both of its relation lists.
        ExternalMappingDefinitionVersion toMapping = getExternalMappingDefinitionVersion(importOperation.getToExternalMappingDefinition().getId());
        // Add association definition container to from externalMapping container
        for (Association association : toMapping.getAssociations()) {
            mapping.addAssociation(association);
        }

        for (DefinitionRelation relation : toMapping.getToDefinitionRelations()) {
            mapping.getToDefinitionRelations().add(relation);
        }

        for (DefinitionRelation relation : toMapping.getFromDefinitionRelations()) {
            mapping.getFromDefinitionRelations().add(relation);
        }
        return mapping;
    }

    @Override
    public ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(Long definitionId) {
        return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(definitionId, ExternalMappingDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    }
}

/*
 * Supports the import feature: it stores uploaded CSV files under unique URIs, builds Quartz-style
 * cron strings for one-time and recurring imports, closes import operations and emails a summary
 * of each run. closeImport is the main path: it appends the execution record, recomputes the next
 * run from the import's cron jobs, persists the operation, deletes the one-shot jobs and then
 * passes the record to sendImportNotification. The cron strings come from an ImportScheduledTask's
 * recurrence fields or its begin date. All notification text is built from labels in the IMPORTS
 * translation namespace, with the annotated constants below supplying the default wording.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.mapping.MappingService;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.NotificationServiceException;
import com.lorlarix.footprints.business.notification.ScheduledTaskNotificationHelper;
import com.lorlarix.footprints.core.dataaccess.SkipTransactionalAdvice;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrencePeriodType;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton shared by all import threads, so it keeps no per-import state; all data travels
 * through method arguments, and the only lock is the one updateNextExecution takes on the
 * ImportOperation itself.
 */
@Component
public class DefaultImportingServiceHelper implements Translatable {

    private static final int ONE = 1;
    private static final int SEVEN = 7;
    private static final String COMMA_DELIMITER = ",";
    /**
     * Spaces are replaced by this empty string, so generateUri removes them instead of encoding
     * them.
     */
    private static final String SPACE_REPLACEMENT = "";
    /**
     * Serves two roles: it divides file name from UUID in stored URIs, where java.net.URI treats
     * it as the start of the query, and it is the cron "no specific value" marker in the
     * day-of-month or day-of-week field.
     */
    private static final String SEPARATOR = "?";
    private static final String ASTERISK = "*";
    private static final String BLANK = " ";
    private static final String DOT = ".";
    /**
     * Seconds added to the start time of a manual run in getCronBySpecificDate.
     */
    private static final int DELAY_FOR_MANUAL_IMPORT = 60;
    /**
     * Seconds added to the start time of any run whose job name is not exactly
     * "ManualExecuteImportJob".
     */
    private static final int DELAY_FOR_SCHEDULE_ONCE_IMPORT = 1;
    /**
     * Public root for stored import files; temporary uploads go one level down, under
     * "importing/csv/Temp/".
     */
    public static final String URI_PREFIX = "importing/csv/";
    private static final String URI_TEMP_PREFIX = URI_PREFIX + "Temp/";
    private static final String PATH_SEPARATOR = "/";
    private static final String NETWORK_PATH_SEPARATOR = "\\";

    private static final int ZERO = 0;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    /**
     * Twelve-hour clock with an AM/PM marker and a zone name, used for the notification's run
     * date.
     */
    private static final String DATETIME_FORMAT = "MM/dd/yyyy hh:mm aa z";

    /**
     * Each annotated constant holds the default text for the key named in its element, and the
     * matching *_KEY constant is what getLocalizedMessage looks up at run time.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_DATE_RUN", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_DATE_RUN_MESSAGE = "Date Run: ";
    private static final String IMPORT_NOTIFICATION_DATE_RUN_MESSAGE_KEY = "IMPORT_NOTIFICATION_DATE_RUN";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_STATUS", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_STATUS_MESSAGE = "Status: ";
    private static final String IMPORT_NOTIFICATION_STATUS_MESSAGE_KEY = "IMPORT_NOTIFICATION_STATUS";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_DATA_SOURCE_TYPE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_DATA_SOURCE_TYPE_MESSAGE = "Data Source Type: ";
    private static final String IMPORT_NOTIFICATION_DATA_SOURCE_TYPE_MESSAGE_KEY = "IMPORT_NOTIFICATION_DATA_SOURCE_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_DATA_SOURCE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_DATA_SOURCE_MESSAGE = "Data Source: ";
    private static final String IMPORT_NOTIFICATION_DATA_SOURCE_MESSAGE_KEY = "IMPORT_NOTIFICATION_DATA_SOURCE";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_DATA_DESTINATION", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_DATA_DESTINATION_MESSAGE = "Data Destination: ";
    private static final String IMPORT_NOTIFICATION_DATA_DESTINATION_MESSAGE_KEY = "IMPORT_NOTIFICATION_DATA_DESTINATION";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_HEADER", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_HEADER_MESSAGE = "Import Complete.";
    private static final String IMPORT_NOTIFICATION_HEADER_MESSAGE_KEY = "IMPORT_NOTIFICATION_HEADER";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_TOTAL_COUNT", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_TOTAL_COUNT_MESSAGE = "Total Records: ";
    private static final String IMPORT_NOTIFICATION_TOTAL_COUNT_MESSAGE_KEY = "IMPORT_NOTIFICATION_TOTAL_COUNT";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_TOTAL_CREATE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_TOTAL_CREATE_MESSAGE = "Records Created: ";
    private static final String IMPORT_NOTIFICATION_TOTAL_CREATE_MESSAGE_KEY = "IMPORT_NOTIFICATION_TOTAL_CREATE";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_TOTAL_UPDATE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_TOTAL_UPDATE_MESSAGE = "Records Updated: ";
    private static final String IMPORT_NOTIFICATION_TOTAL_UPDATE_MESSAGE_KEY = "IMPORT_NOTIFICATION_TOTAL_UPDATE";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_TOTAL_UNCHANGED", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_TOTAL_UNCHANGED_MESSAGE = "Records Unchanged: ";
    private static final String IMPORT_NOTIFICATION_TOTAL_UNCHANGED_MESSAGE_KEY = "IMPORT_NOTIFICATION_TOTAL_UNCHANGED";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_TOTAL_REJECTED", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_TOTAL_REJECTED_MESSAGE = "Records Rejected: ";
    private static final String IMPORT_NOTIFICATION_TOTAL_REJECTED_MESSAGE_KEY = "IMPORT_NOTIFICATION_TOTAL_REJECTED";

    @TranslatableSpecification(namespace = TranslationNamespace.IMPORTS, element = "IMPORT_NOTIFICATION_USERS_DESTINATION", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String IMPORT_NOTIFICATION_USERS_DESTINATION_MESSAGE = "Users";
    private static final String IMPORT_NOTIFICATION_USERS_DESTINATION_MESSAGE_KEY = "IMPORT_NOTIFICATION_USERS_DESTINATION";
    @Autowired
    private FileStorageService _fileStorageService;
    @Autowired
    private ImportingService _importingService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private NotificationService _notificationService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private JobSchedulingService _jobSchedulingService;
    
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private MappingService _mappingService;
    @Autowired
    private ScheduledTaskNotificationHelper _scheduledTaskNotificationHelper;

    /**
     * Puts uploads under the Temp folder so each one gets a separate unique URI.
     */
    private URI generateTempUri(final String fileName) {
        return generateUri(URI_TEMP_PREFIX, fileName);
    }

    /**
     * Builds prefix + fileName + "?" + random UUID and then removes every space. For example, "my
     * data.csv" becomes "importing/csv/Temp/mydata.csv?<uuid>". Because "?" starts the URI query,
     * getPath() returns only the part before the UUID. A URISyntaxException is wrapped in an
     * ImportingServiceException carrying the string that failed.
     */
    public URI generateUri(final String prefix, final String fileName) {
        String uri = "";
        try {

            // A random UUID is appended after the separator so each stored file gets its own URI
            uri = prefix + fileName + SEPARATOR + UUID.randomUUID();
            return new URI(uri.replace(BLANK, SPACE_REPLACEMENT));
        } catch (URISyntaxException ex) {
            throw new ImportingServiceException(ImportingServiceErrorCode.NO_VALID_URI,
                    new Object[] { uri }, ex);
        }
    }

    /**
     * Returns the text between the last "/" and the first "?", which reverses generateUri:
     * "importing/csv/Temp/data.csv?<uuid>" gives "data.csv". The string must contain a "?" after
     * its last "/". Otherwise indexOf returns -1 or an earlier position and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String extractFileName(final String attachment) {
        return attachment.substring(attachment.lastIndexOf(PATH_SEPARATOR) + 1,
                attachment.indexOf(SEPARATOR));
    }

    /**
     * Stores an upload under a new temporary URI and returns that URI, which callers later read
     * back through extractFileName.
     */
    public URI saveTemporaryFile(final MultipartFile file) {

        //Strip script tags from the file name
        String fileName = TextValidationUtils.sanitizeScriptTags(file.getOriginalFilename());

        // Rebuilds the name from base name and extension, so any directory part of the
        // client-supplied name is dropped. A name without an extension comes out with a trailing
        // dot, for example "data" becomes "data.".
        URI uri = generateTempUri(
                FilenameUtils.getBaseName(fileName) + DOT + FilenameUtils.getExtension(fileName));

        try {
            // The save does not overwrite an existing file. A null result is only logged, and the
            // URI is still returned, so the caller cannot tell that nothing was stored.
            FileInfo savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(uri, null,
                    file.getInputStream());
            if (savedFileInfo == null) {
                _importLoggingHelper.warn("Could not save file: " + uri.getPath());
            }
            return uri;
        } catch (IOException ex) {
            // Only I/O failures from reading the upload stream or storing the file are converted
            // here.
            throw new ImportingServiceException(ImportingServiceErrorCode.SOURCE_FILE_COULD_NOT_BE_UPLOADED, ex);
        }
    }

    /**
     * Builds a six-field cron string: second, minute, hour, day of month, month, day of week. The
     * second is always 1. For example, a weekly task at 14:30 on days "1,3" gives "1 30 14 ? *
     * 2,4". A monthly task on day 15 gives "1 30 14 15 * ?". A null or NO_RECUR recurrence type
     * fails with IMPORT_IS_NOT_RECURRENT.
     */
    public String getRecurrentCron(final ImportScheduledTask importScheduledTask) {
        final RecurrencePeriodType recurrencePeriodType = importScheduledTask.getRecurrType();
        if (importScheduledTask.getRecurrType() == null
                || RecurrencePeriodType.NO_RECUR.equals(recurrencePeriodType)) {
            throw new ImportingServiceException(ImportingServiceErrorCode.IMPORT_IS_NOT_RECURRENT);
        }

        final StringBuilder cron = new StringBuilder();
        cron.append(ONE);
        cron.append(BLANK);
        cron.append(importScheduledTask.getRecurMinute());
        cron.append(BLANK);
        cron.append(importScheduledTask.getRecurHour());
        cron.append(BLANK);

        // Daily and weekly tasks both fix the day of week and leave day of month open. A daily
        // task therefore has to list all seven days in its day-of-week field.
        if (RecurrencePeriodType.DAILY.equals(recurrencePeriodType)
                || RecurrencePeriodType.WEEKLY.equals(recurrencePeriodType)) {
            cron.append(SEPARATOR);
            cron.append(BLANK);
            cron.append(ASTERISK);
            cron.append(BLANK);

            final String recurDaysOfWeek = convertDaysOfWeekToQuartzFormat(importScheduledTask.getRecurDaysOfWeek());
            cron.append(recurDaysOfWeek);
        } else {
            cron.append(importScheduledTask.getRecurDaysOfMonth());
            cron.append(BLANK);
            cron.append(ASTERISK);
            cron.append(BLANK);
            cron.append(SEPARATOR);
        }

        return cron.toString();
    }

    /**
     * Turns "0,6" into "1,7". The modulo also folds 7 onto Sunday, so "7" becomes "1". Whitespace
     * is removed first, so " 1, 3 " is treated like "1,3".
     */
    private String convertDaysOfWeekToQuartzFormat(final String recurDaysOfWeek) {
        //Remove whitespaces
        String daysOfWeekToConvert = StringUtils.deleteWhitespace(recurDaysOfWeek);

        //Fail if no days were selected
        if (StringUtils.isEmpty(daysOfWeekToConvert)) {
            throw new ImportingServiceException(ImportingServiceErrorCode.NO_DAY_OF_WEEK_SELECTED_FOR_RECURRENCE);
        }

        //Convert a comma separated list of day numbers using the convention
        //Sun:0, Mon:1, Tue:2, Wed:3, Thu:4, Fri:5, Sat:6 into Quartz day numbers
        int dayToConvert;

        // An empty item, as in "1,,3", reaches parseInt as "" and fails with
        // INVALID_RECURRENCE_CONFIGURATION. split never returns null items, so the null check
        // below never skips anything.
        final String[] daysOfWeek = daysOfWeekToConvert.split(COMMA_DELIMITER);
        final List<Integer> convertedDays = Lists.newArrayList();
        for (final String dayOfWeek : daysOfWeek) {
            if (dayOfWeek != null) {
                try {
                    // Convert the value one number greater since numbering goes from one to seven
                    dayToConvert = Integer.parseInt(dayOfWeek);
                    // Negative input is not rejected. -1 % 7 is -1 in Java, so "-1" becomes 0.
                    int convertedDay = (dayToConvert % SEVEN) + ONE;
                    convertedDays.add(convertedDay);
                } catch (NumberFormatException ex) {
                    _importLoggingHelper.error("Invalid day of week = {0}", dayOfWeek);
                    throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_RECURRENCE_CONFIGURATION, ex);
                }

            }
        }
        // Duplicates are kept in input order, so "1,1" gives "2,2".
        return StringUtils.join(convertedDays, COMMA_DELIMITER);
    }

    /**
     * Builds a seven-field cron string that fires once: second, minute, hour, day, month, "?",
     * year. The begin date is first moved into the task's time zone and its seconds are dropped.
     * For example, a begin time of 14:30:45 becomes 14:30:00. A manual job then gets "0 31 14 D M
     * ? Y", and any other job gets "1 30 14 D M ? Y". jobName must not be null.
     */
    public String getCronBySpecificDate(final ImportScheduledTask importScheduledTask, final String jobName) {
        final DateTimeZone timeZone = DateTimeZone.forID(importScheduledTask.getTimeZone());

        final DateTime scheduledDate = importScheduledTask.getBeginDate().withZone(timeZone);

        int year = scheduledDate.getYear();
        int monthOfYear = scheduledDate.getMonthOfYear();
        int dayOfMonth = scheduledDate.getDayOfMonth();
        int hourOfDay = scheduledDate.getHourOfDay();
        int minuteOfHour = scheduledDate.getMinuteOfHour();

        // Rebuilding as a LocalDateTime keeps the wall-clock fields of the task zone and drops
        // seconds and milliseconds. The cron string is read in the job's time zone rather than
        // UTC.
        LocalDateTime localDateTime = new LocalDateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);

        // Manual import executions get a longer delay than scheduled ones
        LocalDateTime delayedLocalDateTime = null;
        // This is an exact string match, so only the bare name "ManualExecuteImportJob" gets the
        // 60-second delay. Names with a suffix take the 1-second branch.
        if (jobName.equals("ManualExecuteImportJob")) {
            delayedLocalDateTime = localDateTime.plusSeconds(DELAY_FOR_MANUAL_IMPORT);
        } else {
            delayedLocalDateTime = localDateTime.plusSeconds(DELAY_FOR_SCHEDULE_ONCE_IMPORT);
        }

        final StringBuilder cron = new StringBuilder();
        // Every field is read from the delayed value, so a delay past midnight moves day, month
        // and year forward together. For example, 23:59 plus 60 seconds gives "0 0 0" on the next
        // day.
        cron.append(delayedLocalDateTime.getSecondOfMinute());
        cron.append(BLANK);
        cron.append(delayedLocalDateTime.getMinuteOfHour());
        cron.append(BLANK);
        cron.append(delayedLocalDateTime.getHourOfDay());
        cron.append(BLANK);
        cron.append(delayedLocalDateTime.getDayOfMonth());
        cron.append(BLANK);
        cron.append(delayedLocalDateTime.getMonthOfYear());
        cron.append(BLANK);
        cron.append(SEPARATOR);
        cron.append(BLANK);
        cron.append(delayedLocalDateTime.getYear());

        return cron.toString();
    }
    
    /**
     * Sets the error code and status on the operation, then creates a record with a single error
     * whose message is the raw code, and closes the import through the normal path. The code
     * therefore also shows up in the notification body.
     */
    public void closeImportWithErrorCode(ImportOperation importOperation, ImportStatus importStatus, String errorCode) {
        importOperation.setErrorCode(errorCode);
        importOperation.setImportStatus(importStatus);
        
        ImportExecutionRecord importExecutionRecord = new ImportExecutionRecord();
        ImportErrorResult importErrorResult = new ImportErrorResult();
        importErrorResult.setErrorMessage(errorCode);
        importExecutionRecord.addError(importErrorResult);
        importExecutionRecord.setImportStatus(importStatus);
        closeImport(importOperation, importExecutionRecord);
    }
    
    /**
     * Steps run in order: add the record to the history, stamp the time, update the schedule,
     * persist the operation, remove one-shot jobs, then notify. The notification happens last and
     * outside any error handling here, so a failure earlier in the sequence means no email is
     * sent.
     */
    public void closeImport(final ImportOperation importOperation, final ImportExecutionRecord record) {

        _importLoggingHelper.debug(importOperation, "Closing import operation");

        final Long importId = importOperation.getId();
        // Loads the existing history and appends the new record, so the operation is saved with
        // its whole execution list plus this one.
        final List<ImportExecutionRecord> executions = _importExecutionRecordDao
                .findImportExecutionRecordsByImportOperationId(importId, ZERO, ZERO);

        final DateTime currentDate = _systemTimeService.getCurrentUtcDateTime();
        // The execution date is the current UTC time, set here rather than taken from the caller.
        // It becomes the base time for the next-run calculation below.
        record.setExecutionDate(currentDate);

        executions.add(record);
        importOperation.setImportExecutionRecords(executions);

        // The operation's status overrides any status the caller put on the record.
        record.setImportStatus(importOperation.getImportStatus());
        importOperation.setLastScheduledDate(record.getExecutionDate());

        // This must happen before the job deletions below. calculateNextExecution reads the
        // ExecuteImportJob and ManualExecuteImportJob configurations, and they would already be
        // gone if deleted first.
        updateNextExecution(importOperation, importOperation.getLastScheduledDate());
        _importOperationDao.update(importOperation);

        // The closed flag is set only after the update call has been made.
        record.setImportIsClosed(true);

        // Removes the validate, execute and manual-execute jobs for this import.
        // ExecuteRecurrentImportJob is left in place, so recurring schedules keep running.
        String jobName = "ValidateImportJob-" + importId;
        _importingService.deleteObsoleteJob(jobName, jobName);

        jobName = "ExecuteImportJob-" + importId;
        _importingService.deleteObsoleteJob(jobName, jobName);

        jobName = "ManualExecuteImportJob-" + importId;
        _importingService.deleteObsoleteJob(jobName, jobName);

        // Pass the record itself, as it holds all the info the notification needs
        sendImportNotification(importOperation, record);
    }

    /**
     * Emails a run summary only when the import has a scheduled task and that task yields at least
     * one recipient. Otherwise it returns without doing anything. A NotificationServiceException
     * is logged and swallowed, so a mail failure never reaches closeImport's caller.
     */
    @SkipTransactionalAdvice
    public void sendImportNotification(final ImportOperation importOperation, final ImportExecutionRecord importExecutionRecord) {

        _importLoggingHelper.debug(importOperation, "Scheduling import notification");

        final ImportScheduledTask importScheduledTask = _importingService
                .findImportScheduledTaskByImportId(importOperation.getId());
        if (importScheduledTask == null) {
            return;
        }

        final List<String> recipients = _scheduledTaskNotificationHelper
                .buildRecipients(importScheduledTask.getTaskNotifications());
        if (CollectionUtils.isEmpty(recipients)) {
            return;
        }

        final DateTimeZone timeZone = DateTimeZone.forID(importScheduledTask.getTimeZone());
        // The execution date is shown in the scheduled task's time zone rather than in UTC.
        final DateTime executionDateTime = importExecutionRecord.getExecutionDate().withZone(timeZone);
        final String executionDate = DateTimeZoneUtils.convertDateTimeToString(DATETIME_FORMAT,
                executionDateTime);

        // The subject is the operation's source and status joined by a space, with no translated
        // labels.
        final String notificationSubject = importOperation.getSource() + BLANK
                + importOperation.getStatus();

        final StringBuilder body = new StringBuilder(getLocalizedMessage(IMPORT_NOTIFICATION_HEADER_MESSAGE_KEY));
        body.append("\n");
        body.append(importScheduledTask.getName());
        body.append("\n");
        body.append("\n");
        body.append(getLocalizedMessage(IMPORT_NOTIFICATION_DATE_RUN_MESSAGE_KEY));
        body.append(executionDate);
        body.append("\n");
        body.append(getLocalizedMessage(IMPORT_NOTIFICATION_STATUS_MESSAGE_KEY));
        body.append(importOperation.getStatus());
        body.append("\n");
        body.append(getLocalizedMessage(IMPORT_NOTIFICATION_DATA_SOURCE_TYPE_MESSAGE_KEY));
        body.append(EnumTranslationHelper.getTranslatedName(importOperation.getImportSource()));
        body.append("\n");
        body.append(getLocalizedMessage(IMPORT_NOTIFICATION_DATA_SOURCE_MESSAGE_KEY));
        body.append(getDataSourceValue(importOperation));
        body.append("\n");
        body.append(getLocalizedMessage(IMPORT_NOTIFICATION_DATA_DESTINATION_MESSAGE_KEY));
        body.append(getDataDestinationName(importOperation));
        body.append("\n");

        // When an error code is set, all five counts are shown as 0 and the raw code is added on
        // its own line. The counts stored on the record are ignored in that case.
        if (importOperation.getErrorCode() != null && importOperation.getErrorCode().length() > 0) {
            body.append(buildResultBody(0, 0, 0, 0, 0));
            body.append("\n");
            body.append(importOperation.getErrorCode());
        } else {
            body.append(buildResultBody(
                    importExecutionRecord.getTotalRecords(),
                    importExecutionRecord.getCreatedRecords(),
                    importExecutionRecord.getUpdatedRecords(),
                    importExecutionRecord.getUnchangedRecords(),
                    importExecutionRecord.getRejectedRecords()));
        }

        try {
            _notificationService.sendNotification(notificationSubject, body.toString(),
                    null, recipients, null, null, true,
                    NotificationServiceWrapper.EmailImportance.NORMAL, null);
        } catch (NotificationServiceException ex) {
            _importLoggingHelper.error(importOperation,
                    ImportingServiceErrorCode.NOTIFICATION_DISABLED.getDefaultMessage());
        }

    }

    /**
     * User imports get the localized "Users" label. CI relationship imports use their container
     * definition id. Every other operation is cast to ImportItemOperation, so any other subtype
     * fails with ClassCastException. The result is the external name of the active definition
     * version, or "" when the id or the active version is missing.
     */
    public String getDataDestinationName(final ImportOperation importOperation) {
        Long definitionId = null;
        if (importOperation instanceof ImportUserOperation) {
            return getLocalizedMessage(IMPORT_NOTIFICATION_USERS_DESTINATION_MESSAGE_KEY);
        } 
        else if(importOperation instanceof ImportCIRelationshipsOperation) {
            definitionId = ((ImportCIRelationshipsOperation)importOperation).getContainerDefinitionId();
        }
        else {
            definitionId = ((ImportItemOperation) importOperation).getItemDefinition().getId();
        }

        if (definitionId != null) {
            DefinitionVersion definitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
            if (definitionVersion != null) {
                return definitionVersion.getExternalName();
            }
        }
        return "";
    }

    /**
     * Formats the five counts as labelled lines joined by newlines, with no newline after the last
     * one. The caller adds the line breaks around this block.
     */
    private String buildResultBody(final int total, final int created,
            final int updated, final int unchanged, final int rejected) {
        final StringBuilder resultBody = new StringBuilder();
        resultBody.append(getLocalizedMessage(IMPORT_NOTIFICATION_TOTAL_COUNT_MESSAGE_KEY));
        resultBody.append(total);
        resultBody.append("\n");

        resultBody.append(getLocalizedMessage(IMPORT_NOTIFICATION_TOTAL_CREATE_MESSAGE_KEY));
        resultBody.append(created);
        resultBody.append("\n");

        resultBody.append(getLocalizedMessage(IMPORT_NOTIFICATION_TOTAL_UPDATE_MESSAGE_KEY));
        resultBody.append(updated);
        resultBody.append("\n");

        resultBody.append(getLocalizedMessage(IMPORT_NOTIFICATION_TOTAL_UNCHANGED_MESSAGE_KEY));
        resultBody.append(unchanged);
        resultBody.append("\n");

        resultBody.append(getLocalizedMessage(IMPORT_NOTIFICATION_TOTAL_REJECTED_MESSAGE_KEY));
        resultBody.append(rejected);

        return resultBody.toString();
    }

    /**
     * SQL imports show the external source definition's name. CSV imports show the file name.
     * Every other source shows its translated enum name. A null import source fails with
     * NullPointerException in the switch.
     */
    public String getDataSourceValue(final ImportOperation importOperation) {
        String dataSourceValue = "";
        final ImportSource source = importOperation.getImportSource();

        switch (source) {
        case SQL:
            dataSourceValue = importOperation.getExternalSourceDefinition().getName();
            break;
        case CSV:
            dataSourceValue = extractCsvFileName(importOperation);
            break;
        default:
            dataSourceValue = EnumTranslationHelper.getTranslatedName((importOperation.getImportSource()));
            break;
        }

        return dataSourceValue;

    }

    /**
     * Returns "" for an empty path or an unknown resource type. When the expected separator is
     * absent, lastIndexOf gives -1, so the NETWORK_RESOURCE and URL_RESOURCE cases return the
     * whole path.
     */
    private String extractCsvFileName(final ImportOperation importOperation) {
        final String csvFilePath = importOperation.getCsvFilePath();

        if (StringUtils.isEmpty(csvFilePath)) {
            return "";
        }

        switch (importOperation.getCsvResourceType()) {
        // Uploaded paths have the generateUri form. For example,
        // "importing/csv/Temp/data.csv?<uuid>" yields "data.csv".
        case UPLOADED:
            return csvFilePath.substring(csvFilePath.lastIndexOf(PATH_SEPARATOR) + 1,
                    csvFilePath.indexOf(SEPARATOR));
        case NETWORK_RESOURCE:
            // UNC-style paths split on the backslash. For example, "\\host\share\data.csv" gives
            // "data.csv".
            return csvFilePath.substring(csvFilePath.lastIndexOf(NETWORK_PATH_SEPARATOR) + 1);
        case URL_RESOURCE:
            return csvFilePath.substring(csvFilePath.lastIndexOf(PATH_SEPARATOR) + 1);
        default:
            return "";
        }
    }
    
    /**
     * Checks the execute, manual-execute and recurrent jobs for this import. For each job with a
     * CRON trigger, it computes the next fire time after date in that job's time zone and keeps
     * the earliest. It returns that time in UTC, or null when no cron job exists, when every
     * result is null, or when date is null. A cron string that fails to parse is logged and
     * skipped.
     */
    public DateTime calculateNextExecution(final ImportOperation importOperation, final DateTime date){
        
        // Take the earliest next execution among the import's cron jobs
        Date nextExecution = null;
        String[] jobNames = new String[]{"ExecuteImportJob-" + importOperation.getId().longValue() , 
                        "ManualExecuteImportJob-" + importOperation.getId().longValue(),
                        "ExecuteRecurrentImportJob-" + importOperation.getId().longValue()};
        
        for (String jobName : jobNames) {
            JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(jobName, jobName);
            if (jobDetail != null && TriggerType.CRON.equals(jobDetail.getTriggerType())) {
                try{
                    Date nextCurrentExecution = null;
                    if(date != null){
                        nextCurrentExecution = _jobSchedulingService.calculateNextExecution(jobDetail.getCron(), date, jobDetail.getTimeZone());
                    }
                    
                    // A null result is replaced by the next job's value, but a found time is never
                    // replaced by a null. For example, if the jobs give null, 10:00 and 09:00, the
                    // result is 09:00.
                    if(nextExecution == null || (nextCurrentExecution != null && nextExecution.after(nextCurrentExecution))){
                        nextExecution = nextCurrentExecution;
                    }
                }
                catch(ParseException ex){
                    _importLoggingHelper.error(ex, "Could not calculate next Job Execution for {0}", jobName);
                }                
            }
        }
        DateTime nextExecutionToReturn = null;
        if(nextExecution != null){
            nextExecutionToReturn = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(nextExecution.getTime());
        }
        return nextExecutionToReturn;
    }
    
    /**
     * Sets the operation's schedule date to its next run, or to null when the import is not
     * recurrent. The lock is on this ImportOperation object, so it only orders threads that hold
     * the same instance.
     */
    private void updateNextExecution(final ImportOperation importOperation, final DateTime date) {
        synchronized (importOperation) {
            DateTime nextExecution = null;
            
            // If the import is not recurrent the nextExecution must be null
            if (importOperation.isRecurrent()) {
                nextExecution = calculateNextExecution(importOperation, date);
                
                final DateTime previousExecution = importOperation.getPreviousRunTime();
                //if the next execution is before or equal to the previous execution then start from previous execution + 1min
                if (nextExecution != null && previousExecution != null
                        && (nextExecution.isEqual(previousExecution) || nextExecution.isBefore(previousExecution))) {
                    nextExecution = calculateNextExecution(importOperation, previousExecution.plusMinutes(1));
                }    
            }
            
            importOperation.setScheduleDate(nextExecution);
            _importLoggingHelper.debug(importOperation, "Updating next run time execution from: {0} to {1}.",
                    importOperation.getPreviousRunTime(), importOperation.getNextRunTime());
        }
    }
    
    /**
     * Looks up the user's system profile as the IMPORT system component and returns its local time
     * zone ID string. A null id fails at once with NullPointerException from Validate.notNull.
     */
    public String getTimeZoneAsComponent(final Long applicationUserId) {
        Validate.notNull(applicationUserId);
        SessionContextExecutionCallback<String> callback = new SessionContextExecutionCallback<String>() {
            @Override
            public String execute() {
                
                ApplicationUser applicationUser = _userManagementService.getUserById(applicationUserId);
                SystemProfile currentUserSystemProfile = _userManagementService.findUserSystemProfile(applicationUser);
                return currentUserSystemProfile.getLocalTimeZone();
            }
        };
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, callback);
    }
    
    
    /**
     * A version with no id is added as a new ACTIVE definition version. A version with an id is
     * passed to the mapping update instead. Both paths return the Definition of the saved version,
     * and null input returns null.
     */
    public Definition saveExternalMappingDefinition(ExternalMappingDefinitionVersion externalMappingDefinitionVersion) {
        if (externalMappingDefinitionVersion == null) {
            return null;
        }
        
        ExternalMappingDefinitionVersion mapping = null;
        
        if (externalMappingDefinitionVersion.getId() == null) {
            mapping = _containerDefinitionService.add(externalMappingDefinitionVersion, 
                DefinitionVersionStatus.ACTIVE);
        } else {
            mapping = _mappingService.updateMapping(externalMappingDefinitionVersion);
        }
        
        return mapping.getDefinition();
    }
    
    /**
     * Resolves a key in the IMPORTS namespace. Every caller in this class passes one of the *_KEY
     * constants declared above.
     */
    public String getLocalizedMessage(final String keywordLabel) {
        return TranslationHelper.getTranslatedLabel(TranslationNamespace.IMPORTS,keywordLabel);
    }
    
    
}

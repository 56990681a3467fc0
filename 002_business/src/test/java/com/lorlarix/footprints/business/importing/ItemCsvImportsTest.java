/*
 * Each test publishes a workspace whose item has audit fields and a number field "cost", then
 * signs in the administrator. It turns CSV lines into an import task holder through ImportRun and
 * hands it to DefaultImportingService.scheduleImport, with a mapping of "title" to column 0 and
 * "cost" to column 1. The stored operation is then read back through the DAOs:
 * ImportRun.waitForTheEnd gives the finished operation, and ImportRun.outcome gives a short string
 * of counts and per-line error codes. Record imports go through run and start at once. Solution
 * imports first give the operation's schedule and the holder's scheduled task the same time, so
 * the two agree. The administrator session each test opens is ended after it.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.core.domain.core.ImportSolutionOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportTaskHolder;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrencePeriodType;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrenceScheduleType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * Records (tickets of a published workspace) imported from a CSV file at once, and solutions at the time the
 * administrator schedules, once or daily; a number that is not one is refused on its line.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ItemCsvImportsTest
{
    /**
     * Runs scheduleImport in every test, and deleteJob for the daily test's recurrent job.
     */
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    /**
     * Used only to read the administrator's time zone, so the daily test can pick its hour and
     * minute in that zone.
     */
    @Autowired
    private DefaultImportingServiceHelper _importingServiceHelper;
    /**
     * Reads back the recurrent job's configuration and computes its next fire time from the cron.
     */
    @Autowired
    private JobSchedulingService _jobSchedulingService;

    /**
     * Every test signs in the administrator and none signs out, so the session is ended here; the
     * check covers a test that failed before it opened one.
     */
    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void importsRecordsIntoAPublishedWorkspace() throws Exception
    {
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService,
                ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        ImportRecordOperation operation = new ImportRecordOperation();
        operation.setItemDefinition(ticket.getDefinition());

        assertEquals("2/0/1 4:Infrastructure.Error.001", run(ticket, operation, "title,cost", "Printer jam,10", "No network,20", "Screen,ten"));
    }

    @Test
    public void importsSolutionsAtTheScheduledTime() throws Exception
    {
        ItemDefinitionVersion solution = TicketWorkspace.publish("SOLUTION", null, _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        ImportSolutionOperation operation = new ImportSolutionOperation();
        operation.setItemDefinition(solution.getDefinition());
        // Signed in before scheduling, as run does for the record import.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ImportTaskHolder<ImportSolutionOperation> holder = ImportRun.fromCsv(operation, ImportRun.csv("title,cost", "Restart it,10", "Plug it in,20", "Wait,ten"));
        // Once, at the next minute (the job's cron, in the administrator's time zone).
        DateTime next = DateTime.now(DateTimeZone.UTC).plusMinutes(1).withSecondOfMinute(0).withMillisOfSecond(0);
        // The schedule type and date are set on the operation and, separately, on the holder's
        // scheduled task; both get SCHEDULED_ONCE and the same instant.
        operation.setImportScheduleType(ImportScheduleType.SCHEDULED_ONCE);
        operation.setScheduleDate(next);
        holder.getScheduledTask().setScheduleType(RecurrenceScheduleType.SCHEDULED_ONCE);
        holder.getScheduledTask().setBeginDate(next);
        // The task returned carries the id of the stored import operation, which every later
        // lookup uses.
        long importId = _importingService.scheduleImport(holder, ImportRun.mapping(solution, "title", "0", "cost", "1"), null, null).getImportId();

        // Read straight after scheduling, before the minute comes, the operation waits as
        // READY_FOR_IMPORT.
        assertEquals(ImportStatus.READY_FOR_IMPORT, _importOperationDao.findById(importId).getImportStatus());
        // Scheduling requests the next run: the counter of requested runs is 1.
        assertEquals(1, _importOperationDao.findById(importId).getNextExecutionCounter());
        // Once the scheduled time is reached, the same three lines give the same outcome as the
        // record import.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        assertEquals("2/0/1 4:Infrastructure.Error.001", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
    }

    @Test
    public void importsSolutionsDailyAtTheRecurrentTime() throws Exception
    {
        ItemDefinitionVersion solution = TicketWorkspace.publish("SOLUTION", null, _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        ImportSolutionOperation operation = new ImportSolutionOperation();
        operation.setItemDefinition(solution.getDefinition());
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ImportTaskHolder<ImportSolutionOperation> holder = ImportRun.fromCsv(operation, ImportRun.csv("title,cost", "Reboot,10", "Reseat,20", "Pray,ten"));
        // Every day of the week at the next whole minute (hour and minute in the administrator's time zone).
        String zone = _importingServiceHelper.getTimeZoneAsComponent(SystemSessionContext.getUserIdOrComponentId());
        // Adding 70 seconds before dropping the seconds puts next 10 to 70 seconds ahead. At
        // 09:14:55 it gives 09:16:00, and at 09:14:05 it gives 09:15:00, so that minute has not
        // begun when the job is made.
        DateTime next = DateTime.now(DateTimeZone.forID(zone)).plusSeconds(70).withSecondOfMinute(0).withMillisOfSecond(0);
        operation.setImportScheduleType(ImportScheduleType.RECURRENT);
        operation.setIsRecurrent(true);
        // The operation's date is one second past next, the second at which the cron fires, and is
        // kept in UTC.
        operation.setScheduleDate(next.plusSeconds(1).withZone(DateTimeZone.UTC));
        holder.getScheduledTask().setRecurrType(RecurrencePeriodType.DAILY);
        // Days are given here as 0 to 6 and appear as 1 to 7 in the cron checked below.
        holder.getScheduledTask().setRecurDaysOfWeek("0,1,2,3,4,5,6");
        holder.getScheduledTask().setRecurHour(next.getHourOfDay());
        holder.getScheduledTask().setRecurMinute(next.getMinuteOfHour());
        long importId = _importingService.scheduleImport(holder, ImportRun.mapping(solution, "title", "0", "cost", "1"), null, null).getImportId();

        // The recurrent job: at second 1 of that minute, every day; its next run is that time.
        JobConfigurationDetail job = _jobSchedulingService.getJobConfiguration("ExecuteRecurrentImportJob-" + importId, "ExecuteRecurrentImportJob-" + importId);
        // The fields run second, minute, hour, day of month "?", month "*", day of week. For next
        // at 09:16 the expected cron is "1 16 9 ? * 1,2,3,4,5,6,7".
        assertEquals("1 " + next.getMinuteOfHour() + " " + next.getHourOfDay() + " ? * 1,2,3,4,5,6,7", job.getCron());
        // The next fire time is computed in the administrator's zone, which is why next was built
        // in that zone. It must equal next plus one second, in milliseconds.
        assertEquals(next.plusSeconds(1).getMillis(), _jobSchedulingService.calculateNextExecution(job.getCron(), DateTime.now(), zone).getTime());
        // The scheduler fires it then: the import runs, and its next run is the same time a day later.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        assertEquals("2/0/1 4:Infrastructure.Error.001", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
        // After the run, the operation's schedule date has moved on by exactly one day and is
        // still at second 1.
        assertEquals(next.plusDays(1).plusSeconds(1).getMillis(), _importOperationDao.findById(importId).getScheduleDate().getMillis());
        // Removes the daily job by the name and group read from its configuration above, so it is
        // not left scheduled for the next day.
        _importingService.deleteJob(job.getName(), job.getGroupName());
    }

    /** Runs the import of the CSV lines (title and cost) as the administrator; its outcome. */
    private String run(ItemDefinitionVersion item, ImportItemOperation operation, String... lines) throws Exception
    {
        // The administrator session is opened inside run, so the caller needs none.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, ImportRun.csv(lines)),
                ImportRun.mapping(item, "title", "0", "cost", "1"), null, null).getImportId();
        // run asserts COMPLETED_WITH_ERRORS, so it fits only CSV lines with at least one refused
        // row, as its one caller passes.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        return ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId);
    }
}

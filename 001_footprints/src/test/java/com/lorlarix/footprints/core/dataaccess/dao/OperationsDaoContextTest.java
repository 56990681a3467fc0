/*
 * Exercises the operations DAOs against a started Spring context and its database. It covers
 * import operations with their execution records and error rows, workspace calendars with
 * appointments linked to tickets, the seeded system calendar, reports with their schedules,
 * generic scheduled tasks with runs, and container snapshots created by a stored procedure. Each
 * test writes its own rows, keyed by a millisecond stamp taken when the test instance is built,
 * and reads them back through the query the business code calls. Apart from that stamp and the
 * injected DAOs, the tests share no state.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.analytics.ReportConfigurationDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibWorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The operations DAOs from the started context: each group stores rows and finds them back
 * with the query the business code calls.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class OperationsDaoContextTest {

    /**
     * Every collaborator is injected from core-beans.xml, and each test touches only the DAOs of
     * its own group.
     */
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private CalendarDao _calendarDao;
    @Autowired
    private TicketLinkDao _ticketLinkDao;
    @Autowired
    private ReportScheduledTaskDao _reportScheduledTaskDao;
    @Autowired
    private GenericScheduledTaskDao _genericScheduledTaskDao;
    @Autowired
    private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;
    @Autowired
    private ImportScheduledTaskDao _importScheduledTaskDao;
    @Autowired
    private ContainerSnapshotDao _containerSnapshotDao;
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;
    @Autowired
    private DataAccessService _dataAccessService;

    /**
     * JUnit 4 builds a new instance for each test method, so the stamp is taken per test; it
     * serves as owner, creator, import, definition and container id and goes into names, so the
     * queries narrow to the current test's rows.
     */
    private final long _unique = System.currentTimeMillis();

    @Test
    public void importOperationWithErrorResults() {
        ImportUserOperation operation = new ImportUserOperation();
        // The first status constant is used as is; no assertion checks the status.
        operation.setImportStatus(ImportStatus.values()[0]);
        operation.setCreatedBy(_unique);
        operation.setCsvFilePath("/imports/users-" + _unique + ".csv");
        // The stored instance returned by add is the one that gets the execution records and is
        // updated below.
        ImportOperation storedOperation = _importOperationDao.add(operation);

        // As the import code closes a run: errors added to the run, the run to the operation, the operation saved.
        ImportExecutionRecord record = new ImportExecutionRecord();
        record.setExecutionDate(DateTime.now(DateTimeZone.UTC));
        // Two error lines, 1 and 2, with rows user1, and user2, produce the count of 2 and the
        // second-row check asserted below.
        for (int line = 1; line <= 2; line++) {
            ImportErrorResult error = new ImportErrorResult();
            error.setLineNumber(line);
            error.setRow("user" + line + ",");
            error.setErrorMessage("login missing");
            record.addError(error);
        }
        // The list is copied into an ArrayList because Arrays.asList has a fixed size, which would
        // leave the operation holding a list it cannot grow.
        storedOperation.setImportExecutionRecords(new ArrayList<ImportExecutionRecord>(Arrays.asList(record)));
        _importOperationDao.update(storedOperation);
        // The record is read back through the operation id to obtain its generated id; this
        // overload takes no paging arguments, and the first entry is used.
        ImportExecutionRecord storedRecord = _importExecutionRecordDao.findImportExecutionRecordsByImportOperationId(
                storedOperation.getId()).get(0);

        List<ImportErrorResult> errors = _importErrorResultDao.findImportErrorResultsByImportExecutionRecordId(
                storedRecord.getId(), 0, 10);
        assertEquals(2, errors.size());
        assertEquals("user2,", errors.get(1).getRow());
        assertEquals(2, _importErrorResultDao.countByImportExecutionRecordId(storedRecord.getId()));
        List<ImportExecutionRecord> records = _importExecutionRecordDao.findImportExecutionRecordsByImportOperationId(
                storedOperation.getId(), 0, 10);
        assertEquals(1, records.size());
        // The test never sets a rejected count; the value 2 is expected to come from the record's
        // two errors.
        assertEquals(2, records.get(0).getRejectedRecords());
        ImportOperation foundOperation = _importOperationDao.findById(storedOperation.getId());
        // The lookup must return the subclass that was stored, not a plain ImportOperation.
        assertTrue(foundOperation instanceof ImportUserOperation);
        assertEquals("/imports/users-" + _unique + ".csv", foundOperation.getCsvFilePath());
    }

    @Test
    public void calendarWithAppointmentLinkedToTicket() {
        HibWorkspaceCollectionItem calendar = new HibWorkspaceCollectionItem();
        calendar.setUid("ws-" + _unique);
        calendar.setName("Workspace " + _unique);
        // The owner is set to the stamp, which is the key getWorkspaceCollection uses to find this
        // calendar below.
        calendar.setOwner(_unique);
        HibItem storedCalendar = _calendarDao.add(calendar);

        HibNoteItem appointment = new HibNoteItem();
        appointment.setUid("appt-" + _unique);
        appointment.setIcalUid(appointment.getUid());
        appointment.setName("Visit " + _unique);
        // The appointment is placed under the stored calendar, cast back from the HibItem type
        // that add returns.
        appointment.addParent((HibWorkspaceCollectionItem) storedCalendar);
        HibEventStamp event = new HibEventStamp();
        // The stamp is attached to the appointment because the start date is later read back
        // through HibEventStamp.getStamp on the linked item.
        appointment.addStamp(event);
        event.createCalendar();
        event.setStartDate(new net.fortuna.ical4j.model.DateTime(new Date()));
        HibItem storedAppointment = _calendarDao.add(appointment);

        long itemDefinitionId = _unique;
        // Ticket 1 is linked as the original and ticket 2 as an extra link, both to the same
        // appointment and item definition, giving 2 links, 1 original, and one appointment found
        // for ticket 2.
        for (long ticketId = 1; ticketId <= 2; ticketId++) {
            TicketLink link = new TicketLink();
            link.setAppointmentId(storedAppointment.getId());
            link.setItemDefinitionId(itemDefinitionId);
            link.setTicketId(ticketId);
            link.setIsOriginal(ticketId == 1);
            _ticketLinkDao.add(link);
        }

        WorkspaceCollectionItem found = _calendarDao.getWorkspaceCollection(_unique);
        assertEquals(storedCalendar.getId(), found.getId());
        // The lookup uses the item definition id and ticket 2 with arguments 0 and 10, and must
        // return just this appointment.
        List<HibItem> linked = _calendarDao.findByTicketLink(itemDefinitionId, 2L, 0, 10);
        assertEquals(1, linked.size());
        HibNoteItem linkedAppointment = (HibNoteItem) linked.get(0);
        assertEquals(storedAppointment.getId(), linkedAppointment.getId());
        assertNotNull(HibEventStamp.getStamp(linkedAppointment).getStartDate());
        // The test never sets a creation date, so storing the item must fill it in.
        assertNotNull(linkedAppointment.getCreationDate());
        assertEquals(2, _ticketLinkDao.findByAppointment(storedAppointment.getId(), 0, 10).size());
        assertEquals(Long.valueOf(1), _ticketLinkDao.countOriginalByAppointment(storedAppointment.getId()));
    }

    @Test
    public void systemCalendarHasTheBuiltInWorkWeek() {
        // The system calendar is seeded data, found with owner id 1 rather than created by the
        // test.
        WorkspaceCollectionItem systemCalendar = _calendarDao.getWorkspaceCollection(1L);
        List<ScheduleCollectionItem> schedules = _calendarDao.findScheduleCollectionItemByParentId(systemCalendar.getId());
        assertEquals(1, schedules.size());
        ScheduleCollectionItem schedule = schedules.get(0);
        assertTrue(schedule.isDefault());
        assertEquals("UTC", schedule.getTimeZoneId());
        // The seeded default schedule has five child items, and each must be an availability item
        // with its own availability calendar; the cast throws if a child has another type.
        assertEquals(5, schedule.getChildren().size());
        for (Item day : schedule.getChildren()) {
            assertNotNull(((AvailabilityItem) day).getAvailabilityCalendar());
        }
    }

    @Test
    public void lookUpOfAnUnknownUidFindsNothing() {
        // No test here stores a uid with this prefix, so the lookup must return null rather than
        // throw.
        assertNull(_calendarDao.findItemByUid("no-such-item-" + _unique));
    }

    @Test
    public void reportWithItsSchedule() {
        // The seeded DASHBOARD report type, a child of the Dashboard group (read in one transaction: the parent
        // relation is lazy).
        final Long[] parentGroupId = new Long[1];
        // The one-element array lets the anonymous callback pass out the parent group's id
        // alongside the type it returns, since captured locals must be effectively final.
        ReportTypeDefinitionVersion dashboardType = TransactionCallbackUtils.executeInNewTransaction(
                new TransactionExecutionCallback<ReportTypeDefinitionVersion>() {
                    @Override
                    public ReportTypeDefinitionVersion execute() {
                        // Scans the active report types with the arguments 0 and -1, stops at the
                        // first one named DASHBOARD, and yields null when none exists.
                        for (DefinitionVersion type : _definitionVersionDao.findByTypeAndStatus(DefinitionType.REPORT_TYPE,
                                DefinitionVersionStatus.ACTIVE, 0, -1)) {
                            if ("DASHBOARD".equals(((ReportTypeDefinitionVersion) type).getAnalyticsName())) {
                                parentGroupId[0] = type.getParentDefinitionVersion().getDefinition().getId();
                                return (ReportTypeDefinitionVersion) type;
                            }
                        }
                        return null;
                    }
                });
        // The Dashboard group's definition id is found separately, so the assertion below checks
        // that the seeded type really sits under that group.
        Long dashboardGroupId = null;
        for (DefinitionVersion group : _definitionVersionDao.findByTypeAndStatus(DefinitionType.REPORT_GROUP,
                DefinitionVersionStatus.ACTIVE, 0, -1)) {
            if ("Dashboard".equals(((ReportGroupDefinitionVersion) group).getAnalyticsName())) {
                dashboardGroupId = group.getDefinition().getId();
            }
        }
        assertEquals(dashboardGroupId, parentGroupId[0]);

        ReportDO report = new ReportDO();
        // The report refers to its type by definition id, the same id that the named query's
        // result is compared with below.
        report.setReportType(dashboardType.getDefinition().getId());
        report.setName("Open tickets " + _unique);
        report.setCreatedBy(_unique);
        report.setCreatedOn(new Date());
        // An empty set is supplied first because the loop adds each configuration through
        // report.getReportConfigurations().
        report.setReportConfigurations(new HashSet<ReportConfigurationDO>());
        for (String name : new String[] { "inpVisibility", "inpDescription" }) {
            ReportConfigurationDO configuration = new ReportConfigurationDO();
            configuration.setName(name);
            // Both settings use value type code T; inpVisibility gets PRIVATE, which is read back
            // below through the configuration map.
            configuration.setValueTypeCode('T');
            configuration.setValue(name.equals("inpVisibility") ? "PRIVATE" : "tickets still open");
            // Each configuration points back at the report and also sits in the report's set, so
            // both sides of the relation are set before persisting.
            configuration.setReport(report);
            report.getReportConfigurations().add(configuration);
        }
        // Persisting assigns the report id that the schedule below refers to.
        _dataAccessService.persist(report);

        ReportScheduledTask schedule = new ReportScheduledTask();
        schedule.setName("Weekly " + _unique);
        // The first task type constant is used; no check depends on which type it is.
        schedule.setTaskType(ScheduledTaskType.values()[0]);
        schedule.setReportId(report.getId());
        schedule.setReportFormat("PDF");
        schedule.setBeginDate(DateTime.now(DateTimeZone.UTC));
        ReportScheduledTask storedSchedule = _reportScheduledTaskDao.add(schedule);

        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        // Report.getByUserId filters on userId, and the report's creator is the stamp, so exactly
        // one report is expected.
        criteria.addQueryParameter("userId", _unique);
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getByUserId", criteria);
        assertEquals(1, reports.size());
        assertEquals(dashboardType.getDefinition().getId(), reports.get(0).getReportType());
        assertEquals("PRIVATE", reports.get(0).getReportConfigurationMap().get("inpVisibility"));
        boolean found = false;
        // findScheduledTasks is not limited to this report, so the loop ORs together a match on
        // both the schedule id and the report id.
        for (ReportScheduledTask task : _reportScheduledTaskDao.findScheduledTasks()) {
            found |= task.getId().equals(storedSchedule.getId()) && task.getReportId().equals(report.getId());
        }
        assertTrue(found);
    }

    @Test
    public void genericTaskWithTwoRuns() {
        ImportScheduledTask task = new ImportScheduledTask();
        task.setName("Nightly import " + _unique);
        task.setTaskType(ScheduledTaskType.values()[0]);
        task.setImportId(_unique);
        // The task is added through the generic DAO and cast back, so the stored task keeps its
        // import subtype for the import-id lookup at the end.
        ImportScheduledTask storedTask = (ImportScheduledTask) _genericScheduledTaskDao.add(task);

        DateTime now = DateTime.now(DateTimeZone.UTC);
        ScheduledTaskRun done = new ScheduledTaskRun();
        done.setScheduledTask(storedTask);
        done.setTaskStatus(ScheduledTaskRunStatus.DONE);
        // One DONE run a day in the past and one SCHEDULED run a day ahead: both count as runs,
        // only the first as completed, and only the second as the next run.
        done.setScheduledRunTime(now.minusDays(1));
        _genericScheduledTaskRunDao.add(done);
        ScheduledTaskRun next = new ScheduledTaskRun();
        next.setScheduledTask(storedTask);
        next.setTaskStatus(ScheduledTaskRunStatus.SCHEDULED);
        next.setScheduledRunTime(now.plusDays(1));
        ScheduledTaskRun storedNext = _genericScheduledTaskRunDao.add(next);

        assertEquals(2, _genericScheduledTaskRunDao.findScheduledTaskRunsByTaskId(storedTask.getId()).size());
        // The next run is expected to be the future SCHEDULED run, not the past DONE one.
        assertEquals(storedNext.getId(), _genericScheduledTaskRunDao.getNextScheduledTaskRunByTaskId(storedTask.getId()).getId());
        assertEquals(1, _genericScheduledTaskRunDao.findAllCompletedScheduledTaskRunsByTaskId(storedTask.getId()).size());
        assertEquals(storedTask.getId(), _importScheduledTaskDao.findByImportId(_unique).getId());
    }

    @Test
    public void containerSnapshotProcedureAsTheRevertServiceCallsIt() {
        long containerId = _unique;
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The map keys must match the procedure's parameter names, and the container id is the
        // stamp.
        parameters.put("pContainerDefnId", containerId);
        parameters.put("pCreateDate", new Timestamp(System.currentTimeMillis()));
        // The procedure takes two input parameters and returns the new snapshot id as BIGINT and a
        // status as OTHER; both outputs are read back by name from the result map.
        Map<String, Object> result = _dataAccessService.executeStoredProcedureWithinTransaction("p_ContainerSnapshot$Create",
                _dataAccessService.getDefaultCatalogName(), _dataAccessService.getDefaultSchemaName(), parameters,
                new SqlParameter("pContainerDefnId", Types.BIGINT), new SqlParameter("pCreateDate", Types.TIMESTAMP),
                new SqlOutParameter("pCntnrSnapshotIdOut", Types.BIGINT),
                new SqlOutParameter("pSnapshotReturnStatus", Types.OTHER));
        // The status is compared by its string form because its SQL type is OTHER.
        assertEquals("SUCCESS", result.get("pSnapshotReturnStatus").toString());

        assertTrue(_containerSnapshotDao.isContainerSnapshotAvailable(containerId));
        // The id from the procedure's out parameter must equal the id of the snapshot the DAO now
        // finds for the container.
        assertEquals(result.get("pCntnrSnapshotIdOut"), _containerSnapshotDao.getContainerSnapshot(containerId).getId());
        _containerSnapshotDao.invalidateAllContainerSnapshots(containerId);
        // After invalidation, the DAO returns no snapshot for the container.
        assertNull(_containerSnapshotDao.getContainerSnapshot(containerId));
    }
}

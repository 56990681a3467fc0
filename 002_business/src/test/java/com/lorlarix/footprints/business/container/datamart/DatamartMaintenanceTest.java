package com.lorlarix.footprints.business.container.datamart;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.calendar.CalendarJobsContextTest;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceHistoryDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceQueueDao;
import com.lorlarix.footprints.core.dataaccess.dao.ReportingScheduleDao;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibAvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * Datamart maintenance from the server's context: publishing a workspace queues a full load with schedule rebuild of
 * its ticket item; the maintenance job runs the item-level script (the item's datamart table and procedures), reloads
 * the reporting schedules (the periods of the built-in work week) and runs the item's full load, which copies its items
 * into the datamart and is recorded as completed; the item's status lifecycle counts as changed until that load, and unchanged after it.
 * A full load asked for while one runs cancels the running one and is queued; a workspace schedule's rebuild cuts its
 * holidays out of its work periods.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DatamartMaintenanceTest
{
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
    @Autowired
    private ContainerDynamicItemService _itemService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private DatamartMaintenanceHistoryDao _historyDao;
    @Autowired
    private DatamartMaintenanceQueueDao _queueDao;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    private DefaultContainerDatamartService _datamartService;
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private ReportingScheduleDao _reportingScheduleDao;
    @Autowired
    private DatamartWorkScheduleHelper _scheduleHelper;
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Test
    public void theFullLoadOfAPublishedTicketItemCopiesItsItems() throws Exception
    {
        // The full loads that the workspaces published by earlier tests left waiting would come first (one a minute).
        for (DatamartMaintenanceRequest pending : _queueDao.findByRequestState(0))
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _queueDao.remove(pending);
                return null;
            });
        }
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try
        {
            TicketWorkspace.addItems(_itemService, ticket, "Printer jam", "No network");
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }

        long definitionId = ticket.getDefinition().getId();
        JdbcTemplate jdbc = new JdbcTemplate(_dataSource);
        // the item's datamart was never fully loaded: its status lifecycle counts as changed
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT " + _dataAccessService.getDefaultSchemaName()
                + ".data_mart_status_chg(?)", Integer.class, (int) definitionId));
        for (int i = 0; i < 480 && _historyDao.getLastByItemDefinitionIdAndRequestTypeAndResult(definitionId, 3, 3) == null; i++)
        {
            Thread.sleep(500);
        }
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT count(*) FROM " + ticket.getSchemaName() + "."
                + ticket.getName() + "_actvty WHERE soft_delete_id = 0", Integer.class));
        // the schedule rebuild loaded the built-in work week (the reporting schedule 1): 09:00-17:00, Monday to Friday
        assertEquals("1 09:00-17:00,2 09:00-17:00,3 09:00-17:00,4 09:00-17:00,5 09:00-17:00", jdbc.queryForObject("SELECT string_agg(DISTINCT "
                + "extract(isodow FROM begin_date) || to_char(begin_date, ' HH24:MI-') || to_char(end_date, 'HH24:MI'), ',') FROM "
                + _dataAccessService.getDefaultSchemaName() + ".schd_actual_period WHERE schd_id = 1", String.class));
        // nothing published since that load: a plain full load would be skipped (result 5)
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT " + ticket.getSchemaName() + "." + ticket.getName()
                + "_Status_Chg()", Integer.class));
    }

    @Test
    public void aFullLoadAskedForWhileOneRunsIsQueuedOnceTheRunningOneIsCanceled()
    {
        // an item id of no item: the job cannot take these requests, as a cancel is under way for it
        long definitionId = -System.currentTimeMillis();
        DatamartMaintenanceRequest running = new DatamartMaintenanceRequest();
        running.setItemDefinitionId(definitionId);
        running.setRequestType(DatamartMaintenanceRequest.FULL_LOAD);
        running.setRequestState(DatamartMaintenanceRequest.IN_PROCESS);
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _queueDao.add(running);
                _datamartService.addFullLoadRequestToQueue(definitionId, false);
                return null;
            });
            // the running load is to be canceled, and a new one waits
            List<Integer> states = _queueDao.findByItemDefinitionId(definitionId).stream()
                    .map(DatamartMaintenanceRequest::getRequestState).collect(Collectors.toList());
            assertEquals(Arrays.asList(DatamartMaintenanceRequest.CANCEL_REQUEST, DatamartMaintenanceRequest.PENDING), states);
        }
        finally
        {
            for (DatamartMaintenanceRequest request : _queueDao.findByItemDefinitionId(definitionId))
            {
                TransactionCallbackUtils.executeInNewTransaction(() -> {
                    _queueDao.remove(request);
                    return null;
                });
            }
        }
    }

    @Test
    public void theHolidaysOfAWorkspaceScheduleAreTakenOutOfItsWorkPeriods() throws Exception
    {
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService);
        long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
        String name = "Early shift " + Long.toString(System.nanoTime(), 36);
        // Monday to Friday 06:00-14:00 UTC; off on Monday 7 January 2030 11:00-12:00 and on the Tuesday 06:00-07:00
        AvailabilityItem monday = holiday("20300107T110000Z", "20300107T120000Z");
        AvailabilityItem tuesday = holiday("20300108T060000Z", "20300108T070000Z");
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ScheduleCollectionItem early;
        try
        {
            early = TransactionCallbackUtils.executeInNewTransaction(() -> _workScheduleManager.createSystemWorkSchedule(
                    CalendarJobsContextTest.schedule(name), CalendarJobsContextTest.earlyWeek(), Collections.<Long>emptyList()));
            TransactionCallbackUtils.executeInNewTransaction(() -> _workScheduleManager.addHoliday(early.getUid(), monday));
            TransactionCallbackUtils.executeInNewTransaction(() -> _workScheduleManager.addHoliday(early.getUid(), tuesday));
            TransactionCallbackUtils.executeInNewTransaction(() -> _workScheduleManager.assignToContainer(early.getUid(), workspaceId));
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }

        // the schedule rebuild of a full load with schedule update, run here rather than waited for behind the other loads
        _scheduleHelper.loadScheduleData(workspaceId);
        long scheduleId = _reportingScheduleDao.findByScheduleCollectionId(early.getId()).get(0).getId();
        assertEquals("07 06:00-11:00 300,07 12:00-14:00 120,08 07:00-14:00 420", new JdbcTemplate(_dataSource).queryForObject(
                "SELECT string_agg(to_char(begin_date, 'DD HH24:MI-') || to_char(end_date, 'HH24:MI ') || work_minutes, ',' ORDER BY begin_date) FROM "
                + _dataAccessService.getDefaultSchemaName() + ".schd_actual_period WHERE schd_id = ? AND begin_date >= date '2030-01-07'"
                + " AND begin_date < date '2030-01-09'", String.class, scheduleId));
    }

    private static AvailabilityItem holiday(String start, String end) throws Exception
    {
        String uid = "holiday-" + Long.toString(System.nanoTime(), 36);
        VAvailability off = new VAvailability();
        off.getProperties().add(new Uid(uid));
        off.getProperties().add(new DtStart(new DateTime(start)));
        off.getProperties().add(new DtEnd(new DateTime(end)));
        Calendar calendar = new Calendar();
        calendar.getProperties().add(new ProdId("-//DatamartMaintenanceTest//EN"));
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getComponents().add(off);
        AvailabilityItem holiday = new HibAvailabilityItem();
        holiday.setUid(uid);
        holiday.setIcalUid(uid);
        holiday.setType(WorkScheduleType.PARTIAL_DAY);
        holiday.setAvailabilityCalendar(calendar);
        return holiday;
    }
}

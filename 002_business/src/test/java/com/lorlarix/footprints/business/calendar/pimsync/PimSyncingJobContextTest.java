/*
 * Drives the PIM sync paths of the started server, with a loopback ServerSocket as the Exchange
 * host and a fresh agent made by agentSyncingWith for each sync test. The scheduled-job test reads
 * the outcome from the newest pimSyncingStep row in the tenant's batch_step_execution table and
 * from the due row's unchanged date. The immediate-push test looks for the key-store failure in
 * the exception's stack trace. Two tests skip the factory and build an ExchangeSyncManager on an
 * EWSConnector themselves, then call PimSyncingHelper and AppointmentSynchronizer directly. The
 * last two check calculateExecutionDate and the row planned by savePimUserConfiguration. Database
 * work runs in separate transactions through executeInNewTransaction.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import jec.EWSConnector;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.property.Trigger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.calendar.DefaultCalendarService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.ScheduledSyncingJobDetailDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.domain.business.settings.PimSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.SyncingDirection;
import com.lorlarix.footprints.core.domain.core.SyncingScheduleType;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;
import com.lorlarix.footprints.core.externaldata.PimInformation;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

/**
 * PIM sync from the started server against an Exchange host that answers (a local socket): the scheduled
 * PimSyncingJob launches the Batch job pimSyncingJob, whose reader finds a user's due row and whose writer syncs that
 * user, and an agent's new appointment is pushed at once. Both stop where the Exchange library's key store
 * (/privkeystore, absent as it stays) is looked up: the step fails and the row stays due; the push is refused. From the
 * connector on (one made directly on the jec stand-in's mailbox), the sync code pushes an appointment and pulls one in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class PimSyncingJobContextTest {

    @Autowired
    private DefaultCalendarPimSyncService _pimSyncService;
    @Autowired
    private DefaultCalendarService _calendarService;
    @Autowired
    private JobSchedulingService _jobSchedulingService;
    @Autowired
    private ScheduledSyncingJobDetailDao _jobDetailDao;
    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private SystemSessionService _systemSessionService;
    /**
     * The helper and the synchronizer are called directly with a hand-made ExchangeSyncManager,
     * which avoids the factory's key-store look-up.
     */
    @Autowired
    private PimSyncingHelper _pimSyncingHelper;
    @Autowired
    private AppointmentSynchronizer _appointmentSynchronizer;
    /**
     * The qualifier selects the bean named dataSource; the raw JDBC query for the Batch step row
     * goes through it.
     */
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @After
    public void endSession() {
        // The scheduled-job test invalidates its own session before running the job, so this only
        // invalidates a session that is still valid.
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void theScheduledSyncReadsADueUserAndStopsAtTheMissingKeyStore() throws Exception {
        // The socket stays open for the whole test so the configured host:port accepts TCP
        // connections; nothing is read from it.
        try (ServerSocket exchange = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ApplicationUser agent = agentSyncingWith(exchange, false);
            // Creating the job needs an admin session, and agentSyncingWith has already ended its
            // own.
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            // Runs in its own transaction so the job configuration is committed before it is read
            // back and run.
            TransactionCallbackUtils.executeInNewTransaction(() -> { _pimSyncService.createPimSyncingJob(); return null; });
            JobConfigurationDetail scheduled = _jobSchedulingService.getJobConfiguration("PimSyncingJob", "PimSyncingJob");
            assertEquals(TriggerType.MINUTELY, scheduled.getTriggerType());
            assertEquals(PimSyncingJob.class.getName(), scheduled.getJobClass());
            final ScheduledSyncingJobDetail due = new ScheduledSyncingJobDetail();
            due.setUserId(agent.getId());
            // The last sync is two hours back (7200000 ms) and the execution date one hour back
            // (3600000 ms), so the row is already due.
            due.setLastSyncDate(new Date(System.currentTimeMillis() - 7200000L));
            due.setExecutionDate(new Date(System.currentTimeMillis() - 3600000L));
            final long dueId = TransactionCallbackUtils.executeInNewTransaction(() -> _jobDetailDao.add(due).getId());
            // The job runs without the admin session, only inside the component context below.
            SystemSessionContext.invalidateSession();
            try {
                // as the scheduler runs it: in the calendar component's session
                assertTrue(_systemSessionService.executeWithComponentContext(SystemComponent.CALENDAR, () -> {
                    // preRun comes before run, in the order the scheduler uses. run still returns
                    // true while the Batch step fails, so the failure is read from the step table.
                    PimSyncingJob job = new PimSyncingJob();
                    job.preRun(null);
                    return job.run(null);
                }));
                // Takes the newest pimSyncingStep row in the tenant's system schema. Ordering by
                // step_execution_id DESC with LIMIT 1 skips rows left by earlier runs.
                Map<String, Object> step = new JdbcTemplate(_dataSource).queryForMap("SELECT status, exit_message FROM "
                        + BootstrapUtils.getTenantId() + "_system.batch_step_execution WHERE step_name = ? ORDER BY step_execution_id DESC LIMIT 1",
                        "pimSyncingStep");
                assertEquals("FAILED", step.get("status"));
                assertRefusedAtKeyStore((String) step.get("exit_message"));
                // The failed step must leave the due row's execution date as it was.
                assertEquals(due.getExecutionDate().getTime(),
                        TransactionCallbackUtils.executeInNewTransaction(() -> _jobDetailDao.findById(dueId).getExecutionDate().getTime()).longValue());
            } finally {
                // The cleanup runs even when an assertion fails. It removes the due row and then
                // the scheduled job, each in its own transaction.
                TransactionCallbackUtils.executeInNewTransaction(() -> { _jobDetailDao.remove(_jobDetailDao.findById(dueId)); return null; });
                TransactionCallbackUtils.executeInNewTransaction(() -> { _pimSyncService.deletePimSyncingJob(); return null; });
            }
            // Confirms that deletePimSyncingJob removed the job configuration.
            assertNull(_jobSchedulingService.getJobConfiguration("PimSyncingJob", "PimSyncingJob"));
        }
    }

    @Test
    public void anAppointmentToPushAtOnceIsRefusedWithoutTheKeyStore() throws Exception {
        try (ServerSocket exchange = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Passing true sets EventsSyncOnCreateUpdate, so createAppointment itself tries to
            // push to Exchange.
            ApplicationUser agent = agentSyncingWith(exchange, true);
            // the administrator books the visit in the agent's calendar: the agent owns it, and his profile pushes it
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            final String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
            final HibNoteItem visit = appointment("Server room visit", "20300108T090000Z");
            try {
                TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, visit, false));
                fail("an appointment was pushed to Exchange without the library's key store");
            } catch (RuntimeException refused) {
                // getStackTrace renders the whole cause chain, so the key-store frame or message
                // is found however deeply the push wrapped it.
                assertRefusedAtKeyStore(ExceptionUtils.getStackTrace(refused));
            }
        }
    }

    @Test
    public void fromTheConnectorOnAnAppointmentGoesToTheMailboxAndAMailboxAppointmentComesIn() throws Exception {
        try (ServerSocket exchange = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Passing false leaves EventsSyncOnCreateUpdate off, so createAppointment stores the
            // item without trying the factory.
            ApplicationUser agent = agentSyncingWith(exchange, false);
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
            HibNoteItem review = appointment("Quarterly review", "20300108T090000Z");
            // The display alarm is created before its trigger is set. A -PT1H trigger means one
            // hour before the start, which the mailbox must show as 60 reminder minutes.
            HibEventStamp.getStamp(review).creatDisplayAlarm();
            HibEventStamp.getStamp(review).setDisplayAlarmTrigger(new Trigger(new Dur("-PT1H")));
            NoteItem stored = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, review, false));
            // the connector the factory would make past the key store, on the agent's mailbox of the jec stand-in
            ExchangeSyncManager mailbox = new ExchangeSyncManager(new EWSConnector("127.0.0.1:" + exchange.getLocalPort(),
                    agent.getLogin() + "@contoso.example"));
            // The agent's saved profile is handed as the sync settings to both the helper and the
            // synchronizer.
            PimUserSystemProfileConfigurationInfo profile = _pimSyncService.getPimUserSystemProfileConfiguration(agent.getId());

            TransactionCallbackUtils.executeInNewTransaction(() -> {
                // Builds the PIM information from the stored item and pushes it through the
                // hand-made connector, inside one transaction.
                _pimSyncingHelper.syncAppoitmentToExchange(_pimSyncService.getPimAppointmentInformation(stored, agent.getId(), true), mailbox, profile);
                return null;
            });
            // The range from epoch 0 to Long.MAX_VALUE covers every mailbox appointment; only the
            // first entry is checked.
            SyncAppointmentList pushed = mailbox.getAppointments(new Date(0), new Date(Long.MAX_VALUE));
            assertEquals("Quarterly review", ((SyncAppointment) pushed.iterator().next()).getSubject());
            assertEquals(60, ((SyncAppointment) pushed.iterator().next()).getReminderMinutesBeforeStart());

            // Created in the mailbox directly, ending 3600000 ms (one hour) after it starts, with
            // no reminder.
            ExchangeAppointment dentist = new ExchangeAppointment();
            dentist.getAppointment().setSubject("Dentist");
            dentist.getAppointment().setStartDate(new Date(1894183200000L));
            dentist.getAppointment().setEndDate(new Date(1894186800000L));
            dentist.getAppointment().setReminderIsSet(false);
            mailbox.createAppointment(dentist);
            // The whole mailbox list is passed in, including the pushed Quarterly review, together
            // with an empty map of known PIM information.
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _appointmentSynchronizer.syncFromExchange(mailbox.getAppointments(new Date(0), new Date(Long.MAX_VALUE)),
                        new HashMap<Object, PimInformation>(), profile);
                return null;
            });
            Set<NoteItem> week = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.find(calendarUid,
                    new DateTime("2030-01-07T00:00:00Z"), new DateTime("2030-01-14T00:00:00Z")));
            // A TreeSet sorts the titles for a stable string comparison and also folds duplicates,
            // so this checks which titles exist, not how many appointments there are.
            Set<String> titles = new TreeSet<String>();
            for (NoteItem appointment : week) {
                titles.add(appointment.getDisplayName());
                if ("Dentist".equals(appointment.getDisplayName())) {
                    // The mailbox appointment had no reminder, so its calendar copy must have no
                    // display alarm trigger.
                    assertNull(HibEventStamp.getStamp(appointment).getDisplayAlarmTrigger());
                }
            }
            assertEquals("[Dentist, Quarterly review]", titles.toString());
        }
    }

    /** Pushed appointments changed since the last sync are all updated in one run, also one changed before one pushed earlier. */
    @Test
    public void appointmentsChangedSinceTheLastSyncAreAllUpdatedInOneRun() throws Exception {
        try (ServerSocket exchange = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ApplicationUser agent = agentSyncingWith(exchange, false);
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
            // the mailbox creates the appointments and notes the updates sent to it
            Set<String> updated = new TreeSet<String>();
            // This anonymous subclass records each subject passed to updateAppointment and returns
            // without calling the connector, so only the updates that are sent get counted.
            ExchangeSyncManager mailbox = new ExchangeSyncManager(new EWSConnector("127.0.0.1:" + exchange.getLocalPort(),
                    agent.getLogin() + "@contoso.example")) {
                @Override
                public SyncAppointment updateAppointment(SyncAppointment appointment) {
                    updated.add(appointment.getSubject());
                    return appointment;
                }
            };
            PimUserSystemProfileConfigurationInfo profile = _pimSyncService.getPimUserSystemProfileConfiguration(agent.getId());
            // LinkedHashMap keeps insertion order, with Retro before Stand-up.
            Map<Object, PimInformation> changed = new LinkedHashMap<Object, PimInformation>();
            for (String title : new String[] {"Retro", "Stand-up"}) {
                HibNoteItem appointment = appointment(title, "20300109T090000Z");
                // Each appointment is created in one transaction and pushed in the next, so the
                // push sees the committed item.
                NoteItem stored = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, appointment, false));
                PimInformation pushed = TransactionCallbackUtils.executeInNewTransaction(() -> {
                    PimInformation information = _pimSyncService.getPimAppointmentInformation(stored, agent.getId(), true);
                    _pimSyncingHelper.syncAppoitmentToExchange(information, mailbox, profile);
                    return information;
                });
                // changed after the last sync: the first one visited (Retro) last
                ((HibNoteItem) ((PimAppointmentInformation) pushed).getNoteItem()).setModifiedDate(new DateTime().plusMinutes("Retro".equals(title) ? 2 : 1));
                // Keyed by the stored item's uid, with the pushed information as the value.
                changed.put(stored.getUid(), pushed);
            }
            // Both items are modified one and two minutes from now, which is after the profile's
            // last sync date. Each must reach updateAppointment in this single call.
            TransactionCallbackUtils.executeInNewTransaction(() -> { _appointmentSynchronizer.syncItemsToExchange(changed, profile, mailbox); return null; });
            // The TreeSet sorts the subjects, so only which updates were sent is checked, not
            // their order.
            assertEquals("[Retro, Stand-up]", updated.toString());
        }
    }

    /** Whenever it runs: a daily sync at the hour that has begun (at its minute 0) is next run tomorrow at that hour. */
    @Test
    public void aDailySyncForAnHourThatHasBegunIsNextRunTomorrow() {
        // The base-36 form of nanoTime gives a fresh login for each run.
        String login = "pim" + Long.toString(System.nanoTime(), 36);
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Pim-pw1"),
                new AgentSystemProfile("Agent " + login, LicenseType.FIXED), new ArrayList<WorkspaceProfile>());
        // Holds the current time until it is moved on below. Its current hour becomes the sync
        // hour: at 14:37, for example, the hour is 1400, whose minute 0 has passed, so the next
        // run is tomorrow at 14:00:00.000.
        Calendar tomorrow = Calendar.getInstance();
        PimUserSystemProfileConfigurationInfo daily = new PimUserSystemProfileConfigurationInfo(agent.getId());
        daily.setSyncingScheduleType(SyncingScheduleType.EVERY_DAY);
        // %02d pads the hour, so 9 becomes 0900.
        daily.setSyncingHour(String.format("%02d00", tomorrow.get(Calendar.HOUR_OF_DAY)));
        TransactionCallbackUtils.executeInNewTransaction(() -> _configurableObjectService.save(daily));
        Date next = _pimSyncService.calculateExecutionDate(agent.getId());
        // The expected value is the same Calendar moved one day on, with minute, second and
        // millisecond set to zero.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTime(), next);
    }

    /** A user's first PIM configuration is saved with a daily sync, whose next run is then planned at its hour. */
    @Test
    public void aFirstDailyConfigurationIsSavedAndItsNextRunPlanned() {
        String login = "pim" + Long.toString(System.nanoTime(), 36);
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Pim-pw1"),
                new AgentSystemProfile("Agent " + login, LicenseType.FIXED), new ArrayList<WorkspaceProfile>());
        PimUserSystemProfileConfigurationInfo daily = new PimUserSystemProfileConfigurationInfo(agent.getId());
        daily.setSyncEnabled(true);
        daily.setEventsSyncEnabled(true);
        daily.setSyncingDirection(SyncingDirection.BOTH_WAYS);
        daily.setEventsCreateSubscriptionId("made-before"); // its subscriptions exist: Exchange is not asked
        daily.setSyncingScheduleType(SyncingScheduleType.EVERY_DAY);
        daily.setSyncingHour("0900");
        // A daily configuration with its subscription id already set is saved; the save must also
        // plan a row in the job detail table.
        TransactionCallbackUtils.executeInNewTransaction(() -> { _pimSyncService.savePimUserConfiguration(daily, agent, null); return null; });
        // Read in its own transaction after the save has committed; findByUserId returns the row
        // planned for the new agent.
        ScheduledSyncingJobDetail planned = TransactionCallbackUtils.executeInNewTransaction(() -> _jobDetailDao.findByUserId(agent.getId()));
        try {
            Calendar next = Calendar.getInstance();
            next.setTime(planned.getExecutionDate());
            // Only the hour and the minute are compared; an execution at 09:00 formats as 0900 on
            // any day.
            assertEquals("0900", String.format("%02d%02d", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)));
        } finally {
            // Removes the planned row even when the assertion fails.
            TransactionCallbackUtils.executeInNewTransaction(() -> { _jobDetailDao.remove(_jobDetailDao.findById(planned.getId())); return null; });
        }
    }

    /**
     * Builds an unsaved event. It uses one fresh uid as the item uid, the iCal uid and the name,
     * and sets syncWithOutlook. The start is parsed from a UTC iCalendar string such as
     * 20300108T090000Z.
     */
    private static HibNoteItem appointment(String title, String start) throws Exception {
        HibNoteItem appointment = new HibNoteItem();
        String uid = "pim-" + Long.toString(System.nanoTime(), 36);
        appointment.setUid(uid);
        appointment.setIcalUid(uid);
        appointment.setName(uid);
        appointment.setDisplayName(title);
        appointment.setSyncWithOutlook(true);
        HibEventStamp event = new HibEventStamp();
        appointment.addStamp(event);
        event.createCalendar();
        net.fortuna.ical4j.model.DateTime begin = new net.fortuna.ical4j.model.DateTime(start);
        event.setStartDate(begin);
        // The end is computed from begin's milliseconds, so it is always exactly 3600000 ms (one
        // hour) after the start.
        event.setEndDate(new net.fortuna.ical4j.model.DateTime(begin.getTime() + 3600000L));
        return appointment;
    }

    /**
     * The first look-up of the key store fails on its absent resource (a NullPointerException in
     * ExchangeSyncManagerFactory.getPrivkeystoreFilePath); the factory it has made by then keeps no key store, so later
     * connectors are refused by the library (the jec stand-in).
     */
    private static void assertRefusedAtKeyStore(String trace) {
        // Passing the trace as the assertion message prints the whole trace when neither text is
        // found.
        assertTrue(trace, trace.contains("ExchangeSyncManagerFactory.getPrivkeystoreFilePath") || trace.contains("connector key store not found: null"));
    }

    /** The system's Exchange settings point at the socket; a new agent whose PIM profile syncs both ways. */
    private ApplicationUser agentSyncingWith(ServerSocket exchange, boolean pushOnSave) {
        // An admin session for changing the system settings; it is ended again before the agent is
        // added.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        PimSystemConfigurationInfo system = _pimSyncService.getPimSystemConfiguration();
        // Reuses the stored configuration when there is one, so only the fields below change;
        // otherwise starts from a new object.
        final PimSystemConfigurationInfo settings = system != null ? system : new PimSystemConfigurationInfo();
        settings.setIsEwsSyncEnabled(true);
        settings.setOffice365Sync(false);
        // The open socket's host:port, so Exchange connections reach that socket.
        settings.setEwsUrl("127.0.0.1:" + exchange.getLocalPort());
        settings.setDomain("CONTOSO");
        settings.setImpersonatedUserName("fpsync");
        settings.setPassword("Sync-pw1");
        settings.setjobFrequency(5);
        TransactionCallbackUtils.executeInNewTransaction(() -> { _pimSyncService.updatePimSystemConfiguration(settings); return null; });
        SystemSessionContext.invalidateSession();

        // The base-36 form of nanoTime gives each call a distinct login, so repeated calls in one
        // run do not clash.
        String login = "pim" + Long.toString(System.nanoTime(), 36);
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Pim-pw1"),
                new AgentSystemProfile("Agent " + login, LicenseType.FIXED), new ArrayList<WorkspaceProfile>());
        final PimUserSystemProfileConfigurationInfo profile = new PimUserSystemProfileConfigurationInfo(agent.getId());
        profile.setSyncEnabled(true);
        profile.setEventsSyncEnabled(true);
        // Decides whether creating or updating an appointment pushes it to Exchange at once.
        profile.setEventsSyncOnCreateUpdate(pushOnSave);
        profile.setSyncingDirection(SyncingDirection.BOTH_WAYS);
        profile.setSyncingScheduleType(SyncingScheduleType.EVERY_HOURS);
        profile.setSyncingFrequency("1");
        // The last sync is set to now; the update test marks its items as modified after this
        // moment.
        profile.setLastSyncDate(new Date());
        profile.setExternalUsername(login);
        // The same address that the tests give EWSConnector as the mailbox.
        profile.setUserPrimaryEmail(login + "@contoso.example");
        TransactionCallbackUtils.executeInNewTransaction(() -> _configurableObjectService.save(profile));
        // Confirms that the new agent already has a personal work schedule before any test uses
        // its calendar.
        assertNotNull(_calendarService.getPersonalWorkScheduleUid(agent.getId()));
        return agent;
    }
}

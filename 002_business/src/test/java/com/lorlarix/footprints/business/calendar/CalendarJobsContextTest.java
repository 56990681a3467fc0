/*
 * Drives the calendar service, the work schedule manager and two scheduled jobs inside the full
 * server context. Each test makes its own users, workspaces and tickets, with names made unique
 * from System.nanoTime, so runs on a database that is not reset do not collide. Tests open a user
 * session through asAdministrator or createUserSession before calling services, and wrap most
 * calls in executeInNewTransaction so each commits separately. The session is invalidated before a
 * job runs, and @After clears any session left. Helpers build agents without PIM sync, a published
 * ticket type with title, created-by and visit date fields, tickets, ticket links and work
 * schedules.
 */
package com.lorlarix.footprints.business.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.calendar.content.CalendarContentHelper;
import com.lorlarix.footprints.business.calendar.schedule.WorkDay;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.calendar.schedule.WorkWeek;
import com.lorlarix.footprints.business.calendar.service.AvailabilityInfo;
import com.lorlarix.footprints.business.calendar.service.PagedQueryResult;
import com.lorlarix.footprints.business.calendar.service.RecurringAppointmentJob;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.notification.NotificationEmailSenderJob;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.FilterType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import net.fortuna.ical4j.model.Recur;

/**
 * The calendar's jobs from the started server, under the administrator's session as the calendar pages call them:
 * provisioning of a new agent and a new workspace, an agent's availability and the time zone of his schedule, appointment
 * and record dates kept in step, an appointment with invitees deleted by its owner.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class CalendarJobsContextTest {

    @Autowired
    private DefaultCalendarService _calendarService;
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    @Autowired
    private UserManagementRoleService _userManagementRoleService;
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private CalendarContentHelper _contentHelper;
    @Autowired
    private DefaultNotificationAdministrationService _notificationAdministrationService;

    @After
    public void endSession() {
        // Some tests invalidate the session part way through, so the guard covers a test that
        // fails before opening a new one.
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void aNewAgentAndANewWorkspaceGetTheirCalendars() {
        ApplicationUser agent = agent();
        asAdministrator();
        // Nothing here creates a calendar: the agent's personal calendar and work schedule must
        // already exist from addUser in agent(), and are only looked up under the admin session.
        CollectionItem personal = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()));
        assertEquals("Personal Calendar", personal.getDisplayName());
        assertNotNull(_calendarService.getPersonalWorkScheduleUid(agent.getId()));

        ItemDefinitionVersion ticket = publishTickets();
        // The workspace calendar is looked up from the published workspace, and its display name
        // must equal the workspace's external name, Workspace followed by the suffix.
        CollectionItem workspace = TransactionCallbackUtils.executeInNewTransaction(
                () -> _calendarService.getWorkspaceCalendar((ContainerDefinitionVersion) ticket.getParentDefinitionVersion()));
        assertEquals(ticket.getParentDefinitionVersion().getExternalName(), workspace.getDisplayName());
    }

    @Test
    public void anAgentIsBusyInHisAppointmentsAndOutsideHisWorkHours() throws Exception {
        ApplicationUser agent = agent();
        asAdministrator();
        String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
        // The appointment runs 10:00 to 11:00 UTC on Monday 7 Jan 2030, inside the 09:00 to 17:00
        // work day.
        NoteItem visit = appointment("Printer visit", "20300107T100000Z", "20300107T110000Z", null);
        TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, visit, false));

        // Asks for the availability of this one agent over the whole of 7 Jan UTC; only one user
        // is requested, so the first element of the set is his.
        Set<AvailabilityInfo> availability = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.findAvailabilityInfo(
                new DateTime("2030-01-07T00:00:00Z"), new DateTime("2030-01-08T00:00:00Z"), Collections.singletonList(agent.getId()), FilterType.ALL_AGENTS));
        AvailabilityInfo info = availability.iterator().next();
        assertEquals(agent.getId(), info.getUserId());
        // The appointment is reported among the appointments, and it does not appear in the
        // not-available periods asserted next, which cover only the hours outside the work day:
        // midnight to 09:00 and 17:00 to midnight.
        assertEquals("Printer visit", info.getAppointments().first().getDisplayName());
        // his personal work schedule is a copy of the built-in work week (9:00-17:00 UTC)
        assertEquals("20300107T000000Z/20300107T090000Z,20300107T170000Z/20300108T000000Z", info.getNotAvailablePeriods().toString());
        // on and between whole hours: Tuesday 9:00, 16:30, 17:00, 18:00 and Saturday 10:00
        String schedule = _calendarService.getPersonalWorkScheduleUid(agent.getId());
        // One Y or N per instant. Tuesday 09:00 and 16:30 are inside 09:00 to 17:00. Tuesday 17:00
        // is already outside, so the end is exclusive. Tuesday 18:00 is after hours, and Saturday
        // 12 Jan is not a work day, giving YYNNN.
        StringBuilder available = new StringBuilder();
        for (String when : new String[] {"2030-01-08T09:00", "2030-01-08T16:30", "2030-01-08T17:00", "2030-01-08T18:00", "2030-01-12T10:00"}) {
            available.append(_workScheduleManager.isAvailable(schedule, new DateTime(when + "Z")) ? 'Y' : 'N');
        }
        assertEquals("YYNNN", available.toString());
    }

    @Test
    public void anAgentsScheduleFollowsTheTimeZoneOfHisProfile() {
        ApplicationUser agent = agent();
        asAdministrator();
        SystemProfile profile = _userManagementService.getSystemProfileByUserId(agent.getId());
        // Stored on the agent's system profile by updateUser; the work schedule's zone is read
        // from the content helper afterwards.
        profile.setLocalTimeZone("Europe/Berlin");
        _userManagementService.updateUser(agent, profile, null);
        // The login change comes after the zone change, so the final check also shows the schedule
        // keeps Europe/Berlin once the login has changed.
        String login = agent.getLogin() + "x";
        _userManagementService.changeUserLogin(agent, login);
        assertEquals(login, _userManagementService.getUserById(agent.getId()).getLogin());
        assertEquals("Europe/Berlin", TransactionCallbackUtils.executeInNewTransaction(
                () -> _contentHelper.getPersonalWorkScheduleByUserId(agent.getId()).getTimeZoneId()));
    }

    @Test
    public void theOwnerDeletesAnAppointmentWithTwoInvitees() throws Exception {
        ApplicationUser owner = agent();
        // Two further fresh agents; a HashSet of their ids because setInvitees takes a Set.
        Set<Long> invitees = new HashSet<Long>(Arrays.asList(agent().getId(), agent().getId()));
        SystemProfile profile = _userManagementService.getSystemProfileByUserId(owner.getId());
        // The owner gets the system admin role and then his own session, so both the create and
        // the delete run as the owner, not as the admin account.
        profile.setRole(_userManagementRoleService.getSystemAdminRole());
        _userManagementService.updateUser(owner, profile, null);
        _systemSessionService.createUserSession(owner);
        String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(owner.getId()).getUid());
        NoteItem meeting = appointment("Team meeting", "20300107T100000Z", "20300107T110000Z", null);
        meeting.setInvitees(invitees);
        TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, meeting, false));
        TransactionCallbackUtils.executeInNewTransaction(() -> { _calendarService.deleteAppointment(calendarUid, meeting.getUid()); return null; });
        // findItemByUid returns null once the item is gone, so the delete removed the appointment
        // even though it had invitees.
        assertNull(TransactionCallbackUtils.executeInNewTransaction(() -> _contentHelper.findItemByUid(meeting.getUid())));
    }

    @Test
    public void anAppointmentAndItsRecordKeepTheSameDate() throws Exception {
        asAdministrator();
        ItemDefinitionVersion ticket = publishTickets();
        // The ticket's visit field starts at 09:00 UTC on 7 Jan 2030, the same start as the
        // appointment linked to it below.
        long ticketId = addTicket(ticket, "Server room visit", new DateTime("2030-01-07T09:00:00Z"));
        String calendarUid = TransactionCallbackUtils.executeInNewTransaction(
                () -> _calendarService.getWorkspaceCalendar((ContainerDefinitionVersion) ticket.getParentDefinitionVersion()).getUid());
        NoteItem visit = appointment("Server room visit", "20300107T090000Z", "20300107T100000Z", null);
        // links ties the appointment to this ticket's visit field as an original link, and getId
        // of the returned appointment gives the id used for the lookup below.
        long visitId = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, visit, links(ticket, ticketId))).getId();
        TicketLink link = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getTicketLinkByItemAndAppointment(visitId, ticket.getId(), ticketId));
        // Both ids are joined as ticketId/appointmentId, so a single assertion checks both ends of
        // the link.
        assertEquals(ticketId + "/" + visitId, link.getTicketId() + "/" + link.getAppointmentId());

        NoteItem moved = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getAppointment(visit.getUid()));
        // The appointment read in a finished transaction is moved to 13:00 to 14:00 on 8 Jan and
        // saved in a new transaction.
        StampUtils.getEventStamp(moved).setStartDate(new net.fortuna.ical4j.model.DateTime("20300108T130000Z"));
        StampUtils.getEventStamp(moved).setEndDate(new net.fortuna.ical4j.model.DateTime("20300108T140000Z"));
        TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.updateAppointment(visit.getUid(), moved, false));
        AggregateDynamicItem record = TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(ticket.getId(), ticketId, new DependencyFilter.Builder().build()));
        // The record follows the appointment: its visit date is now the new start, 13:00 on 8 Jan.
        assertEquals(new DateTime("2030-01-08T13:00:00Z").getMillis(), record.getDateTimeValueByName("visit").getMillis());

        // The other direction: setting the record's visit to 15:00 on 9 Jan moves the
        // appointment's start there. Its end becomes 16:00, keeping the one-hour length.
        record.setDynamicFieldValue("visit", new DateTime("2030-01-09T15:00:00Z"));
        TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(ticket.getId(), record, new DependencyFilter.Builder().build()));
        EventStamp event = TransactionCallbackUtils.executeInNewTransaction(() -> StampUtils.getEventStamp(_calendarService.getAppointment(visit.getUid())));
        assertEquals(new DateTime("2030-01-09T15:00:00Z").getMillis(), event.getStartDate().getTime());
        assertEquals(new DateTime("2030-01-09T16:00:00Z").getMillis(), event.getEndDate().getTime());
    }

    @Test
    public void theRecurringAppointmentJobOpensATicketForTheComingOccurrence() throws Exception {
        asAdministrator();
        ItemDefinitionVersion ticket = publishTickets();
        // Now in UTC, cut to the whole minute, minus a day plus an hour. For example,
        // 2030-01-07T10:23:45.678Z gives 2030-01-06T11:23:00Z, so the first occurrence is past and
        // the next one is an hour away.
        DateTime first = DateTime.now(DateTimeZone.UTC).withSecondOfMinute(0).withMillisOfSecond(0).minusDays(1).plusHours(1);
        long ticketId = addTicket(ticket, "Backup check", first);
        String calendarUid = TransactionCallbackUtils.executeInNewTransaction(
                () -> _calendarService.getWorkspaceCalendar((ContainerDefinitionVersion) ticket.getParentDefinitionVersion()).getUid());
        // A 30-minute daily appointment with five occurrences, starting at that past time.
        NoteItem check = appointment("Backup check", ical(first), ical(first.plusMinutes(30)), new Recur("FREQ=DAILY;COUNT=5"));
        long checkId = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, check, links(ticket, ticketId)).getId());
        // the links the administrator may view, through the search's permission query
        PagedQueryResult<TicketLink> viewable = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.findTicketLinksByAppointment(checkId, 0, 10));
        // The only viewable link is the original one to the first ticket, and the count agrees.
        assertEquals(ticketId, viewable.getResults().get(0).getTicketId().longValue());
        assertEquals(1L, viewable.getCount());
        // Ended so the job runs only in the calendar component's context, not under the
        // administrator's session.
        SystemSessionContext.invalidateSession();

        // as the scheduler runs it: in the calendar component's session
        assertTrue(_systemSessionService.executeWithComponentContext(SystemComponent.CALENDAR, () -> {
            // The job is driven through preRun, run and postRun with null arguments, and postRun
            // sits in finally so it runs even if run throws. run's result, returned through
            // executeWithComponentContext, must be true.
            RecurringAppointmentJob job = new RecurringAppointmentJob();
            job.preRun(null);
            try {
                return job.run(null);
            } finally {
                job.postRun(null);
            }
        }));

        // the new ticket (the workspace's second) is linked to the occurrence, dated as it
        asAdministrator();
        // Expects the job's ticket to take the id right after the original, the first ticket of
        // this fresh workspace.
        long openedId = ticketId + 1;
        assertEquals(1L, _calendarService.countTicketLinksByItem(ticket.getId(), openedId));
        AggregateDynamicItem occurrence = TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(ticket.getId(), openedId, new DependencyFilter.Builder().build()));
        assertEquals("Backup check", occurrence.getDynamicFieldValue("title"));
        // The new ticket's visit is one day after the first occurrence; with the example above,
        // 2030-01-07T11:23:00Z.
        assertEquals(first.plusDays(1).getMillis(), occurrence.getDateTimeValueByName("visit").getMillis());
        // Still one original link on the appointment, so the link the job made to the new ticket
        // is not marked original.
        assertEquals(1, TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.findAllOriginalTicketLinksByAppointment(checkId)).size());
    }

    @Test
    public void anAdministratorGivesAWorkspaceAnEarlyShift() {
        asAdministrator();
        ItemDefinitionVersion ticket = publishTickets();
        // Work schedules are assigned by the workspace definition's id, not by its version.
        long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
        String name = "Early shift " + Long.toString(System.nanoTime(), 36);
        ScheduleCollectionItem created = TransactionCallbackUtils.executeInNewTransaction(
                () -> _calendarService.createSystemWorkSchedule(schedule(name), earlyWeek(), Collections.singletonList(workspaceId)));
        assertEquals(created.getUid(), _workScheduleManager.getWorkScheduleForContainer(workspaceId).getUid());
        // four working hours from Friday noon: two on Friday, two from Monday 6:00
        assertEquals(new DateTime("2030-01-07T08:00:00Z").getMillis(),
                _workScheduleManager.calculateEndDate(created.getUid(), new DateTime("2030-01-04T12:00:00Z"), 4 * 3600000L).getMillis());
        // A second schedule with the same name is refused, even with no containers (null) to
        // assign.
        assertRefused(CalendarServiceErrorCode.WORK_SCHEDULE_NAME_IS_NOT_UNIQUE, () -> _calendarService.createSystemWorkSchedule(schedule(name), earlyWeek(), null));
        // A schedule still assigned to a workspace cannot be removed, so it is reassigned before
        // the delete below.
        assertRefused(CalendarServiceErrorCode.DELETE_WORKSCHEDULE_ASSIGNED_TO_CONTAINERS, () -> { _calendarService.removeWorkSchedule(created.getUid()); return null; });

        // the workspace goes back to the built-in work week; the early shift, now unassigned, is removed after its checks
        TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.assignWorkScheduleToContainer("system-work-schedule", workspaceId));
        // The built-in work week answers to the uid system-work-schedule.
        assertEquals("system-work-schedule", _workScheduleManager.getWorkScheduleForContainer(workspaceId).getUid());
        TransactionCallbackUtils.executeInNewTransaction(() -> { _calendarService.removeWorkSchedule(created.getUid()); return null; });
        // Null from findItemByUid shows the unassigned schedule was removed.
        assertNull(TransactionCallbackUtils.executeInNewTransaction(() -> _contentHelper.findItemByUid(created.getUid())));
    }

    /**
     * Runs the call in its own transaction and expects it to fail. The CalendarServiceException
     * must arrive as the cause of a DataAccessServiceException and carry the given code. Success
     * fails the test with the code in the message, and a cause of another type fails it with a
     * ClassCastException.
     */
    private static void assertRefused(CalendarServiceErrorCode code, TransactionExecutionCallback<Object> call) {
        try {
            TransactionCallbackUtils.executeInNewTransaction(call);
            fail("not refused: " + code);
        } catch (DataAccessServiceException refused) {
            assertEquals(code, ((CalendarServiceException) refused.getCause()).getErrorCode());
        }
    }

    @Test
    public void anAppointmentThatEndsBeforeItStarts() throws Exception {
        ApplicationUser agent = agent();
        asAdministrator();
        String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
        NoteItem backwards = appointment("Backwards", "20300107T110000Z", "20300107T100000Z", null);
        // nothing in the calendar code checks the order of the two: the appointment is kept and listed in its day
        String uid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, backwards, false)).getUid();
        // The agent is new, so his calendar holds only this appointment, and the first item found
        // for the day must be it.
        Set<NoteItem> day = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.find(calendarUid,
                new DateTime("2030-01-07T00:00:00Z"), new DateTime("2030-01-08T00:00:00Z")));
        assertEquals(uid, day.iterator().next().getUid());
    }

    @Test
    public void anAgentIsMailedOfTheAppointmentBookedForHim() throws Exception {
        ApplicationUser agent = agent();
        int port;
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // GreenMail binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        asAdministrator();
        MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
        // Uses the stored messaging settings when there are any, otherwise a new object, and
        // points SMTP at the local GreenMail server.
        messaging = messaging != null ? messaging : new MessagingConfigurationInfo();
        messaging.setSmtpServerName("127.0.0.1");
        messaging.setSmtpServerPort(Long.valueOf(port));
        _notificationAdministrationService.saveConfigurationInfo(messaging);
        NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
        // The current notification flag is kept so the finally block can put it back after forcing
        // it on.
        Boolean enabled = notifications.isNotificationEnabled();
        notifications.setNotificationEnable(Boolean.TRUE);
        _notificationAdministrationService.saveConfigurationInfo(notifications);
        try {
            String calendarUid = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getPersonalCalendarByUserId(agent.getId()).getUid());
            HibNoteItem visit = (HibNoteItem) appointment("Printer visit", "20300107T100000Z", "20300107T110000Z", null);
            // setEmailMe is called on HibNoteItem, hence the cast, and asks for a mail about the
            // new appointment.
            visit.setEmailMe(true);
            TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, visit, false));
            // Ended so the sender job below does not run under the administrator's session.
            SystemSessionContext.invalidateSession();
            NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
            sender.preRun(null);
            sender.run(null);
            sender.postRun(null);
            // Waits up to 10 seconds for one mail to arrive.
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            MimeMessage mail = greenMail.getReceivedMessagesForDomain(agent.getLogin() + "@example.com")[0];
            assertEquals("FootPrints - Calendar Appointment Confirmation", mail.getSubject());
            String body = GreenMailUtil.getBody(mail);
            // The body is passed as the failure message, so a mismatch shows what was sent.
            assertTrue(body, body.contains("Notification of new Appointment") && body.contains("Title: Printer visit"));
        } finally {
            // The session was invalidated above, so the finally block opens an admin session again
            // before saving the restored notification flag, then stops the mail server.
            asAdministrator();
            notifications.setNotificationEnable(enabled);
            _notificationAdministrationService.saveConfigurationInfo(notifications);
            greenMail.stop();
        }
    }

    /**
     * Opens a session for the admin login and switches admin's PIM sync off. Tests call it again
     * to get back an administrator after a session was ended.
     */
    private void asAdministrator() {
        ApplicationUser admin = _userManagementService.getUserByLogin("admin");
        _systemSessionService.createUserSession(admin);
        noPimSync(admin.getId());
    }

    /** A new agent (his calendar comes with him); his PIM profile does not sync. */
    private ApplicationUser agent() {
        // cal plus the base-36 nanoTime suffix keeps the login distinct between runs; the email
        // built from it is what the mail test looks up.
        String login = "cal" + Long.toString(System.nanoTime(), 36);
        AgentSystemProfile profile = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
        profile.setPrimaryEmail(login + "@example.com");
        // Added with a fixed license and no workspace profiles; no session is needed here, as the
        // tests call it before asAdministrator.
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Cal-pw1"), profile, new ArrayList<WorkspaceProfile>());
        noPimSync(agent.getId());
        return agent;
    }

    /** Every appointment change asks its owner's PIM profile whether to push it to Exchange. */
    private void noPimSync(long userId) {
        // Checked first, so a user who already has a PIM profile does not get a second one.
        if (_configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.PIM_USER_SYSTEM_PROFILE_CONFIGURATION,
                PimUserSystemProfileConfigurationInfo.class, userId) == null) {
            PimUserSystemProfileConfigurationInfo profile = new PimUserSystemProfileConfigurationInfo(userId);
            profile.setSyncEnabled(false);
            TransactionCallbackUtils.executeInNewTransaction(() -> _configurableObjectService.save(profile));
        }
    }

    /** A published workspace with tickets: title, created by, and the date of a visit. */
    private ItemDefinitionVersion publishTickets() {
        String unique = Long.toString(System.nanoTime(), 36);
        ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) DefinitionType.CONTAINER.instantiate();
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        name(workspace, "w" + unique, "Workspace " + unique);
        ItemDefinitionVersion ticket = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        ticket.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        name(ticket, "t" + unique, "Ticket");
        // Item number, title and created-by carry their field roles; visit has none and is found
        // by its internal name visit.
        ticket.addFieldDefinitionVersion(field("itemNumber", FieldType.NUMBERFIELD, FieldRole.ITEM_NUMBER));
        ticket.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD, FieldRole.TITLE));
        ticket.addFieldDefinitionVersion(field("createdBy", FieldType.NUMBERFIELD, FieldRole.ATTRIBUTE_CREATED_BY));
        ticket.addFieldDefinitionVersion(field("visit", FieldType.DATETIMEFIELD, null));
        workspace.addItemDefinitionVersion(ticket);
        // The draft is added in one transaction and published by id in the next; the published
        // workspace's only item type is returned.
        long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
        return TransactionCallbackUtils.executeInNewTransaction(
                () -> _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next());
    }

    /**
     * Creates a ticket of the given type. createdBy is the session user's id, so a session must
     * already be open, and the new ticket's id is returned.
     */
    private long addTicket(ItemDefinitionVersion ticket, String title, DateTime visit) {
        AggregateDynamicItem item = new AggregateDynamicItem(ticket.getDefinition().getId());
        item.setDynamicFieldValue("title", title);
        item.setDynamicFieldValue("createdBy", SystemSessionContext.getUser().getId());
        item.setDynamicFieldValue("visit", visit);
        return TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.add(ticket.getId(), item, new DependencyFilter.Builder().build()).getId());
    }

    /** The original link of an appointment to the ticket's visit date. */
    private static Map<String, List<TicketLink>> links(ItemDefinitionVersion ticket, long ticketId) {
        TicketLink link = new TicketLink();
        link.setItemDefinitionId(ticket.getDefinition().getId());
        link.setTicketId(ticketId);
        link.setIsOriginal(true);
        // Scans the type's fields for the one named visit and sets its definition id on the link;
        // if no field has that name, the field id stays unset.
        for (FieldDefinitionVersion field : ticket.findFieldDefinitionVersions()) {
            if ("visit".equals(field.getInternalName())) {
                link.setFieldDefinitionId(field.getDefinition().getId());
            }
        }
        return Collections.singletonMap(DefaultCalendarService.UPDATED_LINKS, Collections.singletonList(link));
    }

    /**
     * Sets the field type and the data type that the type reports, marks the field as
     * non-journaling, and sets a role only when one is given.
     */
    private static FieldDefinitionVersion field(String name, FieldType type, FieldRole role) {
        FieldDefinitionVersion field = (FieldDefinitionVersion) DefinitionType.FIELD.instantiate();
        name(field, name, name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
        field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, false);
        if (role != null) {
            field.updateValue(FieldConfigurationSettings.FIELD_ROLE, role);
        }
        return field;
    }

    /**
     * Same naming as in AppointmentsContextTest: internal and external names, fresh GUIDs for
     * version and definition, and DRAFT status before add and publish.
     */
    private static void name(DefinitionVersion version, String internalName, String externalName) {
        version.setInternalName(internalName);
        version.setExternalName(externalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
    }

    /**
     * A UTC schedule with an 8-hour day and a 5-day week, matching the 06:00 to 14:00, Monday to
     * Friday week from earlyWeek.
     */
    public static ScheduleCollectionItem schedule(String name) {
        HibScheduleCollectionItem schedule = new HibScheduleCollectionItem();
        schedule.setName(name);
        schedule.setDisplayName(name);
        schedule.setTimeZoneId("UTC");
        schedule.setHoursInWorkDay(8L);
        schedule.setDaysInWorkWeek(5L);
        return schedule;
    }

    /** Monday to Friday, 6:00-14:00. */
    public static WorkWeek earlyWeek() {
        WorkWeek week = new WorkWeek();
        // Day numbers 1 to 5, each 06:00 to 14:00; the Friday-to-Monday calculation above shows
        // Friday and Monday as working days.
        for (int day = 1; day <= 5; day++) {
            week.add(new WorkDay(day, new LocalTime(6, 0), new LocalTime(14, 0)));
        }
        return week;
    }

    /**
     * The trailing Z is a literal, so the input must already be in UTC; for example,
     * 2030-01-06T11:23:00Z gives 20300106T112300Z.
     */
    private static String ical(DateTime utc) {
        return utc.toString("yyyyMMdd'T'HHmmss'Z'");
    }

    /**
     * Adds a uid of cal- plus the base-36 nanoTime suffix and builds the appointment with
     * AppointmentsContextTest.appointment.
     */
    private static NoteItem appointment(String title, String start, String end, Recur recur) throws Exception {
        return AppointmentsContextTest.appointment("cal-" + Long.toString(System.nanoTime(), 36), title, start, end, recur);
    }
}

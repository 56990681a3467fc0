/*
 * Drives the analytics service provider against the running server context, with each report call
 * wrapped in its own Spring transaction by inTransaction. Most calls run under an admin user
 * session, which endSession drops after each test. New reports come from report(), which takes the
 * creator from the current session or component context, so one must be active first. The ticket
 * test publishes a workspace, backdates its rows with plain SQL, and reads each report type's data
 * layer through rows(), which turns the layer's XML elements into space-joined column strings. The
 * mailing test keeps the notification switch and the scheduled report URL it changes, and restores
 * both in its finally block.
 */
package com.lorlarix.footprints.business.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleConfigurationSettings.ACTIVATED;
import static com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleConfigurationSettings.CLOSED;
import static com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleConfigurationSettings.RESOLVED;
import static com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleConfigurationSettings.RESPONDED;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.joda.time.DateTime;

import org.w3c.dom.Node;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementService;
import com.lorlarix.footprints.analytics.ReportValidationErrorCode;
import com.lorlarix.footprints.analytics.ReportValidationException;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.User;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.schedule.DefaultReportSchedulerService;
import com.lorlarix.footprints.business.analytics.schedule.ReportSenderJob;
import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.TemplateHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInfo;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInputType;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrenceScheduleType;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskNotification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.standin.ReportEngineStandIn;

/**
 * Reports through the analytics SPI as the report engine's plug-in calls it (in a transaction, under the user's
 * session): the catalogue, saving, finding and deleting a report, a report without a name refused, each report type's
 * data; and scheduled reports delivered by mail: the report sender job asks the report engine (stubs/ReportEngineStandIn,
 * which takes the report's data from the program's AnalyticsDataAccessService) for a PDF and a workbook and mails them
 * through GreenMail.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AnalyticsReportsTest {

    /**
     * Report type id that report() gives every new report unless the caller changes it; the first
     * test also finds its saved report by name under this type.
     */
    private static final long ACTIVITY_TYPE = 31007L;
    /**
     * Report group id that report() gives every new report; the custom and cross item reports set
     * their own.
     */
    private static final long TICKET_MANAGEMENT_GROUP = 31001L;
    /**
     * Report type id that the ticket test reads with a starting and an ending status.
     */
    private static final long TURNAROUND_TYPE = 31014L;

    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private PlatformTransactionManager _transactionManager;
    @Autowired
    private DefaultReportSchedulerService _reportSchedulerService;
    @Autowired
    private DefaultNotificationAdministrationService _notificationAdministrationService;
    @Autowired
    private SystemPreferencesService _systemPreferencesService;
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;
    @Autowired
    private TemplateHelper _templateHelper;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private ReportTemplateHelper _reportTemplateHelper;
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;
    /**
     * The user data source, used for the direct SQL that backdates ticket rows; the qualifier
     * picks it by name among the DataSource beans.
     */
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    /**
     * Runs after each test, whether it passed or failed, so a user session made by one test does
     * not carry into the next; the check skips invalidation when there is no session.
     */
    @After
    public void endSession() {
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void savesFindsAndDeletesAReportAndRefusesOneWithoutAName() {
        AnalyticsReportsManagementService reports = ServiceProvider.getInstance().getReportsManagement();
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // The base-36 nano time suffix makes the name unlikely to repeat across runs on the same
        // database, so the lookup by name and type finds this report and not an older one; for
        // example, 1295 in base 36 is "zz".
        String name = "Weekly activity " + Long.toString(System.nanoTime(), 36);
        // Validation runs in the same transaction as the save, and the returned Report carries the
        // id that every later lookup uses.
        Report saved = inTransaction(() -> {
            Report report = report(name, "PRIVATE");
            reports.validate(report);
            return reports.saveReport(report);
        });
        assertEquals(saved.getId(), inTransaction(() -> reports.getReportByNameAndType(name, ACTIVITY_TYPE).getId()));
        assertEquals("Activity", inTransaction(() -> reports.getReportTypeByName("Activity").getName()));
        assertTrue(inTransaction(() -> reports.getReports().stream().anyMatch(report -> name.equals(report.getName()))));

        // The delete gets its own transaction and commits before the next transaction looks the id
        // up and expects null.
        inTransaction(() -> {
            reports.deleteReport(saved.getId());
            return null;
        });
        assertNull(inTransaction(() -> reports.getReportById(saved.getId())));
        // The blank name is validated outside any transaction; the only accepted outcome is
        // ReportValidationException with EMPTY_NAME, and reaching fail means the name was
        // accepted.
        try {
            reports.validate(report(" ", "PRIVATE"));
            fail("a report without a name was accepted");
        } catch (ReportValidationException ex) {
            assertEquals(ReportValidationErrorCode.EMPTY_NAME, ex.getErrorCode());
        }
    }

    @Test
    public void theReportSenderJobMailsTheReportEnginesPdfAndWorkbook() throws Exception {
        // GreenMail listens for SMTP on a free local port; the server's messaging settings are
        // pointed at this host and port below.
        ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        GreenMail greenMail = new GreenMail(smtp);
        greenMail.start();
        // The report engine renders the data that the program's data access service gives for the report (a shared
        // report: the engine's plug-in reads it in a component session)
        ReportEngineStandIn engine = new ReportEngineStandIn(parameters -> SessionContextExecutionCallbackUtils.executeWithComponentContext(
                SystemComponent.SYSTEM, () -> inTransaction(() -> {
                    // The engine passes the report id as the ReportId parameter; an unknown id
                    // yields null data rather than an exception.
                    Report report = ServiceProvider.getInstance().getReportsManagement().getReportById(Long.valueOf(parameters.get("ReportId")));
                    try {
                        return report == null ? null : ServiceProvider.getInstance().getDataAccess().getData(report, parameters);
                    } catch (Exception ex) {
                        // getData throws checked exceptions, so they are wrapped to leave the
                        // lambda unchecked.
                        throw new IllegalStateException(ex);
                    }
                }))).start();
        // The settings services need a session, and so does report(), which records the creator.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
        // When no messaging configuration is stored yet, a new one is made so the SMTP host and
        // port can still be saved.
        if (messaging == null) {
            messaging = new MessagingConfigurationInfo();
        }
        messaging.setSmtpServerName("127.0.0.1");
        messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
        _notificationAdministrationService.saveConfigurationInfo(messaging);
        NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
        // The previous switch and, below, the previous scheduled report URL are kept so the
        // finally block can put them back.
        Boolean enabled = notifications.isNotificationEnabled();
        notifications.setNotificationEnable(Boolean.TRUE);
        _notificationAdministrationService.saveConfigurationInfo(notifications);
        SystemPreferences preferences = _systemPreferencesService.getAllPreferences();
        String reportUrl = preferences.getScheduledReportUrl();
        // Scheduled reports are rendered by asking this URL, so the job's requests reach the
        // engine started above.
        preferences.setScheduledReportUrl(engine.getUrl());
        _systemPreferencesService.save(preferences);
        try {
            String name = "Mailed activity " + Long.toString(System.nanoTime(), 36);
            Report saved = inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(report(name, "SHARED")));
            // and a Custom Report (its type's name has a space) in Excel
            Report custom = report("Mailed custom " + Long.toString(System.nanoTime(), 36), "SHARED");
            // This type id is the one later checked as "Custom Report" in the engine's requests.
            custom.setReportTypeId(31017L);
            custom.setReportGroupId(31003L);
            Report savedCustom = inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(custom));
            // Both tasks are immediate and not recurring, so a single run of the job sends both.
            _reportSchedulerService.addReportScheduledTask(task(saved, "PDF"));
            _reportSchedulerService.addReportScheduledTask(task(savedCustom, "EXCEL"));
            // The job runs with no user session on this thread.
            SystemSessionContext.invalidateSession();

            // preRun prepares the job before run, and run must report success by returning true.
            ReportSenderJob job = new ReportSenderJob();
            job.preRun(new String[0]);
            assertTrue(job.run(new String[0]));
            // Waits up to 20 seconds for at least two messages, one for each task; fewer fails the
            // test.
            assertTrue(greenMail.waitForIncomingEmail(20000, 2));
            // Part 1 is the attachment; decoding the bytes as ISO-8859-1 maps each byte to one
            // character, so the binary PDF can be searched as text for its header and the report's
            // title with its id.
            String pdf = new String(((Multipart) mail(greenMail, name).getContent()).getBodyPart(1).getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Activity " + saved.getId() + ")"));
            assertTrue(engine.getRequests().stream().anyMatch(request -> String.valueOf(saved.getId()).equals(request.get("ReportId"))));
            BodyPart workbook = ((Multipart) mail(greenMail, custom.getName()).getContent()).getBodyPart(1);
            String xlsx = new String(workbook.getInputStream().readAllBytes(), "ISO-8859-1");
            // A workbook is a ZIP archive, which starts with "PK" and names its entry
            // xl/workbook.xml in plain text.
            assertTrue(workbook.getFileName().endsWith(".xlsx") && xlsx.startsWith("PK") && xlsx.contains("xl/workbook.xml"));
            assertTrue(engine.getRequests().stream().anyMatch(request -> String.valueOf(savedCustom.getId()).equals(request.get("ReportId"))
                    && "Custom Report".equals(request.get("ReportType")) && "NativeExcel".equals(request.get("rdReportFormat"))));
        } finally {
            // The settings services need a session again, since the test invalidated it before
            // running the job.
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            notifications.setNotificationEnable(enabled);
            _notificationAdministrationService.saveConfigurationInfo(notifications);
            preferences.setScheduledReportUrl(reportUrl);
            _systemPreferencesService.save(preferences);
            // The engine and the mail server stop only after the settings that point at them are
            // reset.
            engine.close();
            greenMail.stop();
        }
    }

    /**
     * The report engine asks the manager of each report type for the data of a report on a ticket: the figures of a
     * workspace's tickets (status lifecycles, created and last updated, an assignee, time entries) by each seeded type's
     * SQL chunks. Status changes are not recorded: a ticket reaches its status's stages at its last update.
     */
    @Test
    public void theManagerOfEachReportTypeAnswersTheTicketsFigures() {
        // The three lifecycles carry growing stage sets: Open only activated, Resolved adds
        // responded and resolved, and Closed adds closed, so a ticket counts as resolved under
        // both Resolved and Closed.
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService,
                TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD), field("status", FieldType.TEXTFIELD, FieldRole.STATUS),
                field("priority", FieldType.TEXTFIELD, FieldRole.PRIORITY), field("created_on", FieldType.DATETIMEFIELD, FieldRole.ATTRIBUTE_CREATED_ON),
                field("updated_on", FieldType.DATETIMEFIELD, FieldRole.ATTRIBUTE_UPDATED_ON), TicketWorkspace.lifecycle("Open", ACTIVATED),
                TicketWorkspace.lifecycle("Resolved", ACTIVATED, RESPONDED, RESOLVED),
                TicketWorkspace.lifecycle("Closed", ACTIVATED, RESPONDED, RESOLVED, CLOSED));
        // The items are added under the import component, and the ids follow the titles' order (0
        // Printer, 1 Scanner, 2 Network, 3 Phone), which the SQL below and every expected row rely
        // on.
        long[] ids = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                () -> TicketWorkspace.addItems(_dynamicItemService, ticket, "Printer", "Scanner", "Network", "Phone"));
        ApplicationUser admin = _userManagementService.getUserByLogin("admin");
        // The assignment field's definition id is the key of the assignments map given to track.
        long assignees = ticket.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD).iterator().next().getDefinition().getId();
        // the printer is resolved 6 hours after its creation, the scanner (assigned to the admin) and the phone are open, the network was
        // closed a day after its creation, before this year; time tracked on the printer and the scanner
        track(ticket, ids[0], 120, 10, Collections.emptyMap(), admin);
        // The printer, just above, tracks 120 minutes at 10 with no assignees; the scanner tracks
        // 30 minutes at 20 with one assignment for admin in the assignments field.
        track(ticket, ids[1], 30, 20, Collections.singletonMap(assignees, Collections.singletonList(new Assignment(admin.getId(), null))), admin);
        JdbcTemplate jdbc = new JdbcTemplate(_dataSource);
        // The format fills %s and %1$s with the same base time, so created_on and updated_on are
        // each that base minus their own interval. It runs after track, so these are the times the
        // reports read.
        String update = "UPDATE " + ticket.getSchemaName() + "." + ticket.getName() + " SET status = ?, priority = ?, created_on = %s - ?::interval,"
                + " updated_on = %1$s - ?::interval WHERE id = ?";
        // Against now: the printer is created 10 and updated 4 hours ago, so it is resolved after
        // 6 hours; the scanner is created 8 and updated 7 hours ago; the phone is created and
        // updated 2 hours ago.
        jdbc.batchUpdate(String.format(update, "now() at time zone 'UTC'"), Arrays.asList(
                new Object[] {"Resolved", "High", "10 hours", "4 hours", ids[0]}, new Object[] {"Open", "High", "8 hours", "7 hours", ids[1]},
                new Object[] {"Open", "Low", "2 hours", "2 hours", ids[3]}));
        // Against the start of this year, the network ticket is created 10 days and closed 9 days
        // before it, which puts it 24 hours after creation and in the year before.
        jdbc.update(String.format(update, "date_trunc('year', now() at time zone 'UTC')"), "Closed", "Low", "10 days", "9 days", ids[2]);
        _systemSessionService.createUserSession(admin);
        // The title field's definition id; report columns for a selected field are named "c_"
        // followed by this id.
        String title = String.valueOf(ticket.findFieldDefinitionVersions().stream().filter(field -> "title".equals(field.getInternalName()))
                .findFirst().get().getDefinition().getId());
        // Maps each status's internal name to its definition id, the values the turnaround report
        // takes for its starting and ending status; toMap throws if two statuses share a name.
        Map<String, Long> statuses = ticket.findItemStatusLifecycleDefinitionVersions().stream()
                .collect(Collectors.toMap(status -> status.getInternalName(), status -> status.getDefinition().getId()));
        Report activity = report("Activity of " + ticket.getExternalName(), "PRIVATE");
        activity.setWorkspaceItemId(ticket.getDefinition().getId());
        // This layer answers with single-quoted attributes, so it is matched whole here rather
        // than through rows, which reads only double-quoted ones.
        assertTrue(data(activity, "dlAssignmentFields").matches("<rdData><Element FieldId='\\d+' FieldName='assignees' /></rdData>"));

        // Activity: by year, tickets created, created so far and unresolved at the year's end (0001, 0006, 0013); by hour, created so far
        assertEquals(Arrays.asList("0001 1", "0001 3", "0006 1", "0006 4", "0013 0", "0013 2"), rows(ticket, ACTIVITY_TYPE, "metric_id item_count",
                "inpTimeGranularity", "YEAR").stream().filter(row -> row.matches("00(01|06|13) .*")).collect(Collectors.toList()));
        // Only the first five rows are compared; subList throws if fewer come back.
        assertEquals(Arrays.asList("0001 1", "0001 2", "0001 3", "0001 4", "0002 1"),
                rows(ticket, ACTIVITY_TYPE, "metric_id cum_item_count").subList(0, 5));
        // Average Age of the unresolved tickets by assignee; Ticket Lifecycle Statistics this year against the year before
        assertEquals(Arrays.asList("0 - 4 Unassigned 1 2.0", "&gt; 4 admin 1 8.0"), rows(ticket, 31008L, "bucket_label assignee item_count average_age",
                "inpMeasurementType", "CLOCK_HOURS", "inpMeasureTimeIn", "HOURS", "inpTimeBoundaries", "4"));
        // In the age rows above, the phone, open for 2 hours and unassigned, falls in 0 - 4, and
        // the scanner, open for 8 hours and assigned to admin, falls beyond 4. Here, three tickets
        // are created this year against the network ticket the year before, and two are unresolved
        // (scanner and phone) against none, since the network ticket was closed.
        assertEquals(Arrays.asList("CREATED active 3", "CREATED comparison 1", "UNRESOLVED active 2", "UNRESOLVED comparison 0"), rows(ticket, 31009L,
                "metric_name period item_count", "inpMetric", "CREATED,UNRESOLVED", "inpQualifier", "THIS", "inpTimePeriod", "YEAR", "inpActivityType",
                "ALL", "inpComparisonPeriodLength", "FULL"));
        // the comparison period length is optional: without it the full periods are compared
        assertEquals(Arrays.asList("CREATED active 3", "CREATED comparison 1", "UNRESOLVED active 2", "UNRESOLVED comparison 0"), rows(ticket, 31009L,
                "metric_name period item_count", "inpMetric", "CREATED,UNRESOLVED", "inpQualifier", "THIS", "inpTimePeriod", "YEAR", "inpActivityType",
                "ALL"));
        // Resolution Response Rate (created to resolved, in hours); State 1 (created) vs. State 2 (resolved) by priority and status
        assertEquals(Arrays.asList("First Contact 0", "0 - 8 1", "&gt; 8 1", "Unresolved 2"), rows(ticket, 31010L, "bucket_label item_count",
                "inpTicketLifecycleEventFrom", "1", "inpTicketLifecycleEventTo", "4", "inpTimeBoundaries", "0,8", "inpMeasurementType", "CLOCK_HOURS",
                "inpMeasureTimeIn", "HOURS"));
        // In the response rows above, the printer's 6 hours falls in 0 - 8 and the network's 24 in
        // > 8, with the scanner and the phone unresolved. Here each priority and status pair holds
        // one ticket, and only the resolved and closed ones reach the second state.
        assertEquals(Arrays.asList("High Open 1 0", "High Resolved 1 1", "Low Closed 1 1", "Low Open 1 0"), rows(ticket, 31011L,
                "priority custom_field state_one_count state_two_count", "inpStateOne", "1", "inpStateTwo", "4", "inpCustomField",
                String.valueOf(ticket.findFieldByFieldRole(FieldRole.STATUS).getDefinition().getId())));
        // State Transition Statistics (creation to resolution); Turn-around Time by Status (since the last update) and between statuses
        assertEquals(Arrays.asList("High 1 6.0", "Low 1 24.0"), rows(ticket, 31012L, "priority item_count average_hours", "inpFromEvent", "CREATION",
                "inpToEvent", "RESOLUTION", "inpMeasurementType", "CLOCK_HOURS"));
        // Above, creation to resolution is 6 hours for the High printer and 24 for the Low
        // network. Here, hours since the last update average (7 + 2) / 2 = 4.5 for the open
        // scanner and phone, and 4 for the resolved printer; subList(1, 3) leaves out the first
        // row.
        assertEquals(Arrays.asList("Open 2 4.5", "Resolved 1 4.0"), rows(ticket, 31013L, "status item_count average_hours", "inpMeasurementType",
                "CLOCK_HOURS").subList(1, 3));
        // No move from Open to Resolved is ever recorded, so the count is 0 even though the
        // printer is Resolved.
        assertEquals(Arrays.asList("Open Resolved 0"), rows(ticket, TURNAROUND_TYPE, "from_status to_status item_count", "inpMeasurementType",
                "CLOCK_HOURS", "inpStartingStatus", String.valueOf(statuses.get("Open")), "inpEndingStatus", String.valueOf(statuses.get("Resolved"))));
        // Watchlist; Custom Report, Cross Item and Time Tracking with the title, a time and the time tracked (hours, billing)
        assertEquals(Arrays.asList("Waiting 2"), rows(ticket, 31015L, "item_name item_count", "inpMetric", "UNRESOLVED", "inpWatchListItemName1",
                "Waiting"));
        // Printer: 6.0 hours to resolution and 2.0 tracked. Scanner: only 0.5 tracked. Network:
        // 24.0 to closure and nothing tracked. Phone: neither. rows() shows each gap as "-".
        assertEquals(Arrays.asList("Printer 6.0 2.0", "Scanner - 0.5", "Network 24.0 -", "Phone - -"), rows(ticket, 31017L, "c_" + title
                + " created_to_resolved total_lifetime_time", "inpSelectedFieldCodesList", title + ",created_to_resolved,total_lifetime_time"));
        // Rows are sorted before the comparison, so the order the layer returns does not matter.
        assertEquals(Arrays.asList("Network", "Phone", "Printer", "Scanner"), rows(ticket, 31018L, "c_" + title, "inpWorkspaceItems",
                String.valueOf(ticket.getDefinition().getId()), "inpSelectedFieldCodesList", title).stream().sorted().collect(Collectors.toList()));
        // a selected workspace item that no longer exists is skipped: the saved report still lists the ticket's items
        Report crossItems = report("Cross items " + Long.toString(System.nanoTime(), 36), "PRIVATE");
        crossItems.setReportTypeId(31018L);
        crossItems.setReportGroupId(31003L);
        // The unknown id 999999999 comes first and the ticket's id second; the unknown one is
        // skipped and the ticket's four items still come back.
        crossItems.getReportParameters().put("inpWorkspaceItems", "999999999," + ticket.getDefinition().getId());
        crossItems.getReportParameters().put("inpSelectedFieldCodesList", title);
        Report savedCrossItems = inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(crossItems));
        // Splitting on "<Element " gives one more piece than there are elements, so 5 pieces mean
        // 4 rows.
        assertEquals(4, data(savedCrossItems, "dlReport").split("<Element ").length - 1);
        // Billing is hours times rate: 2.0 × 10 = 20.0 for the printer and 0.5 × 20 = 10.0 for the
        // scanner, which has 30 minutes, so 0.5 hours.
        assertEquals(Arrays.asList("Printer 20.0", "Scanner 10.0"), rows(ticket, 31019L, "c_" + title + " total_lifetime_billing",
                "inpSelectedFieldCodesList", title + ",total_lifetime_billing"));
    }

    /** Tracks the minutes at the rate an hour on a ticket, with the assignments, as the ticket's update saves them. */
    private void track(ItemDefinitionVersion ticket, long id, long minutes, long rate, Map<Long, List<Assignment>> assignments, ApplicationUser user) {
        // The read and the update each run in a new transaction under the import component, so the
        // update is committed before the caller's SQL backdates the row.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            // The item is loaded by the workspace version id and the item id.
            AggregateDynamicItem item = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(ticket.getId(), id,
                    DynamicItemDependencies.COPY.getFilter()));
            // A fixed start time; the entry ends the given minutes later and records the same
            // minutes as its duration, so 120 minutes ends two hours after the start.
            DateTime start = new DateTime(2026, 12, 1, 9, 0);
            item.setTimeTrackingInfo(new TimeTrackingInfo(new ArrayList<Long>(), new ArrayList<>(Collections.singletonList(new TimeEntry.Builder(
                    TimeTrackingInputType.MANUAL_DURATION, user, start, start.plusMinutes((int) minutes), "work", id, ticket.getDefinition(),
                    BigDecimal.valueOf(rate), "standard").duration(minutes).build()))));
            // An empty map sets no assignees; a map keyed by the assignment field's id sets that
            // field's assignments.
            item.setAssignmentsMap(assignments);
            // The update uses a dependency filter built with its defaults, and its result is
            // returned through the component context call.
            return TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(ticket.getId(), item,
                    new DependencyFilter.Builder().build()));
        });
    }

    /** The given columns of each row of a report of the type on the ticket with the parameters (decimals to one place, "-" for none). */
    private List<String> rows(ItemDefinitionVersion ticket, long type, String columns, String... parameters) {
        // Each call builds a new private report on the ticket's workspace that is never saved, so
        // its name need not be unique.
        Report report = report("Report of " + ticket.getExternalName(), "PRIVATE");
        report.setReportTypeId(type);
        report.setWorkspaceItemId(ticket.getDefinition().getId());
        // Parameters come as name and value pairs; an odd count makes parameters[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            report.getReportParameters().put(parameters[i], parameters[i + 1]);
        }
        List<String> rows = new ArrayList<>();
        // Each self-closing Element in the report's data layer is one row, and its attributes are
        // read as name="value" pairs.
        Matcher element = Pattern.compile("<Element ([^>]*)/>").matcher(data(report, "dlReport"));
        while (element.find()) {
            Map<String, String> values = new HashMap<>();
            for (Matcher value = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(element.group(1)); value.find();) {
                String text = value.group(2);
                // Decimal texts are rounded to one place by String.format, so "4.5000" becomes
                // "4.5" and "8.333" becomes "8.3"; whole numbers and other text stay as sent.
                values.put(value.group(1), text.matches("-?\\d+\\.\\d+") ? String.format("%.1f", Double.valueOf(text)) : text);
            }
            // Columns are joined in the requested order, with "-" for an absent attribute; for
            // example, columns "priority item_count average_hours" on an element without
            // average_hours give "High 1 -".
            rows.add(Arrays.stream(columns.split(" ")).map(column -> values.getOrDefault(column, "-")).collect(Collectors.joining(" ")));
        }
        return rows;
    }

    /**
     * The field gets a role in its settings, so the reports find status, priority and the created
     * and updated times by role rather than by name.
     */
    private static FieldDefinitionVersion field(String name, FieldType type, FieldRole role) {
        FieldDefinitionVersion field = TicketWorkspace.field(name, type);
        field.updateValue(FieldConfigurationSettings.FIELD_ROLE, role);
        return field;
    }

    /** The services the report engine's plug-in reads its context from: the user and the role's report permissions, clock, saved searches. */
    @Test
    public void theReportEngineReadsItsContextFromTheServer() {
        // The provider's user preferences read the current user from this session.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ServiceProvider provider = ServiceProvider.getInstance();
        User user = inTransaction(() -> provider.getUserPreferences().getCurrentUser());
        assertEquals("admin false", user.getLogin() + " " + provider.getUserPreferences().isImpersonateSession());
        // no report group or type denied to the role, shared reports open
        assertEquals("|TRUE|", inTransaction(() -> provider.getUserPreferences().getRolePermissions(user.getId())));
        // the server's clock (the database's)
        assertTrue(Math.abs(provider.getSystemConfiguration().getCurrentTime().getTime() - _systemTimeService.getTimeMillis()) < 60000);
        // Above, the provider's time and the server's time must differ by less than a minute
        // (60000 ms); here only a non-null list of saved searches is required.
        assertTrue(inTransaction(() -> provider.getSystemConfiguration().getSavedSearches()) != null);
    }

    /**
     * Reads one data layer of a report, saved or not, by passing the layer's id as DataLayerId
     * inside a transaction; checked exceptions come out as IllegalStateException.
     */
    private String data(Report report, String dataLayer) {
        return inTransaction(() -> {
            try {
                return ServiceProvider.getInstance().getDataAccess().getData(report, Collections.singletonMap("DataLayerId", dataLayer));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /**
     * A workspace's template carries the reports of its items (by report type and group name), and the reports are made
     * again from it under a free name, as a workspace made from the template gets them.
     */
    @Test
    public void aWorkspaceTemplateCarriesTheReportsOfItsItems() {
        // Published with no extra fields, since only the workspace's report matters here.
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        String name = "Workspace activity " + Long.toString(System.nanoTime(), 36);
        Report report = report(name, "PRIVATE");
        // The report is tied to the workspace through inpWorkspaceItem, the value the template
        // must carry back.
        report.getReportParameters().put("inpWorkspaceItem", String.valueOf(ticket.getDefinition().getId()));
        inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(report));

        // the reports part of the workspace's template (TemplateHelper.buildContainerTemplate), read back as a template is read
        Node reports = TransactionCallbackUtils.executeInNewTransaction(() -> _reportTemplateHelper.buildReportTemplateForContainer(
                _containerDefinitionService.getItemDefinitionVersionById(ticket.getId()).getContainerDefinitionVersion(), new HashMap<>()));
        // The template is read back from the owner document of the reports node, and the result is
        // copied into a list for the next steps.
        List<ReportDO> carried = new ArrayList<>(inTransaction(() -> _templateHelper.extractReportsFromTemplate(reports.getOwnerDocument())));
        // Only the first carried report is checked, so it must be this one, the workspace's only
        // report.
        assertEquals(name + " " + ACTIVITY_TYPE + " " + ticket.getDefinition().getId(), carried.get(0).getName() + " " + carried.get(0).getReportType()
                + " " + carried.get(0).getReportConfigurationMap().get("inpWorkspaceItem"));
        // The original report is still saved and the other inputs are empty, so the rebuilt report
        // gets the next free name: the original name plus " (2)".
        List<ReportDO> made = inTransaction(() -> _reportTemplateHelper.buildReports(new HashMap<>(), Collections.emptyList(), carried));
        assertEquals(name + " (2)", made.get(0).getName());
    }

    /**
     * Builds an unsaved report with the default type and group; the creator comes from the current
     * session or component context, so one must be active.
     */
    private Report report(String name, String visibility) {
        Report report = new Report();
        report.setName(name);
        report.setReportTypeId(ACTIVITY_TYPE);
        report.setReportGroupId(TICKET_MANAGEMENT_GROUP);
        report.setCreatedBy(SystemSessionContext.getUserIdOrComponentId());
        Map<String, String> parameters = new HashMap<>();
        // inpVisibility is PRIVATE or SHARED; the map is a mutable HashMap so callers can add
        // their own parameters.
        parameters.put("inpVisibility", visibility);
        report.setReportParameters(parameters);
        return report;
    }

    /**
     * Runs the supplier in a transaction from the test's manager: Spring commits when it returns
     * and rolls back on an unchecked exception, which then reaches the caller; a call made inside
     * an open transaction joins it by default.
     */
    private <T> T inTransaction(java.util.function.Supplier<T> work) {
        return new TransactionTemplate(_transactionManager).execute(status -> work.get());
    }

    /** A report's immediate delivery to a manager in the format. */
    private static ReportScheduledTask task(Report report, String format) {
        // The task and the report share the name, which mail() then looks for as the subject.
        ReportScheduledTask task = new ReportScheduledTask();
        task.setName(report.getName());
        task.setTaskType(ScheduledTaskType.REPORT_SCHEDULE);
        task.setScheduleType(RecurrenceScheduleType.IMMEDIATELY);
        task.setIsRecurring(false);
        // The report must already be saved, since the task refers to it only by this id.
        task.setReportId(report.getId());
        task.setReportFormat(format);
        // Mail goes out even when the report has no rows.
        task.setDoNotEmailEmptyReport(false);
        ScheduledTaskNotification recipient = new ScheduledTaskNotification();
        recipient.setEmailAddress("manager@example.com");
        // The recipient points back to its task as well as sitting in the task's set.
        recipient.setScheduledTask(task);
        task.setTaskNotifications(Collections.singleton(recipient));
        return task;
    }

    /** The mail of the subject (the sender job also runs the reports that earlier runs left due). */
    private static MimeMessage mail(GreenMail greenMail, String subject) throws InterruptedException {
        MimeMessage mail = null;
        // Polls up to 40 times, sleeping 500 ms after each miss, about 20 seconds in all, and
        // returns null if no subject matches.
        for (int attempt = 0; mail == null && attempt < 40; attempt++) {
            mail = Arrays.stream(greenMail.getReceivedMessages()).filter(message -> subject(message).equals(subject)).findFirst().orElse(null);
            // After a hit the sleep is zero, and the loop condition then ends the loop.
            Thread.sleep(mail == null ? 500 : 0);
        }
        return mail;
    }

    /**
     * Wraps the checked MessagingException so subject() can be used inside a stream filter.
     */
    private static String subject(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (MessagingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Binding port 0 lets the system pick an unused port, and the socket is closed on return so
     * GreenMail can bind that port.
     */
    private static int freePort() throws java.io.IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

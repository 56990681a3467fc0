package com.lorlarix.footprints.business.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Node;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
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
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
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
 * session): the catalogue, saving, finding and deleting a report, a report without a name refused; and scheduled reports
 * delivered by mail: the report sender job asks the report engine (stubs/ReportEngineStandIn, which takes the report's
 * data from the program's AnalyticsDataAccessService) for a PDF and a workbook and mails them through GreenMail.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AnalyticsReportsTest {

    private static final long ACTIVITY_TYPE = 31007L;
    private static final long TICKET_MANAGEMENT_GROUP = 31001L;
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
        String name = "Weekly activity " + Long.toString(System.nanoTime(), 36);
        Report saved = inTransaction(() -> {
            Report report = report(name, "PRIVATE");
            reports.validate(report);
            return reports.saveReport(report);
        });
        assertEquals(saved.getId(), inTransaction(() -> reports.getReportByNameAndType(name, ACTIVITY_TYPE).getId()));
        assertEquals("Activity", inTransaction(() -> reports.getReportTypeByName("Activity").getName()));
        assertTrue(inTransaction(() -> reports.getReports().stream().anyMatch(report -> name.equals(report.getName()))));

        inTransaction(() -> {
            reports.deleteReport(saved.getId());
            return null;
        });
        assertNull(inTransaction(() -> reports.getReportById(saved.getId())));
        try {
            reports.validate(report(" ", "PRIVATE"));
            fail("a report without a name was accepted");
        } catch (ReportValidationException ex) {
            assertEquals(ReportValidationErrorCode.EMPTY_NAME, ex.getErrorCode());
        }
    }

    @Test
    public void theReportSenderJobMailsTheReportEnginesPdfAndWorkbook() throws Exception {
        ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        GreenMail greenMail = new GreenMail(smtp);
        greenMail.start();
        // The report engine renders the data that the program's data access service gives for the report (a shared
        // report: the engine's plug-in reads it in a component session)
        ReportEngineStandIn engine = new ReportEngineStandIn(parameters -> SessionContextExecutionCallbackUtils.executeWithComponentContext(
                SystemComponent.SYSTEM, () -> inTransaction(() -> {
                    Report report = ServiceProvider.getInstance().getReportsManagement().getReportById(Long.valueOf(parameters.get("ReportId")));
                    try {
                        return report == null ? null : ServiceProvider.getInstance().getDataAccess().getData(report, parameters);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex);
                    }
                }))).start();
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
        if (messaging == null) {
            messaging = new MessagingConfigurationInfo();
        }
        messaging.setSmtpServerName("127.0.0.1");
        messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
        _notificationAdministrationService.saveConfigurationInfo(messaging);
        NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
        Boolean enabled = notifications.isNotificationEnabled();
        notifications.setNotificationEnable(Boolean.TRUE);
        _notificationAdministrationService.saveConfigurationInfo(notifications);
        SystemPreferences preferences = _systemPreferencesService.getAllPreferences();
        String reportUrl = preferences.getScheduledReportUrl();
        preferences.setScheduledReportUrl(engine.getUrl());
        _systemPreferencesService.save(preferences);
        try {
            String name = "Mailed activity " + Long.toString(System.nanoTime(), 36);
            Report saved = inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(report(name, "SHARED")));
            // and a Custom Report (its type's name has a space) in Excel
            Report custom = report("Mailed custom " + Long.toString(System.nanoTime(), 36), "SHARED");
            custom.setReportTypeId(31017L);
            custom.setReportGroupId(31003L);
            Report savedCustom = inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(custom));
            _reportSchedulerService.addReportScheduledTask(task(saved, "PDF"));
            _reportSchedulerService.addReportScheduledTask(task(savedCustom, "EXCEL"));
            SystemSessionContext.invalidateSession();

            ReportSenderJob job = new ReportSenderJob();
            job.preRun(new String[0]);
            assertTrue(job.run(new String[0]));
            assertTrue(greenMail.waitForIncomingEmail(20000, 2));
            String pdf = new String(((Multipart) mail(greenMail, name).getContent()).getBodyPart(1).getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Activity " + saved.getId() + ")"));
            assertTrue(engine.getRequests().stream().anyMatch(request -> String.valueOf(saved.getId()).equals(request.get("ReportId"))));
            BodyPart workbook = ((Multipart) mail(greenMail, custom.getName()).getContent()).getBodyPart(1);
            String xlsx = new String(workbook.getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(workbook.getFileName().endsWith(".xlsx") && xlsx.startsWith("PK") && xlsx.contains("xl/workbook.xml"));
            assertTrue(engine.getRequests().stream().anyMatch(request -> String.valueOf(savedCustom.getId()).equals(request.get("ReportId"))
                    && "Custom Report".equals(request.get("ReportType")) && "NativeExcel".equals(request.get("rdReportFormat"))));
        } finally {
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            notifications.setNotificationEnable(enabled);
            _notificationAdministrationService.saveConfigurationInfo(notifications);
            preferences.setScheduledReportUrl(reportUrl);
            _systemPreferencesService.save(preferences);
            engine.close();
            greenMail.stop();
        }
    }

    /** The report engine asks the manager of each report type for the data layers of a report on a ticket. */
    @Test
    public void theManagerOfEachReportTypeGivesItsData() {
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService,
                TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD));
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        Report activity = report("Activity of " + ticket.getExternalName(), "PRIVATE");
        activity.setWorkspaceItemId(ticket.getDefinition().getId());
        assertTrue(data(activity, "dlAssignmentFields").matches("<rdData><Element FieldId='\\d+' FieldName='assignees' /></rdData>"));
        // without the period and the other parameters of the report there is no query to run
        assertEquals("<rdData/>", data(activity, "dlActivity"));
        Report turnaround = report("Turnaround of " + ticket.getExternalName(), "PRIVATE");
        turnaround.setReportTypeId(TURNAROUND_TYPE);
        turnaround.setWorkspaceItemId(ticket.getDefinition().getId());
        assertEquals("<rdData></rdData>", data(turnaround, "dlStatuses"));
    }

    /** The services the report engine's plug-in reads its context from: the user and the role's report permissions, clock, saved searches. */
    @Test
    public void theReportEngineReadsItsContextFromTheServer() {
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ServiceProvider provider = ServiceProvider.getInstance();
        User user = inTransaction(() -> provider.getUserPreferences().getCurrentUser());
        assertEquals("admin false", user.getLogin() + " " + provider.getUserPreferences().isImpersonateSession());
        // no report group or type denied to the role, shared reports open
        assertEquals("|TRUE|", inTransaction(() -> provider.getUserPreferences().getRolePermissions(user.getId())));
        // the server's clock (the database's)
        assertTrue(Math.abs(provider.getSystemConfiguration().getCurrentTime().getTime() - _systemTimeService.getTimeMillis()) < 60000);
        assertTrue(inTransaction(() -> provider.getSystemConfiguration().getSavedSearches()) != null);
    }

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
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        String name = "Workspace activity " + Long.toString(System.nanoTime(), 36);
        Report report = report(name, "PRIVATE");
        report.getReportParameters().put("inpWorkspaceItem", String.valueOf(ticket.getDefinition().getId()));
        inTransaction(() -> ServiceProvider.getInstance().getReportsManagement().saveReport(report));

        // the reports part of the workspace's template (TemplateHelper.buildContainerTemplate), read back as a template is read
        Node reports = TransactionCallbackUtils.executeInNewTransaction(() -> _reportTemplateHelper.buildReportTemplateForContainer(
                _containerDefinitionService.getItemDefinitionVersionById(ticket.getId()).getContainerDefinitionVersion(), new HashMap<>()));
        List<ReportDO> carried = new ArrayList<>(inTransaction(() -> _templateHelper.extractReportsFromTemplate(reports.getOwnerDocument())));
        assertEquals(name + " " + ACTIVITY_TYPE + " " + ticket.getDefinition().getId(), carried.get(0).getName() + " " + carried.get(0).getReportType()
                + " " + carried.get(0).getReportConfigurationMap().get("inpWorkspaceItem"));
        List<ReportDO> made = inTransaction(() -> _reportTemplateHelper.buildReports(new HashMap<>(), Collections.emptyList(), carried));
        assertEquals(name + " (2)", made.get(0).getName());
    }

    private Report report(String name, String visibility) {
        Report report = new Report();
        report.setName(name);
        report.setReportTypeId(ACTIVITY_TYPE);
        report.setReportGroupId(TICKET_MANAGEMENT_GROUP);
        report.setCreatedBy(SystemSessionContext.getUserIdOrComponentId());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("inpVisibility", visibility);
        report.setReportParameters(parameters);
        return report;
    }

    private <T> T inTransaction(java.util.function.Supplier<T> work) {
        return new TransactionTemplate(_transactionManager).execute(status -> work.get());
    }

    /** A report's immediate delivery to a manager in the format. */
    private static ReportScheduledTask task(Report report, String format) {
        ReportScheduledTask task = new ReportScheduledTask();
        task.setName(report.getName());
        task.setTaskType(ScheduledTaskType.REPORT_SCHEDULE);
        task.setScheduleType(RecurrenceScheduleType.IMMEDIATELY);
        task.setIsRecurring(false);
        task.setReportId(report.getId());
        task.setReportFormat(format);
        task.setDoNotEmailEmptyReport(false);
        ScheduledTaskNotification recipient = new ScheduledTaskNotification();
        recipient.setEmailAddress("manager@example.com");
        recipient.setScheduledTask(task);
        task.setTaskNotifications(Collections.singleton(recipient));
        return task;
    }

    /** The mail of the subject (the sender job also runs the reports that earlier runs left due). */
    private static MimeMessage mail(GreenMail greenMail, String subject) throws InterruptedException {
        MimeMessage mail = null;
        for (int attempt = 0; mail == null && attempt < 40; attempt++) {
            mail = Arrays.stream(greenMail.getReceivedMessages()).filter(message -> subject(message).equals(subject)).findFirst().orElse(null);
            Thread.sleep(mail == null ? 500 : 0);
        }
        return mail;
    }

    private static String subject(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (MessagingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static int freePort() throws java.io.IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

package com.lorlarix.footprints.business.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.history.HistoryEventType;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.business.notification.template.DefaultNotificationTemplateService;
import com.lorlarix.footprints.business.notification.template.Keyword;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.business.notification.NotificationType;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.messaging.ProtocolType;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Notification e-mails from the started server through GreenMail: a notification that the SMTP server refuses is kept
 * for a retry (one retry used, due again after the settings' interval) and delivered once the server is there; a mass
 * e-mail saved by the administrator is delivered to each recipient by the mass e-mail sender job; an item's
 * notification is made from a workspace's template, its keywords replaced by the item's values.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class NotificationJobsTest {

	@Autowired
	private DefaultNotificationAdministrationService _notificationAdministrationService;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private DefaultNotificationTemplateService _notificationTemplateService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Created anew before each test and stopped after it, but not started until a test calls
	 * start.
	 */
	private GreenMail _greenMail;

	/**
	 * The system notification flag as found before the test, put back after it.
	 */
	private Boolean _notificationsEnabled;

	@Before
	public void enableNotifications() throws IOException {
		_greenMail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		asAdministrator();
		// The previous flag is kept before notifications are switched on, so restoreNotifications
		// can put back whatever it was.
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		_notificationsEnabled = notifications.isNotificationEnabled();
		notifications.setNotificationEnable(Boolean.TRUE);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		// With no messaging settings stored yet, a new object is filled in and saved.
		if (messaging == null) {
			messaging = new MessagingConfigurationInfo();
		}
		messaging.setSmtpServerName("127.0.0.1");
		// The port is read back from GreenMail's setup, which is the one freePort gave, and stored
		// as a Long.
		messaging.setSmtpServerPort(Long.valueOf(_greenMail.getSmtp().getServerSetup().getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		// The session is ended so each test begins without one; a test opens it itself when a call
		// needs the administrator.
		SystemSessionContext.invalidateSession();
	}

	@After
	public void restoreNotifications() {
		// Only the notification flag is put back; the SMTP host and port stay as
		// enableNotifications set them.
		asAdministrator();
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		notifications.setNotificationEnable(_notificationsEnabled);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		SystemSessionContext.invalidateSession();
		_greenMail.stop();
	}

	@Test
	public void aRefusedNotificationIsRetriedUntilDelivered() throws Exception {
		String subject = "Outage " + Long.toString(System.nanoTime(), 36);
		_notificationService.sendNotification(subject, "The network is down.", "<p>The network is down.</p>",
				Arrays.asList("dave@example.com"), null, null, true, NotificationServiceWrapper.EmailImportance.HIGH, null);
		// no SMTP server yet: the sender keeps the recipient, with one retry used, due after the interval (60 minutes)
		NotificationRecipient recipient = null;
		// Up to 20 job runs 300 ms apart, about 6 seconds of waiting in all. The loop stops as
		// soon as the recipient row exists with status ERROR, and the assertions below fail if it
		// never does.
		for (int run = 0; run < 20 && (recipient == null || recipient.getStatus() != NotificationRecipientStatusType.ERROR); run++) {
			runJob(new NotificationEmailSenderJob());
			Thread.sleep(300);
			recipient = recipientOf(subject);
		}
		assertEquals(NotificationRecipientStatusType.ERROR, recipient.getStatus());
		assertEquals(2, recipient.getRetriesCount());
		// The recipient is due again only after the interval; 55 minutes leaves room below the 60
		// for the time the test has taken.
		assertTrue(recipient.getScheduledDate().isAfter(DateTime.now().plusMinutes(55)));

		// From here on mail can get through.
		_greenMail.start();
		// the interval has passed
		QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
		criteria.addQueryParameter("id", recipient.getId());
		criteria.addQueryParameter("due", DateTime.now(DateTimeZone.UTC).minusMinutes(1));
		TransactionCallbackUtils.executeInNewTransaction(() -> {
			_dataAccessService.executeDynamicItemHqlQueryUpdate("update NotificationRecipient r set r.scheduledDate = :due where r.id = :id", criteria);
			return null;
		});
		runJob(new NotificationEmailSenderJob());
		// Waits up to 10 seconds for one message.
		assertTrue(_greenMail.waitForIncomingEmail(10000, 1));
		// getReceivedMessagesForDomain is given the whole address; the unique subject shows that
		// the mail belongs to this test.
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("dave@example.com")[0].getSubject());
	}

	@Test
	public void aMassEmailReachesEachRecipient() throws Exception {
		// Started first, so the mass e-mail can be delivered on the job's first run.
		_greenMail.start();
		String subject = "Newsletter " + Long.toString(System.nanoTime(), 36);
		// One UTC instant serves as the creation date and every scheduled date, so the mail and
		// both recipients are due at once.
		DateTime now = DateTime.now(DateTimeZone.UTC);
		Notification massEmail = new Notification();
		massEmail.setNotificationType(NotificationType.MASS_EMAIL);
		massEmail.setNotificationName(subject);
		massEmail.setSubject(subject);
		massEmail.setPlainTextBody("New self-service portal.");
		massEmail.setHtmlBody("<p>New self-service portal.</p>");
		massEmail.setProtocol(ProtocolType.EMAIL);
		massEmail.setCreationDate(now);
		massEmail.setScheduledDate(now);
		massEmail.setMessagesPerBatch(10);
		List<NotificationRecipient> recipients = new ArrayList<>();
		for (String address : Arrays.asList("erin@example.com", "frank@example.com")) {
			NotificationRecipient recipient = new NotificationRecipient();
			recipient.setNotification(massEmail);
			recipient.setRecipientContact(address);
			// Each recipient is queued with a retry count of 3 and is due now.
			recipient.setRetriesCount(3);
			recipient.setScheduledDate(now);
			recipient.setStatus(NotificationRecipientStatusType.QUEUED);
			recipients.add(recipient);
		}
		massEmail.setNotificationRecipients(recipients);
		// Saved as the administrator, and the session is ended before the job runs, so the job
		// runs only in its component's context.
		asAdministrator();
		_notificationAdministrationService.saveMassEmail(massEmail);
		SystemSessionContext.invalidateSession();

		runJob(new MassEmailSenderJob());
		// Two messages are awaited, one per recipient, and each address must have received the
		// subject.
		assertTrue(_greenMail.waitForIncomingEmail(10000, 2));
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("erin@example.com")[0].getSubject());
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("frank@example.com")[0].getSubject());
	}

	/**
	 * A notification template of a workspace's ticket, added by the administrator and published with the workspace; a
	 * notification of a ticket for a role (as a rule's send-e-mail action sends it) gets the ticket's values for the template's
	 * keywords, and the sender job delivers it.
	 */
	@Test
	public void anItemNotificationHasItsTemplateKeywordsReplaced() throws Exception {
		_greenMail.start();
		FieldDefinitionVersion createdOn = TicketWorkspace.field("createdOn", FieldType.DATETIMEFIELD);
		createdOn.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ATTRIBUTE_CREATED_ON);
		ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, createdOn);
		// The workspace id is the definition id of the ticket's parent version; the template, the
		// draft lookup and the notification settings all use it.
		long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
		NotificationTemplateDefinitionVersion template = (NotificationTemplateDefinitionVersion) DefinitionType.NOTIFICATION_TEMPLATE.instantiate();
		template.setInternalName("changed");
		template.setExternalName("Changed");
		template.setGuid(UUID.randomUUID().toString());
		template.setDefinitionGuid(UUID.randomUUID().toString());
		template.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
		template.setTemplateGroupGuid(UUID.randomUUID().toString());
		template.setLocaleCode("en_US");
		template.setTemplateName("Changed");
		template.setTemplateDescription("A ticket changed");
		template.setIncludeAttachments(Boolean.FALSE);
		template.setCreateTextPlainTemplateAutomatically(Boolean.FALSE);
		template.setCharacterBetweenLabels(": ");
		// With the ticket's field labelled "title", this subject becomes "title: " followed by the
		// ticket's title, as the last assertions expect.
		template.setSubjectTemplate("[TITLE_LABEL]: [TITLE]");
		template.setTextTemplate("[TITLE] was changed.");
		template.setHtmlTemplate("<p>[TITLE] was changed.</p>");
		asAdministrator();
		// Added in its own transaction as the administrator, for the workspace and the ticket
		// definition.
		NotificationTemplateDefinitionVersion added = TransactionCallbackUtils.executeInNewTransaction(
				() -> _notificationTemplateService.addNotificationTemplate(template, workspaceId, ticket.getDefinition().getId()));
		// The workspace's draft version is looked up and published, so the template is published
		// with the workspace.
		long draftId = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(workspaceId, ContainerDefinitionVersion.class,
				DefinitionVersionStatus.DRAFT).getId();
		TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.publish(draftId, false));
		// the workspace's notification settings
		_notificationAdministrationService.saveConfiguration(new NotificationWorkspaceConfigurationInfo(workspaceId),
				Collections.singletonList(new ItemNotificationConfigurationInfo(ticket.getDefinition().getId())));
		String title = "Printer jam " + Long.toString(System.nanoTime(), 36);
		// addItems returns the new items' ids; only the first is used.
		long id = TicketWorkspace.addItems(_dynamicItemService, ticket, title)[0];
		// The item is found again by its unique title and must be the one just added.
		AggregateDynamicItem item = TransactionCallbackUtils.executeInNewTransaction(
				() -> _dynamicItemService.getByField(ticket.getId(), "title", title, new DependencyFilter.Builder().build()).get(0));
		assertEquals(id, item.getId().longValue());
		// The session is ended in finally, so it is gone even if sendNotification throws, and the
		// sender job then runs without it.
		try {
			// The role passed is the first AGENT role found for the workspace.
			_notificationService.sendNotification(item, null, added.getDefinition().getId(), Arrays.asList("gina@example.com"), null, null, true,
					NotificationServiceWrapper.EmailImportance.NORMAL, _userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId,
					UserType.AGENT).get(0), HistoryEventType.NOTIFICATON, null);
		} finally {
			SystemSessionContext.invalidateSession();
		}

		runJob(new NotificationEmailSenderJob());
		assertTrue(_greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage delivered = _greenMail.getReceivedMessagesForDomain("gina@example.com")[0];
		assertEquals("title: " + title, delivered.getSubject());
		// The body, built from "[TITLE] was changed.", must contain the title followed by " was
		// changed.".
		assertTrue(GreenMailUtil.getBody(delivered).contains(title + " was changed."));
	}

	/**
	 * The Creator keyword gives a ticket's creator also when the ticket was read with its created-by and updated-by users
	 * loaded (the field then holds the user's name, not his id).
	 */
	@Test
	public void theCreatorKeywordNamesTheCreatorOfATicketReadWithItsUsers() {
		FieldDefinitionVersion createdBy = TicketWorkspace.field("createdBy", FieldType.NUMBERFIELD);
		createdBy.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ATTRIBUTE_CREATED_BY);
		ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, createdBy);
		asAdministrator();
		try {
			long id = TicketWorkspace.addItems(_dynamicItemService, ticket, "Keyboard")[0];
			// The keyword is taken from the service's map by its label "CREATOR".
			Keyword creator = _notificationTemplateService.getKeywordsByLabel().get("CREATOR");
			// First resolved on the ticket read with a default filter; the next read uses a filter
			// that also loads the created-by and updated-by users.
			String byId = creator.resolveValue(TransactionCallbackUtils.executeInNewTransaction(
					() -> _dynamicItemService.getById(ticket.getId(), id, new DependencyFilter.Builder().build())), null, new HashMap<>());
			String byName = creator.resolveValue(TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(ticket.getId(), id,
					new DependencyFilter.Builder().doLoadUpdatedByAndCreatedByFields().build())), null, new HashMap<>());
			// The value must not be empty, so the equality below cannot pass on two empty strings.
			assertFalse(byId.isEmpty());
			assertEquals(byId, byName);
		} finally {
			SystemSessionContext.invalidateSession();
		}
	}

	/**
	 * Subjects carry a nanoTime suffix, so the first matching row is taken as this test's. The
	 * result is null when no row matches yet, which the retry loop checks.
	 */
	private NotificationRecipient recipientOf(String subject) {
		QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
		criteria.addQueryParameter("subject", subject);
		List<NotificationRecipient> recipients = _dataAccessService.executeHqlQuery(
				"from NotificationRecipient r where r.notification.subject = :subject", criteria);
		return recipients.isEmpty() ? null : recipients.get(0);
	}

	/** Runs a job as the scheduler runs it (ScheduledJobExecutor): in its component's context. */
	private void runJob(ScheduledJob job) {
		// The job's own component gives the context, and the parameters are null; run's result is
		// returned from the callback but not used.
		_systemSessionService.executeWithComponentContext(job.getSystemComponent(), () -> {
			job.preRun(null);
			try {
				return job.run(null);
			} finally {
				// In finally, so postRun follows run even when run throws.
				job.postRun(null);
			}
		});
	}

	/**
	 * Opens a session for the "admin" login; each caller ends it with
	 * SystemSessionContext.invalidateSession.
	 */
	private void asAdministrator() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	/**
	 * Port 0 lets the system choose a free port. The socket is closed at once so GreenMail can
	 * bind that number later.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}

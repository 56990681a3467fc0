package com.lorlarix.footprints.business.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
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
import java.util.List;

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
 * e-mail saved by the administrator is delivered to each recipient by the mass e-mail sender job.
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
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	private GreenMail _greenMail;

	private Boolean _notificationsEnabled;

	@Before
	public void enableNotifications() throws IOException {
		_greenMail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		asAdministrator();
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		_notificationsEnabled = notifications.isNotificationEnabled();
		notifications.setNotificationEnable(Boolean.TRUE);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		if (messaging == null) {
			messaging = new MessagingConfigurationInfo();
		}
		messaging.setSmtpServerName("127.0.0.1");
		messaging.setSmtpServerPort(Long.valueOf(_greenMail.getSmtp().getServerSetup().getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		SystemSessionContext.invalidateSession();
	}

	@After
	public void restoreNotifications() {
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
		for (int run = 0; run < 20 && (recipient == null || recipient.getStatus() != NotificationRecipientStatusType.ERROR); run++) {
			runJob(new NotificationEmailSenderJob());
			Thread.sleep(300);
			recipient = recipientOf(subject);
		}
		assertEquals(NotificationRecipientStatusType.ERROR, recipient.getStatus());
		assertEquals(2, recipient.getRetriesCount());
		assertTrue(recipient.getScheduledDate().isAfter(DateTime.now().plusMinutes(55)));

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
		assertTrue(_greenMail.waitForIncomingEmail(10000, 1));
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("dave@example.com")[0].getSubject());
	}

	@Test
	public void aMassEmailReachesEachRecipient() throws Exception {
		_greenMail.start();
		String subject = "Newsletter " + Long.toString(System.nanoTime(), 36);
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
			recipient.setRetriesCount(3);
			recipient.setScheduledDate(now);
			recipient.setStatus(NotificationRecipientStatusType.QUEUED);
			recipients.add(recipient);
		}
		massEmail.setNotificationRecipients(recipients);
		asAdministrator();
		_notificationAdministrationService.saveMassEmail(massEmail);
		SystemSessionContext.invalidateSession();

		runJob(new MassEmailSenderJob());
		assertTrue(_greenMail.waitForIncomingEmail(10000, 2));
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("erin@example.com")[0].getSubject());
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("frank@example.com")[0].getSubject());
	}

	private NotificationRecipient recipientOf(String subject) {
		QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
		criteria.addQueryParameter("subject", subject);
		List<NotificationRecipient> recipients = _dataAccessService.executeHqlQuery(
				"from NotificationRecipient r where r.notification.subject = :subject", criteria);
		return recipients.isEmpty() ? null : recipients.get(0);
	}

	/** Runs a job as the scheduler runs it (ScheduledJobExecutor): in its component's context. */
	private void runJob(ScheduledJob job) {
		_systemSessionService.executeWithComponentContext(job.getSystemComponent(), () -> {
			job.preRun(null);
			try {
				return job.run(null);
			} finally {
				job.postRun(null);
			}
		});
	}

	private void asAdministrator() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}

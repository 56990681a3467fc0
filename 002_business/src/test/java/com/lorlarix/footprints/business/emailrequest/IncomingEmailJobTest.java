/*
 * Runs the e-mail request and notification jobs against real mail servers. GreenMail provides SMTP
 * and IMAP on ports from freePort, the server's SMTP settings point at that port, notifications
 * are turned on, and a desk mailbox is registered for the IMAP port. The tests mail requests in
 * and run the reader and sender jobs by hand until a check finds a ticket or an answer. Results
 * are read under short administrator sessions. Setup keeps the servers, desk user, mailbox and the
 * earlier notification switch in fields, so teardown can undo them.
 */
package com.lorlarix.footprints.business.emailrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.calendar.pimsync.OAuthGraphUserCheckTest;
import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.attachment.DefaultContainerAttachmentService;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationEmailCleaningJob;
import com.lorlarix.footprints.business.notification.NotificationEmailSenderJob;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingServerConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.messaging.email.EmailProviderConfigurationManager;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.standin.GraphStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message.RecipientType;
import javax.mail.Part;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * E-mail requests and notifications through GreenMail (SMTP and IMAP on free ports), from the started server: a
 * request mailed to the desk's IMAP mailbox is read by the incoming-mail job; it names a workspace that does not
 * exist, so the job answers the sender, and the notification sender job delivers that answer over SMTP. A
 * notification is delivered by the sender job, and the notification purge job then removes it. A Microsoft 365
 * mailbox is read through Graph (GraphStandIn).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class IncomingEmailJobTest {

	@Autowired
	private DefaultIncomingEmailAdministration _incomingEmailAdministration;

	@Autowired
	private DefaultNotificationAdministrationService _notificationAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private DefaultContainerAttachmentService _attachmentService;

	@Autowired
	private EmailProviderConfigurationManager _emailProviderConfigurationManager;

	/**
	 * Started before each test and stopped after it, so every test begins with empty mailboxes.
	 */
	private GreenMail _greenMail;

	/**
	 * The desk mailbox as the server stored it. Tests send requests to its address, and teardown
	 * deletes it by its id.
	 */
	private EmailIncomingServer _mailbox;

	/**
	 * The desk's GreenMail account. Delivering through it puts hand-built messages, such as one
	 * with no sender, straight into the mailbox without SMTP.
	 */
	private com.icegreen.greenmail.user.GreenMailUser _deskUser;

	/**
	 * The notification switch as it was before the test, kept so that teardown can put it back.
	 */
	private Boolean _notificationsEnabled;

	@Before
	public void startTheMailServers() throws IOException {
		// Both servers listen only on the loopback address, each on a port from freePort, so no
		// fixed port is needed.
		ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		ServerSetup imap = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		_greenMail = new GreenMail(new ServerSetup[] { smtp, imap });
		_greenMail.start();
		// A time-stamped address gives each test its own desk; GreenMail uses the address as the
		// login too.
		String desk = "desk" + Long.toString(System.nanoTime(), 36) + "@example.com";
		_deskUser = _greenMail.setUser(desk, desk, "Desk-pw1");

		// Settings writes need the administrator session, which is closed at the end of setup so
		// that tests start with none.
		asAdministrator();
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		// Null means no messaging settings were saved yet.
		if (messaging == null) {
			messaging = new MessagingConfigurationInfo();
		}
		messaging.setSmtpServerName("127.0.0.1");
		messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		// Read before it is overwritten, so that stopTheMailServers can restore it.
		_notificationsEnabled = notifications.isNotificationEnabled();
		notifications.setNotificationEnable(Boolean.TRUE);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		EmailIncomingServer mailbox = new EmailIncomingServer();
		mailbox.setEmailAddress(desk);
		mailbox.setEmailAccountId(desk);
		mailbox.setEmailAccountPassword("Desk-pw1");
		mailbox.setEmailRetrievalProtocol("IMAP");
		mailbox.setEmailServerAddress("127.0.0.1");
		mailbox.setEmailServerPort(Long.valueOf(imap.getPort()));
		// The returned definition is kept because it carries the id that teardown deletes.
		_mailbox = _incomingEmailAdministration.addEmailServer(mailbox);
		SystemSessionContext.invalidateSession();
	}

	@After
	public void stopTheMailServers() {
		// Teardown also needs the administrator session. The mailbox is removed before the servers
		// stop.
		asAdministrator();
		_incomingEmailAdministration.deleteEmailServer(_mailbox.getId());
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		notifications.setNotificationEnable(_notificationsEnabled);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		SystemSessionContext.invalidateSession();
		_greenMail.stop();
	}

	@Test
	public void aRequestForAnUnknownWorkspaceIsAnsweredByMail() throws Exception {
		// The keys name workspace 987654 and item type 1. The expected answer repeats this whole
		// subject after a fixed prefix.
		String subject = "Printer broken WS=987654 ITEMTYPE=1";
		GreenMailUtil.sendTextEmail(_mailbox.getEmailAddress(), "alice@example.com", subject, "It smokes.",
				_greenMail.getSmtp().getServerSetup());
		// Waits up to 5 s for the request to reach the desk mailbox before any job reads it.
		assertTrue(_greenMail.waitForIncomingEmail(5000, 1));

		// The jobs run as the scheduler runs them (the scheduler may run them at the same time: the first to read the
		// mailbox answers the request)
		MimeMessage answer = null;
		// Up to 30 rounds, each running the reader and then the sender, ending once a message to
		// alice appears. Unlike runJobsUntil, these runs get no component context.
		for (int attempt = 0; answer == null && attempt < 30; attempt++) {
			EmailIncomingProcessorJob incoming = new EmailIncomingProcessorJob();
			// preRun, run and postRun, in that order and with null arguments, make up one
			// scheduled run.
			incoming.preRun(null);
			incoming.run(null);
			incoming.postRun(null);
			NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
			sender.preRun(null);
			sender.run(null);
			sender.postRun(null);
			// Waits up to a second for two messages in all, the request and its answer. The result
			// is not checked; the lookup below decides.
			_greenMail.waitForIncomingEmail(1000, 2);
			MimeMessage[] toAlice = _greenMail.getReceivedMessagesForDomain("alice@example.com");
			// Only the first message to alice counts as the answer.
			answer = toAlice.length == 0 ? null : toAlice[0];
		}
		assertNotNull(answer);
		assertEquals("alice@example.com", answer.getRecipients(RecipientType.TO)[0].toString());
		assertEquals("Your e-mail request could not be processed: " + subject, answer.getSubject());
	}

	/**
	 * An agent of a new ticket workspace mails a request (a ticket is created with the subject as its title and gets the
	 * number 1), a mail naming that ticket by its number (its title is updated from the body, and its updated-on time
	 * moves on), a GETTICKET and a GETDATA query (answered by mail, the latter headed by the ticket's number); a mail
	 * with no sender is taken from the mailbox (its answer has no address to go to) and the job goes on with the next mail.
	 */
	@Test
	public void ticketsAreCreatedUpdatedAndQueriedByMail() throws Exception {
		String stamp = Long.toString(System.nanoTime(), 36);
		String carol = "carol" + stamp + "@example.com";
		// Builds this run's workspace and its agent carol; the keys string then points every mail
		// at that workspace.
		ItemDefinitionVersion ticket = ticketsByMailFrom(carol);
		String keys = keys(ticket);

		// A hand-built message with no From header, delivered straight into the mailbox before
		// carol's mail, so the job has to get past it.
		MimeMessage noSender = new MimeMessage(Session.getInstance(new Properties()));
		noSender.setRecipient(RecipientType.TO, new InternetAddress(_mailbox.getEmailAddress()));
		noSender.setSubject("Who am I" + keys);
		noSender.setText("No sender.");
		_deskUser.deliver(noSender);
		mail(carol, "Laptop slow " + stamp + keys, "It takes ages.");
		// the title is the subject less its keys (the space before them stays); the ticket has the first number
		AggregateDynamicItem created = runJobsUntil(() -> itemWith(ticket, "subject", "Laptop slow " + stamp + " "));
		// The workspace is new, so its first ticket has number 1.
		assertEquals(Long.valueOf(1), created.getDynamicFieldValue("itemNumber"));
		// both mails are taken from the desk's mailbox
		assertEquals(0, _greenMail.getReceivedMessagesForDomain(_mailbox.getEmailAddress()).length);

		// TICKET=1 names the ticket by its number, and the body line TITLE=... sets its title.
		mail(carol, "Re: Laptop TICKET=1" + keys, "TITLE=Laptop replaced");
		AggregateDynamicItem updated = runJobsUntil(() -> itemWith(ticket, "subject", "Laptop replaced"));
		// The same id shows that the mail updated the ticket rather than making a new one.
		assertEquals(created.getId(), updated.getId());
		assertTrue(((DateTime) updated.getDynamicFieldValue("updatedOn")).isAfter((DateTime) created.getDynamicFieldValue("updatedOn")));

		// The body is empty. The first message to reach carol is expected to be this answer, and
		// the second the GETDATA one.
		mail(carol, "GETTICKET 1" + keys, "");
		MimeMessage answer = answer(carol, 0);
		assertEquals("Details for Ticket 1", answer.getSubject());
		assertTrue(GreenMailUtil.getBody(answer).contains("subject: Laptop replaced"));

		// GETDATA looks up the ticket by its current title text.
		mail(carol, "GETDATA Laptop replaced" + keys, "");
		answer = answer(carol, 1);
		assertEquals("GetData Response", answer.getSubject());
		assertTrue(GreenMailUtil.getBody(answer).contains("Details For Ticket Number 1: "));
	}

	/** The answer of the given index mailed to the address, once the jobs have sent it. */
	private MimeMessage answer(String address, int index) throws Exception {
		// Reruns the jobs until at least index + 1 messages have reached the address; for example,
		// index 1 waits for a second message. Returning null keeps the loop going.
		return runJobsUntil(() -> {
			MimeMessage[] answers = _greenMail.getReceivedMessagesForDomain(address);
			return answers.length > index ? answers[index] : null;
		});
	}

	/**
	 * A new ticket workspace (its title field "subject", its updated-on field "updatedOn") whose administrator lets agents
	 * create and edit tickets and send commands by e-mail, and an agent of it with the given address.
	 */
	private ItemDefinitionVersion ticketsByMailFrom(String agent) {
		// The FIELD_ROLE settings mark one field as the title and the other as the updated-on
		// time, which the tests read by these field names.
		FieldDefinitionVersion subject = TicketWorkspace.field("subject", FieldType.TEXTFIELD);
		subject.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.TITLE);
		FieldDefinitionVersion updatedOn = TicketWorkspace.field("updatedOn", FieldType.DATETIMEFIELD);
		updatedOn.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ATTRIBUTE_UPDATED_ON);
		ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, subject,
				updatedOn);
		// The returned item type's parent definition is the workspace, whose id is used for the
		// agent and the settings.
		long workspaceId = ticket.getParentDefinitionVersion().getDefinition().getId();
		// A fixed licence, internal authentication and the system administrator role. Its primary
		// e-mail is the address the tests mail from.
		AgentSystemProfile profile = new AgentSystemProfile(agent, LicenseType.FIXED);
		profile.setAuthenticationMethod(_securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
		profile.setRole(_userManagementRoleService.getSystemAdminRole());
		profile.setPrimaryEmail(agent);
		AgentProfile inWorkspace = new AgentProfile();
		inWorkspace.setDefinitionId(workspaceId);
		// The first agent role of the new workspace; get(0) throws if it has none.
		inWorkspace.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
		_userManagementService.addUser(new ApplicationUser(agent.substring(0, agent.indexOf('@')), "Carol-pw1"), profile,
				Collections.<WorkspaceProfile>singletonList(inWorkspace));
		// The settings writes below run as administrator. The session is dropped before returning,
		// so the jobs start with none.
		asAdministrator();
		// The item-type settings let agents create and edit tickets, and the workspace settings
		// let them send commands. Both are saved in one call.
		ItemEmailIncomingConfigurationInfo ticketsByMail = new ItemEmailIncomingConfigurationInfo(ticket.getDefinition().getId());
		ticketsByMail.setAgentsAllowedToCreateNewTickets(Boolean.TRUE);
		ticketsByMail.setAgentsAllowedToEditTickets(Boolean.TRUE);
		EmailIncomingWorkspaceConfigurationInfo commandsByMail = new EmailIncomingWorkspaceConfigurationInfo(workspaceId);
		commandsByMail.setAgentsAreAllowedToSendCommands(Boolean.TRUE);
		_incomingEmailAdministration.saveConfigurationInfo(commandsByMail, Collections.singletonList(ticketsByMail));
		// Notification settings are stored for the workspace and its item type as well.
		_notificationAdministrationService.saveConfiguration(new NotificationWorkspaceConfigurationInfo(workspaceId),
				Collections.singletonList(new ItemNotificationConfigurationInfo(ticket.getDefinition().getId())));
		SystemSessionContext.invalidateSession();
		return ticket;
	}

	/** The subject's keys that name the ticket's workspace and item type. */
	private static String keys(ItemDefinitionVersion ticket) {
		// For example, workspace 15 and item type 42 give " WS=15 ITEMTYPE=42". The leading space
		// stays in the title, which is why the looked-up titles end in a space.
		return " WS=" + ticket.getParentDefinitionVersion().getDefinition().getId() + " ITEMTYPE=" + ticket.getDefinition().getId();
	}

	/**
	 * A Microsoft 365 mailbox (OAuth client credentials, read through Graph: the stand-in): an agent's mail with an
	 * attachment becomes a ticket, and the mail is deleted from the mailbox.
	 */
	@Test
	public void aMicrosoft365MailBecomesATicket() throws Exception {
		String stamp = Long.toString(System.nanoTime(), 36);
		String dave = "dave" + stamp + "@example.com";
		ItemDefinitionVersion ticket = ticketsByMailFrom(dave);
		String office = "office" + stamp + "@contoso.example";
		// Starts the Graph server shared with OAuthGraphUserCheckTest; the finally block stops it
		// whatever happens.
		OAuthGraphUserCheckTest.startGraph();
		asAdministrator();
		EmailIncomingServer mailbox = new EmailIncomingServer();
		mailbox.setEmailAddress(office);
		mailbox.setEmailServerAddress("outlook.office365.com");
		// With OAuth on, no password or port is set. The client id, secret and tenant are the
		// credentials this mailbox uses.
		mailbox.updateValue(EmailIncomingServerConfigurationSettings.ENABLE_OAUTH, Boolean.TRUE);
		mailbox.updateValue(EmailIncomingServerConfigurationSettings.CLIENT_ID, "fp-client");
		mailbox.updateValue(EmailIncomingServerConfigurationSettings.CLIENT_SECRET, "fp-secret");
		mailbox.updateValue(EmailIncomingServerConfigurationSettings.TENANT_ID, "contoso-tenant");
		// Only the id is kept, since deleting the mailbox needs nothing else.
		long id = _incomingEmailAdministration.addEmailServer(mailbox).getId();
		SystemSessionContext.invalidateSession();
		AggregateDynamicItem created;
		try {
			// One mail from dave with a six-byte attachment: "tray 2" is six ASCII characters, so
			// six bytes in UTF-8.
			OAuthGraphUserCheckTest.graph().addMail(office, new GraphStandIn.Mail(dave, "Scanner jams " + stamp + keys(ticket), "Paper stuck.")
					.attachment("jam.txt", "tray 2".getBytes(StandardCharsets.UTF_8)));
			created = runJobsUntil(() -> itemWith(ticket, "subject", "Scanner jams " + stamp + " "));
			// Once the ticket exists, the mail must be gone from the Graph mailbox.
			assertEquals(0, OAuthGraphUserCheckTest.graph().getMailCount(office));
		} finally {
			// Cleanup runs even when no ticket appears, so the OAuth mailbox is not left
			// registered for later job runs.
			asAdministrator();
			_incomingEmailAdministration.deleteEmailServer(id);
			OAuthGraphUserCheckTest.stopGraph();
		}
		// Reads in a new transaction under the administrator session that the finally block
		// opened; that session is closed just after.
		AttachmentInfo attached = TransactionCallbackUtils.executeInNewTransaction(
				() -> _attachmentService.retrieveAttachmentsForDynamicItem(ticket.getId(), created.getId())).get(0);
		SystemSessionContext.invalidateSession();
		// Name and extension are stored apart; "jam" and "txt" are joined with a dot.
		assertEquals("jam.txt", attached.getName() + "." + attached.getExtension());
		// Six, the byte count of "tray 2".
		assertEquals(Long.valueOf(6), attached.getSize());
	}

	/** A picture attached with no file name (nor name in its Content-Type) is kept on the ticket under a made-up name. */
	@Test
	public void aPictureAttachedWithNoNameIsKeptOnTheTicket() throws Exception {
		String stamp = Long.toString(System.nanoTime(), 36);
		String erin = "erin" + stamp + "@example.com";
		ItemDefinitionVersion ticket = ticketsByMailFrom(erin);
		MimeBodyPart text = new MimeBodyPart();
		text.setText("The screen flickers, see the picture.");
		MimeBodyPart picture = new MimeBodyPart();
		// The picture part carries only the bytes and the image/png type, with no file name
		// anywhere.
		picture.setDataHandler(new DataHandler(new ByteArrayDataSource("picture".getBytes(StandardCharsets.UTF_8), "image/png")));
		picture.setDisposition(Part.ATTACHMENT);
		MimeMessage withPicture = new MimeMessage(Session.getInstance(new Properties()));
		withPicture.setFrom(new InternetAddress(erin));
		withPicture.setRecipient(RecipientType.TO, new InternetAddress(_mailbox.getEmailAddress()));
		withPicture.setSubject("Screen flickers " + stamp + keys(ticket));
		withPicture.setContent(new MimeMultipart(text, picture));
		// saveChanges writes the MIME headers, which direct delivery through the desk user does
		// not do by itself.
		withPicture.saveChanges();
		_deskUser.deliver(withPicture);

		AggregateDynamicItem created = runJobsUntil(() -> itemWith(ticket, "subject", "Screen flickers " + stamp + " "));
		asAdministrator();
		AttachmentInfo attached = TransactionCallbackUtils.executeInNewTransaction(
				() -> _attachmentService.retrieveAttachmentsForDynamicItem(ticket.getId(), created.getId())).get(0);
		SystemSessionContext.invalidateSession();
		// The server makes up the name; the expected one takes its extension from the image/png
		// type.
		assertEquals("img001.png", attached.getName() + "." + attached.getExtension());
	}

	private void mail(String from, String subject, String body) {
		// Sent over GreenMail's SMTP to the desk address, so it lands in the IMAP mailbox the job
		// reads.
		GreenMailUtil.sendTextEmail(_mailbox.getEmailAddress(), from, subject, body, _greenMail.getSmtp().getServerSetup());
	}

	/**
	 * Like a supplier, but it may throw checked exceptions, as the message lookups do.
	 */
	private interface Check<T> {
		T get() throws Exception;
	}

	/** Runs the incoming-mail and notification sender jobs as the scheduler runs them, until the check gives a result. */
	private <T> T runJobsUntil(Check<T> check) throws Exception {
		T result = null;
		// Up to 30 rounds with a 300 ms pause after each empty one, so about 9 s of waiting plus
		// job time, before assertNotNull fails.
		for (int attempt = 0; result == null && attempt < 30; attempt++) {
			// New job instances every round. The reader runs before the sender, so an answer it
			// makes is sent in the same round.
			for (ScheduledJob job : new ScheduledJob[] { new EmailIncomingProcessorJob(), new NotificationEmailSenderJob() }) {
				// Runs inside the job's own system component context; postRun sits in a finally
				// block so it runs even when run throws.
				_systemSessionService.executeWithComponentContext(job.getSystemComponent(), () -> {
					job.preRun(null);
					try {
						return job.run(null);
					} finally {
						job.postRun(null);
					}
				});
			}
			result = check.get();
			if (result == null) {
				Thread.sleep(300);
			}
		}
		assertNotNull(result);
		return result;
	}

	/**
	 * Reads as administrator in a new transaction and drops the session in a finally block, so a
	 * check can call it with no session around it. It gives the first match, or null when no item
	 * has that exact value, which keeps runJobsUntil polling.
	 */
	private AggregateDynamicItem itemWith(ItemDefinitionVersion ticket, String field, String value) {
		asAdministrator();
		try {
			List<AggregateDynamicItem> items = TransactionCallbackUtils.executeInNewTransaction(
					() -> _dynamicItemService.getByField(ticket.getId(), field, value, new DependencyFilter.Builder().build()));
			return items.isEmpty() ? null : items.get(0);
		} finally {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void aNotificationReachesItsRecipientAndIsThenPurged() throws Exception {
		final String subject = "Maintenance tonight " + Long.toString(System.nanoTime(), 36);
		// The subject is made unique by a time stamp, so notificationsWithSubject counts only this
		// test's notification.
		_notificationService.sendNotification(subject, "The desk is closed from 22:00.", "<p>The desk is closed from 22:00.</p>",
				Arrays.asList("bob@example.com"), null, null, true, NotificationServiceWrapper.EmailImportance.NORMAL, null);
		// One sender run, then up to 10 s for GreenMail to receive the mail.
		NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
		sender.preRun(null);
		sender.run(null);
		sender.postRun(null);
		assertTrue(_greenMail.waitForIncomingEmail(10000, 1));
		assertEquals(subject, _greenMail.getReceivedMessagesForDomain("bob@example.com")[0].getSubject());

		// The notification row still exists after delivery, until the purge removes it.
		assertFalse(notificationsWithSubject(subject).isEmpty());
		// The purge job runs as the scheduler runs it, again until the delivered notification is gone (its
		// recipient's status is stored by the sender's worker)
		for (int run = 0; run < 25 && !notificationsWithSubject(subject).isEmpty(); run++) {
			// Up to 25 purge runs 400 ms apart, about 10 s in all, ending as soon as the row is
			// gone. run gets an empty array and must report true each time.
			NotificationEmailCleaningJob purge = new NotificationEmailCleaningJob();
			purge.preRun(null);
			assertTrue(purge.run(new String[0]));
			purge.postRun(null);
			Thread.sleep(400);
		}
		assertTrue(notificationsWithSubject(subject).isEmpty());
	}

	/** A mailbox read over SSL checks the server's certificate: GreenMail's own, which the JVM does not trust, is refused. */
	@Test
	public void aMailboxOverSslRefusesAnUntrustedServerCertificate() throws Exception {
		// A separate GreenMail with only IMAPS on its own free port, stopped in the finally block.
		ServerSetup imaps = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_IMAPS);
		GreenMail server = new GreenMail(imaps);
		server.start();
		try {
			// The connection properties come from the server's own configuration manager, so the
			// test checks what the server itself builds for this port.
			Properties properties = _emailProviderConfigurationManager.getEmailConnectionPropertiesForEmailAddress("imap",
					String.valueOf(imaps.getPort()), false, true);
			// The account exists, so a failure can come only from the connection, not from the
			// login.
			server.setUser("ssl@example.com", "ssl@example.com", "Ssl-pw1");
			Session.getInstance(properties).getStore("imap").connect("127.0.0.1", imaps.getPort(), "ssl@example.com", "Ssl-pw1");
			fail("a server certificate that the JVM does not trust was accepted");
		} catch (MessagingException refused) {
			// The handshake exception may be wrapped at any depth; indexOfThrowable searches the
			// whole cause chain.
			assertTrue(ExceptionUtils.indexOfThrowable(refused, SSLHandshakeException.class) >= 0);
		} finally {
			server.stop();
		}
	}

	private List<Notification> notificationsWithSubject(String subject) {
		QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
		criteria.addQueryParameter("subject", subject);
		// HQL with the subject bound as a named parameter; it returns every stored notification
		// with exactly this subject.
		return _dataAccessService.executeHqlQuery("from Notification n where n.subject = :subject", criteria);
	}

	/**
	 * Opens a session as "admin"; each caller invalidates it itself.
	 */
	private void asAdministrator() {
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
	}

	private static int freePort() throws IOException {
		// Port 0 lets the operating system pick a free port. The socket is closed before
		// returning, so GreenMail can bind to that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}

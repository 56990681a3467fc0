/*
 * Checks the survey path from a rule action through to delivered mail, with an SMTP server on a
 * free local port. Each test is bracketed by setup and teardown: setup points the server's
 * messaging settings at the mail server and turns notifications on, and teardown puts the earlier
 * notification flag back. The test publishes a workspace with a ticket type and a survey template,
 * adds an agent to it and saves default notification settings. It then creates a ticket and sends
 * the survey under the rule component context. Finally it drives the notification sender job once,
 * waits for the two mails, and checks that a recorded survey can be found again by address and
 * rule action. Each administrative step opens an admin user session and invalidates it afterwards,
 * so no session carries over from one step to the next.
 */
package com.lorlarix.footprints.business.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationEmailSenderJob;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.SurveySent;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.action.SurveyServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Customer-satisfaction surveys from the started server, as the rules' survey action calls them through the holder
 * "sendSurvey", with GreenMail as the SMTP server: the survey of an item goes to a user of its workspace with his
 * survey link in the workspace's template (through the notification sender job) and to an address with no account, and
 * the survey sent to an address is recorded.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class SurveyJobTest {

	/**
	 * Holder of the rule-side survey service; the test checks that repeated getService calls
	 * return the same wrapper instance.
	 */
	@Autowired
	@Qualifier("sendSurvey")
	private ExternalServiceHolder<SurveyServiceWrapper> _sendSurvey;

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private DefaultNotificationAdministrationService _notificationAdministrationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * A new server is created and started for each test, on a port chosen in setup.
	 */
	private GreenMail _greenMail;

	/**
	 * Notification flag as it was before the test, possibly null, written back unchanged in
	 * teardown.
	 */
	private Boolean _notificationsEnabled;

	@Before
	public void startTheMailServer() throws IOException {
		ServerSetup smtp;
		// Binding port 0 lets the operating system pick a free port, and the socket is closed
		// again so GreenMail can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			smtp = new ServerSetup(socket.getLocalPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		}
		_greenMail = new GreenMail(smtp);
		_greenMail.start();
		// The configuration reads and writes below run under the admin user's session.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
		// With no messaging settings saved yet, a new object is filled in and saved instead.
		if (messaging == null) {
			messaging = new MessagingConfigurationInfo();
		}
		messaging.setSmtpServerName("127.0.0.1");
		messaging.setSmtpServerPort(Long.valueOf(smtp.getPort()));
		_notificationAdministrationService.saveConfigurationInfo(messaging);
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		// Kept before it is overwritten so teardown can restore the exact earlier value.
		_notificationsEnabled = notifications.isNotificationEnabled();
		notifications.setNotificationEnable(Boolean.TRUE);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		// Dropping the admin session keeps it from carrying over into the test.
		SystemSessionContext.invalidateSession();
	}

	@After
	public void stopTheMailServer() {
		// Teardown runs the same session pattern as setup, and stops the mail server only after
		// the flag is restored.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
		notifications.setNotificationEnable(_notificationsEnabled);
		_notificationAdministrationService.saveConfigurationInfo(notifications);
		SystemSessionContext.invalidateSession();
		_greenMail.stop();
	}

	@Test
	public void theSurveyOfAnItemReachesItsRecipientAndIsRecorded() throws Exception {
		// A base-36 nanosecond stamp keeps the names and addresses apart across runs on one
		// database; for example, a nanoTime of 1000 gives "rs".
		String stamp = Long.toString(System.nanoTime(), 36);
		ItemDefinitionVersion item = publishTicketsWithSurveyTemplate(stamp);
		// Only one template is added to the workspace, so the first template of the published
		// version is the survey template.
		long templateId = item.getContainerDefinitionVersion().getNotificationTemplateDefinitionVersions().iterator().next()
				.getDefinition().getId();
		// the survey goes to a user of the workspace (an agent: the seed gives the agents' role template its field
		// permissions, which the notification's field filter reads)
		String email = "survey" + stamp + "@example.com";
		// The workspace id is the id of the container's definition, and it scopes both the agent
		// role lookup and the notification settings.
		long workspaceId = item.getContainerDefinitionVersion().getDefinition().getId();
		AgentProfile workspaceProfile = new AgentProfile();
		workspaceProfile.setDefinitionId(workspaceId);
		// Uses the first agent role of the new workspace; get(0) throws if the workspace has none.
		workspaceProfile.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
		AgentSystemProfile profile = new AgentSystemProfile("Agent " + stamp, LicenseType.FIXED);
		// The system-wide agent role; get() throws NoSuchElementException if no such role exists.
		profile.setRole(_userManagementRoleService.findSystemRoles().stream().filter(role -> role.getType() == UserType.AGENT)
				.findFirst().get());
		profile.setPrimaryEmail(email);
		profile.setLanguage("en_US");
		ApplicationUser recipient = _userManagementService.addUser(new ApplicationUser("survey" + stamp, "Survey-pw1"), profile,
				Collections.<WorkspaceProfile> singletonList(workspaceProfile));

		// the workspace administrator's notification settings of the workspace and its tickets (their defaults)
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		// Both settings objects carry only their owner ids, so saving them stores the defaults for
		// the workspace and its ticket type.
		NotificationWorkspaceConfigurationInfo workspaceNotifications = new NotificationWorkspaceConfigurationInfo();
		workspaceNotifications.setOwnerId(workspaceId);
		ItemNotificationConfigurationInfo ticketNotifications = new ItemNotificationConfigurationInfo();
		ticketNotifications.setOwnerId(item.getDefinition().getId());
		_notificationAdministrationService.saveConfiguration(workspaceNotifications, Collections.singletonList(ticketNotifications));
		SystemSessionContext.invalidateSession();

		SurveyServiceWrapper surveys = _sendSurvey.getService();
		// The holder must hand out one shared wrapper, not a new one per call.
		assertSame(surveys, _sendSurvey.getService());
		// The sending runs under the RULE component context, as it does when a rule action calls
		// it.
		SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE, () -> {
			// The ticket is created and committed in its own transaction before the survey is sent
			// in a second one.
			AggregateDynamicItem ticket = TransactionCallbackUtils.executeInNewTransaction(() -> {
				AggregateDynamicItem dynamicItem = new AggregateDynamicItem(item.getDefinition().getId());
				dynamicItem.setDynamicFieldValue("title", "Printer fixed");
				return _dynamicItemService.add(item.getId(), dynamicItem, DynamicItemDependencies.RULES.getFilter());
			});
			Map<String, Object> extraValues = new HashMap<>();
			// The wrapper supplies both keys. The entry point "/survey/42" fills the {0} of the
			// link template, and the body check below looks for that filled-in link.
			extraValues.put(surveys.getSurveyEntrypoint(), "/survey/42");
			extraValues.put(surveys.getLocalizedSurveyUrlTemplate(), "<a href=\"{0}\">our survey</a>");
			Multimap<ApplicationUser, String> emailsByUsers = ArrayListMultimap.create();
			// Recipients are keyed by user; the null key stands for an address with no account.
			emailsByUsers.put(recipient, email);
			// and to an address with no account, under the workspace's Guest role
			emailsByUsers.put(null, "guest" + stamp + "@example.org");
			TransactionCallbackUtils.executeInNewTransaction(() -> {
				// Templated by the template id found above, with NORMAL importance and both
				// recipients of the multimap.
				surveys.sendSurveyNotification(ticket, item, extraValues, templateId, NotificationServiceWrapper.EmailImportance.NORMAL,
						emailsByUsers, null, null, null, true, null);
				return null;
			});
			return null;
		});
		// The job is created and driven by hand, once, in its preRun, run, postRun order.
		NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
		sender.preRun(null);
		sender.run(null);
		sender.postRun(null);
		// Waits up to 10 seconds for two mails, one per recipient.
		assertTrue(_greenMail.waitForIncomingEmail(10000, 2));
		MimeMessage mail = _greenMail.getReceivedMessagesForDomain(email)[0];
		assertEquals("How did we do?", mail.getSubject());
		assertEquals("How did we do?", _greenMail.getReceivedMessagesForDomain("guest" + stamp + "@example.org")[0].getSubject());
		// The body is also the failure message, so a failed check shows what was actually sent.
		assertTrue(GreenMailUtil.getBody(mail), GreenMailUtil.getBody(mail).contains("/survey/42\">our survey</a>"));

		// A nanosecond value as rule action id is not expected to be recorded yet, so the lookup
		// must first return null.
		long ruleActionId = System.nanoTime();
		assertNull(surveys.getByEmailAndRuleAction(email, ruleActionId));
		SurveySent sent = new SurveySent();
		sent.setEmailAddress(email);
		sent.setRuleActionId(ruleActionId);
		// addSurveySent returns the stored record; its id must match what the lookup by address
		// and rule action finds.
		sent = surveys.addSurveySent(sent);
		assertEquals(sent.getId(), surveys.getByEmailAndRuleAction(email, ruleActionId).getId());
	}

	/** A workspace with a ticket (item number, title) and the survey template "How did we do?" with the survey link. */
	private ItemDefinitionVersion publishTicketsWithSurveyTemplate(String stamp) {
		// All definitions are built as drafts with random guids, then saved and published together
		// with the workspace.
		ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) version(DefinitionType.CONTAINER, "w" + stamp);
		// Subtypes are looked up by name, so the seeded "WORKSPACE" and "TICKET" subtypes must
		// exist.
		workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
		ItemDefinitionVersion item = (ItemDefinitionVersion) version(DefinitionType.ITEM, "t" + stamp);
		item.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
		workspace.addItemDefinitionVersion(item);
		// Item number and created-on fields carry their roles; the title is a plain text field
		// that the test fills with a value.
		item.addFieldDefinitionVersion(field("itemNumber", FieldType.NUMBERFIELD, FieldRole.ITEM_NUMBER));
		item.addFieldDefinitionVersion(field("createdOn", FieldType.DATETIMEFIELD, FieldRole.ATTRIBUTE_CREATED_ON));
		item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD, null));
		NotificationTemplateDefinitionVersion template = (NotificationTemplateDefinitionVersion) version(DefinitionType.NOTIFICATION_TEMPLATE, "s" + stamp);
		template.setTemplateName("Survey " + stamp);
		template.setLocaleCode("en_US");
		template.setTemplateGroupGuid(UUID.randomUUID().toString());
		template.setSubjectTemplate("How did we do?");
		// [URL] marks where the survey link goes; the test checks for the link in the delivered
		// body.
		template.setHtmlTemplate("<p>Please answer [URL].</p>");
		template.setTextTemplate("Please answer [URL].");
		template.setIncludeAttachments(false);
		template.setCreateTextPlainTemplateAutomatically(false);
		template.setCharacterBetweenLabels(": ");
		workspace.addNotificationTemplateDefinitionVersion(template);

		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		try {
			// The draft is saved and committed first; publishing then loads it by id in a separate
			// transaction.
			long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
			return TransactionCallbackUtils.executeInNewTransaction(() -> {
				// publish returns the published container; it has exactly one item type, so its
				// first item version is the ticket type.
				ItemDefinitionVersion published = _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next();
				// The value is discarded; the chain is walked while the transaction is open, and
				// the test walks it again after it has closed.
				published.getContainerDefinitionVersion().getNotificationTemplateDefinitionVersions().iterator().next().getDefinition().getId();
				return published;
			});
		} finally {
			// The admin session is dropped even when saving or publishing throws.
			SystemSessionContext.invalidateSession();
		}
	}

	/**
	 * Field type and data type always go together, with the data type taken from the field type;
	 * the role is set only when one is given.
	 */
	private static FieldDefinitionVersion field(String name, FieldType type, FieldRole role) {
		FieldDefinitionVersion field = (FieldDefinitionVersion) version(DefinitionType.FIELD, name);
		field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
		field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
		if (role != null) {
			field.updateValue(FieldConfigurationSettings.FIELD_ROLE, role);
		}
		return field;
	}

	/**
	 * Builds a draft of the given kind with fresh guids for both version and definition, and uses
	 * the name as both internal and external name.
	 */
	private static DefinitionVersion version(DefinitionType type, String name) {
		DefinitionVersion version = type.instantiate();
		version.setGuid(UUID.randomUUID().toString());
		version.setDefinitionGuid(UUID.randomUUID().toString());
		version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
		version.setInternalName(name);
		version.setExternalName(name);
		return version;
	}
}

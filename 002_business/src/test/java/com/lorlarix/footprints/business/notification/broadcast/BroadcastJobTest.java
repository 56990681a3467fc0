/*
 * Integration test that publishes a workspace whose ticket has an enabled on-create rule
 * broadcasting a fixed text to agents, adds two tickets with statuses Outage and Open, and then
 * checks, as two newly added agents, which ticket alerts each one sees.
 * publishTicketsWithBroadcastRule builds the draft definition tree with the static helpers
 * version, field and arguments, then adds and publishes it inside an admin session that is closed
 * afterwards. The test opens one user session at a time and closes each before opening the next.
 * endSession closes any session an assertion left open. Names and logins get a base-36 nanoTime
 * suffix so repeated runs against the same database do not reuse them.
 */
package com.lorlarix.footprints.business.notification.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationService;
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
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.TicketAlert;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Broadcasts from the started server: the workflow rule "status is Outage: broadcast 'The mail server is down' to the
 * agents" (rule action globalTicketAlert) fires on the create of an item; the workspace's agent sees the broadcast
 * until he marks it read, an agent of no profile in the workspace never sees it; an item of another status broadcasts
 * nothing.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class BroadcastJobTest {

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SystemSessionService _systemSessionService;

	/**
	 * Runs after each test, so a session left open when an assertion fails is not kept for later
	 * tests.
	 */
	@After
	public void endSession() {
		if (SystemSessionContext.hasValidSession()) {
			SystemSessionContext.invalidateSession();
		}
	}

	@Test
	public void aRuleBroadcastsToTheWorkspaceAgentsUntilRead() {
		ItemDefinitionVersion item = publishTicketsWithBroadcastRule();
		long workspaceId = item.getContainerDefinitionVersion().getDefinition().getId();
		// Both tickets are added in one new transaction under the RULE component context. Index 0
		// holds the Outage ticket and index 1 the Open ticket, and alertsOf and the assertions
		// below rely on that order.
		long[] ids = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
				() -> TransactionCallbackUtils.executeInNewTransaction(() -> new long[] { add(item, "Outage"), add(item, "Open") }));

		// A second suffix, separate from the one used for the definitions, which keeps both logins
		// distinct across runs.
		String stamp = Long.toString(System.nanoTime(), 36);
		AgentProfile profile = new AgentProfile();
		profile.setDefinitionId(workspaceId);
		// The workspace profile takes the first AGENT role found for the new workspace. get(0)
		// throws if the workspace has no such role.
		profile.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
		ApplicationUser agent = agent("bagent" + stamp, Collections.<WorkspaceProfile> singletonList(profile));
		// The outsider has the same kind of system profile but no workspace profile, so the test
		// expects it to see no alert from this workspace.
		ApplicationUser outsider = agent("boutsider" + stamp, new ArrayList<WorkspaceProfile>());

		// Reloads the Outage ticket with no dependencies, under the rule context, before the agent
		// session opens. The message generator needs this item further down.
		AggregateDynamicItem outage = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
				() -> TransactionCallbackUtils.executeInNewTransaction(
						() -> _dynamicItemService.getById(item.getId(), ids[0], DynamicItemDependencies.NO.getFilter())));
		_systemSessionService.createUserSession(agent);
		// One alert is expected: the Open ticket fails the isEqual condition on status, so only
		// the Outage ticket produces an alert.
		List<TicketAlert> alerts = alertsOf(ids);
		assertEquals(1, alerts.size());
		assertEquals(ids[0], alerts.get(0).getTicketId().longValue());
		assertEquals("The mail server is down", _notificationService.generateBroadcastNotificationMessageForUser(alerts.get(0), outage));
		// Once the alert is marked read, the same query must return nothing for this agent.
		_notificationService.markAlertsRead(Arrays.asList(alerts.get(0).getId()));
		assertTrue(alertsOf(ids).isEmpty());
		// Closed here, before the outsider's session is created, so the two users' checks don't
		// overlap.
		SystemSessionContext.invalidateSession();

		_systemSessionService.createUserSession(outsider);
		assertTrue(alertsOf(ids).isEmpty());
	}

	/**
	 * Keeps only alerts for this test's two tickets, so alerts left by other tests or earlier runs
	 * do not change the counts.
	 */
	private List<TicketAlert> alertsOf(long[] ids) {
		return _notificationService.findNotSentTicketAlerts().stream()
				.filter(alert -> alert.getTicketId().longValue() == ids[0] || alert.getTicketId().longValue() == ids[1])
				.collect(Collectors.toList());
	}

	/** An agent whose system profile has the seeded system-level agent role (System Administrator). */
	private ApplicationUser agent(String login, List<WorkspaceProfile> profiles) {
		// Fixed-license system profile whose role is the first system role of type AGENT.
		// findFirst().get() throws if no such role is seeded.
		AgentSystemProfile system = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
		system.setRole(_userManagementRoleService.findSystemRoles().stream().filter(role -> role.getType() == UserType.AGENT)
				.findFirst().get());
		return _userManagementService.addUser(new ApplicationUser(login, "Agent-pw1"), system, profiles);
	}

	/**
	 * Builds an item of the ticket definition with only the status set. It is added with the RULES
	 * dependency filter, under which the test expects the on-create rule to fire. Returns the
	 * generated item id.
	 */
	private long add(ItemDefinitionVersion item, String status) {
		AggregateDynamicItem dynamicItem = new AggregateDynamicItem(item.getDefinition().getId());
		dynamicItem.setDynamicFieldValue("status", status);
		return _dynamicItemService.add(item.getId(), dynamicItem, DynamicItemDependencies.RULES.getFilter()).getId();
	}

	/**
	 * A workspace with a ticket (item number, status) and the rule on create "status is Outage: broadcast to the
	 * agents", designed and published by the administrator.
	 */
	private ItemDefinitionVersion publishTicketsWithBroadcastRule() {
		// The suffix makes the workspace and ticket names unique per run. The rule and its parts
		// keep fixed names.
		String stamp = Long.toString(System.nanoTime(), 36);
		ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) version(DefinitionType.CONTAINER, "w" + stamp);
		workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
		ItemDefinitionVersion item = (ItemDefinitionVersion) version(DefinitionType.ITEM, "t" + stamp);
		item.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
		// The ticket definition is attached to the workspace, so adding the workspace below also
		// adds the ticket, its fields and its rule.
		workspace.addItemDefinitionVersion(item);
		item.addFieldDefinitionVersion(field("itemNumber", FieldType.NUMBERFIELD, FieldRole.ITEM_NUMBER));
		// Status is a text field with the STATUS role. Its value is what the rule condition
		// compares.
		item.addFieldDefinitionVersion(field("status", FieldType.TEXTFIELD, FieldRole.STATUS));

		RuleDefinitionVersion rule = (RuleDefinitionVersion) version(DefinitionType.RULE, "outageRule");
		// ON_CREATE means the rule is evaluated when a ticket is added, as add does for both
		// tickets.
		rule.setTriggers(Arrays.asList(RuleTrigger.ON_CREATE));
		rule.setEnabled(true);
		item.addChildDefinitionVersion(rule);
		RuleConditionDefinitionVersion condition = (RuleConditionDefinitionVersion) version(DefinitionType.RULE_CONDITION, "c");
		condition.setRuleOperation("isEqual");
		// Argument 1 names the field and argument 2 holds the value it must equal.
		arguments(condition, "status", "Outage");
		rule.addRuleConditionDefinitionVersion(condition);
		RuleActionDefinitionVersion action = (RuleActionDefinitionVersion) version(DefinitionType.RULE_ACTION, "a");
		action.setRuleOperation(BroadcastAction.RULE_OPERATION_CODE);
		// Four action arguments with sequences 1 to 4: recipient role AGENT, message type
		// SIMPLE_TEXT, a third argument left without a value, and the broadcast text.
		arguments(action, "AGENT", "SIMPLE_TEXT", null, "The mail server is down");
		rule.addRuleActionDefinitionVersion(action);

		// The definitions are added and published as the admin user. The finally block closes that
		// session even when add or publish throws.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		try {
			// Adding and publishing run in separate new transactions, and only the draft id is
			// carried from the first to the second.
			long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
			return TransactionCallbackUtils.executeInNewTransaction(() -> {
				// publish(draftId, false) returns the published container. Its first item version
				// is the ticket, since the workspace holds only one item definition.
				ItemDefinitionVersion published = _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next();
				// Reads the container's definition id inside the transaction, before the object is
				// returned and used outside it at the start of the test.
				published.getContainerDefinitionVersion().getDefinition().getId();
				return published;
			});
		} finally {
			SystemSessionContext.invalidateSession();
		}
	}

	/**
	 * Sets the operation's sequence to 1 and appends one argument per value, numbered 1, 2, and so
	 * on. A non-null value becomes that argument's single value with sequence 1, and a null adds
	 * an argument with no value. For example, ("status", "Outage") gives argument 1 holding
	 * "status" and argument 2 holding "Outage".
	 */
	private static void arguments(RuleActionDefinitionVersion operation, String... values) {
		operation.setSequence(1L);
		long sequence = 1;
		for (String value : values) {
			RuleArgumentDefinitionVersion argument = (RuleArgumentDefinitionVersion) version(DefinitionType.RULE_ARGUMENT, null);
			argument.setSequence(sequence++);
			if (value != null) {
				RuleArgumentValueDefinitionVersion argumentValue = (RuleArgumentValueDefinitionVersion) version(DefinitionType.RULE_ARGUMENT_VALUE, null);
				argumentValue.setSequence(1L);
				argumentValue.setValue(value);
				argument.addRuleArgumentValueDefinitionVersion(argumentValue);
			}
			operation.addRuleArgumentDefinitionVersion(argument);
		}
	}

	/**
	 * Sets the field type, the data type derived from that type, and the field role on a draft
	 * field version.
	 */
	private static FieldDefinitionVersion field(String name, FieldType type, FieldRole role) {
		FieldDefinitionVersion field = (FieldDefinitionVersion) version(DefinitionType.FIELD, name);
		field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
		field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
		field.updateValue(FieldConfigurationSettings.FIELD_ROLE, role);
		return field;
	}

	/**
	 * Creates the subtype for the given definition type, with fresh random GUIDs for both the
	 * version and its definition, in DRAFT status. A null name leaves the internal and external
	 * names unset, as for rule arguments.
	 */
	private static DefinitionVersion version(DefinitionType type, String name) {
		DefinitionVersion version = type.instantiate();
		version.setGuid(UUID.randomUUID().toString());
		version.setDefinitionGuid(UUID.randomUUID().toString());
		version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
		if (name != null) {
			version.setInternalName(name);
			version.setExternalName(name);
		}
		return version;
	}
}

/*
 * Each test publishes a fresh workspace whose single ticket definition carries seven rules, each
 * gated by a "status is equal to" condition, and adds two items through the item service. It then
 * drives those items through updates, copies, moves, links, a rule reload or a wait, and checks
 * the resolution field, the rule hit count, alerts, the item count or a received e-mail. Designer
 * calls run under an admin user session; item calls run through transaction(), which wraps each
 * Spring transaction in the RULE component context. publishItemDefinitionWithRule must run first,
 * because add, get and update use the published version's ids.
 */
package com.lorlarix.footprints.business.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Collectors;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.lorlarix.footprints.business.FootprintsServer;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationEmailSenderJob;
import com.lorlarix.footprints.business.notification.administration.DefaultNotificationAdministrationService;
import com.lorlarix.footprints.business.notification.broadcast.BroadcastService;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.business.container.dynamicitem.DefaultContainerDynamicItemService;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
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
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTimeBasedTriggerOption;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.messaging.MessagingConfigurationInfo;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleSpecification;
import com.lorlarix.footprints.core.rule.RuleUsageStatisticService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

/**
 * Workflow rules of the server's context: "when the status changes to Closed, set the resolution to Done" is
 * published with its workspace and fires on an item update through the business item service; the time-based rule "status is Waiting:
 * set the resolution to Reminded", checked every minute, fires from the TimeBasedRulesJob that its publication
 * scheduled; the rules loaded from the stored definitions, as at the start, fire.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + FootprintsServer.CONTEXT_RESOURCE)
@TestPropertySource("classpath:footprints-environment.properties")
public class WorkflowRuleTest
{
    /**
     * Looks up definition subtypes while the drafts are built, then saves and publishes the
     * workspace.
     */
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private RuleService _ruleService;

    /**
     * Gives access to the per-rule hit counts that the first test checks.
     */
    @Autowired
    private RuleUsageStatisticService _ruleUsageStatisticService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    /**
     * Injected as the concrete class because the copy and move calls are made on it.
     */
    @Autowired
    private DefaultContainerDynamicItemService _itemCopyService;

    /**
     * Backs every TransactionTemplate made by transaction().
     */
    @Autowired
    private PlatformTransactionManager _transactionManager;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Lists the not-sent ticket alerts of a user, which the alert test filters to its own
     * definition version.
     */
    @Autowired
    private BroadcastService _broadcastService;

    /**
     * Reads and saves the messaging, system and workspace notification settings for the e-mail
     * test.
     */
    @Autowired
    private DefaultNotificationAdministrationService _notificationAdministrationService;

    @Test
    public void aSetFieldRuleFiresOnTheUpdateToItsStatus()
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        TransactionTemplate transaction = transaction();
        // Both items start Open, which matches none of the seven rules' conditions, so adding them
        // sets no resolution.
        long[] ids = add(item, "Open", "Open");

        // Each update runs in its own transaction, so the rule's effect is committed before the
        // read below.
        transaction.execute(status -> update(item, ids[0], "Closed"));
        transaction.execute(status -> update(item, ids[1], "Pending"));

        assertEquals("Done", transaction.execute(status -> get(item, ids[0]).getDynamicFieldValue("resolution")));
        // Pending matches no condition, so the second item's resolution stays as it was when
        // added.
        assertEquals("", transaction.execute(status -> get(item, ids[1]).getDynamicFieldValue("resolution")));
        // the rule's hit, counted by the item service and written to the usage table by flush
        String ruleGuid = item.findRuleDefinitionVersions().stream().filter(rule -> "closeRule".equals(rule.getInternalName()))
                .findFirst().get().getDefinitionGuid();
        // Two updates ran, but only the one to Closed met closeRule's condition, so the expected
        // count is 1.
        assertEquals(Integer.valueOf(1), transaction.execute(status -> {
            _ruleUsageStatisticService.flush();
            return _ruleUsageStatisticService.getRuleUsageStatistic(ruleGuid).getHitCount();
        }));
    }

    /**
     * A copy fires the source's "upon item copy" rule and the new item's "on create as part of a copy/move" rule; a move
     * fires the latter on the new item and deletes the source.
     */
    @Test
    public void copyAndMoveFireTheirRules()
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        TransactionTemplate transaction = transaction();
        // Status Copied meets both copyRule (ON_COPY) and duplicateRule (ON_COPY_MOVE).
        long[] ids = add(item, "Copied", "Copied");

        // Copies within the same item definition version, since source and target ids are equal;
        // the new item is built with status Copied, so duplicateRule's condition holds for it as
        // well.
        long copyId = transaction.execute(status -> _itemCopyService.copy(ids[0], item.getId(), item.getId(),
                newItem(item, "Copied"), RuleExecutionScope.ALL_RULES, false, DynamicItemDependencies.RULES.getFilter()).getId());
        // The move's new item also has status Copied, so duplicateRule fires on it, while the
        // source ids[1] is deleted.
        long movedId = transaction.execute(status -> _itemCopyService.move(ids[1], item.getId(), item.getId(),
                newItem(item, "Copied"), DynamicItemDependencies.RULES.getFilter()).getId());

        assertEquals("Source", transaction.execute(status -> get(item, ids[0]).getDynamicFieldValue("resolution")));
        assertEquals("Duplicate", transaction.execute(status -> get(item, copyId).getDynamicFieldValue("resolution")));
        assertEquals("Duplicate", transaction.execute(status -> get(item, movedId).getDynamicFieldValue("resolution")));
        // Three items remain: ids[0], its copy and the moved item; ids[1] was removed by the move.
        assertEquals(Integer.valueOf(3), transaction.execute(status -> _dynamicItemService.countAll(item.getId())));
    }

    /**
     * The update of an item fires the "on linked item update" rule of the item linked to it.
     */
    @Test
    public void aLinkedItemUpdateFiresTheRuleOfTheOtherItem()
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        TransactionTemplate transaction = transaction();
        // Only the first item has status Linked, so only its linkedRule can meet its condition.
        long[] ids = add(item, "Linked", "Open");
        // Both ends of the link belong to the same item definition.
        long definitionId = item.getDefinition().getId();
        transaction.execute(status -> {
            // Links ids[0] to ids[1] with the related-tickets link type, in its own committed
            // transaction before the update.
            _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[0], ids[1],
                    _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS));
            return null;
        });

        // Updating the second item fires the ON_LINKED_UPDATE rule of the first item, whose status
        // is Linked.
        transaction.execute(status -> update(item, ids[1], "Pending"));

        assertEquals("Neighbour updated", transaction.execute(status -> get(item, ids[0]).getDynamicFieldValue("resolution")));
        // The updated item itself has status Pending, which matches no condition.
        assertEquals("", transaction.execute(status -> get(item, ids[1]).getDynamicFieldValue("resolution")));
    }

    /**
     * A rule whose action takes the holder of delayed side effects (the global ticket alert) publishes and fires: the
     * closed item gets its alert.
     */
    @Test
    public void anActionWithDelayedSideEffectsFires()
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        TransactionTemplate transaction = transaction();
        long[] ids = add(item, "Open", "Open");

        // Status Alerted meets alertRule, whose action creates the ticket alert.
        transaction.execute(status -> update(item, ids[0], "Alerted"));

        long adminId = _userManagementService.getUserByLogin("admin").getId();
        // Keeps only the alerts of this test's definition version, because other tests add alerts
        // to the same store; each alert is rendered as message text plus ticket id, for example
        // "Alerted 42" when ids[0] is 42.
        assertEquals(Arrays.asList("Alerted " + ids[0]), _broadcastService.findNotSentTicketAlerts(adminId).stream()
                .filter(alert -> alert.getDefinitionVersionId().longValue() == item.getId().longValue())
                .map(alert -> alert.getBroadcastMessage().getMessageText() + " " + alert.getTicketId()).collect(Collectors.toList()));
    }

    /**
     * A rule's e-mail to a specified address that is no user's, sent under the workspace's Guest role, reaches its
     * SMTP server when the update's transaction ends (through the notification sender job).
     */
    @Test
    public void aSendEmailRuleReachesAnAddressOfNoUser() throws Exception
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        long[] ids = add(item, "Open", "Open");
        // The SMTP test server listens on a dynamic port, which is then written into the messaging
        // configuration.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        // Changing the configuration needs a user session; it is invalidated before the update so
        // that the update runs only in the rules component context.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        MessagingConfigurationInfo messaging = _notificationAdministrationService.getMessagingConfigurationInfo();
        // Starts from a new configuration object when none is stored yet.
        messaging = messaging == null ? new MessagingConfigurationInfo() : messaging;
        messaging.setSmtpServerName("127.0.0.1");
        messaging.setSmtpServerPort(Long.valueOf(greenMail.getSmtp().getPort()));
        _notificationAdministrationService.saveConfigurationInfo(messaging);
        NotificationConfigurationInfo notifications = _notificationAdministrationService.getSystemConfigurationInfo();
        // The previous flag is kept so that the finally block can restore it.
        Boolean enabled = notifications.isNotificationEnabled();
        notifications.setNotificationEnable(Boolean.TRUE);
        _notificationAdministrationService.saveConfigurationInfo(notifications);
        // Enables notifications for this test's workspace and its item definition.
        _notificationAdministrationService.saveConfiguration(new NotificationWorkspaceConfigurationInfo(item.getContainerDefinitionVersion()
                .getDefinition().getId()), Collections.singletonList(new ItemNotificationConfigurationInfo(item.getDefinition().getId())));
        SystemSessionContext.invalidateSession();
        try {
            // Status Mailed meets mailRule, whose e-mail is queued during the update's
            // transaction.
            transaction().execute(status -> update(item, ids[0], "Mailed"));
            NotificationEmailSenderJob sender = new NotificationEmailSenderJob();
            // Runs the sender job's lifecycle by hand, in order and with null arguments, to send
            // the queued message.
            sender.preRun(null);
            sender.run(null);
            sender.postRun(null);
            // Waits at most 10000 ms for one message.
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            assertEquals("Ticket mailed", greenMail.getReceivedMessagesForDomain("outsider@example.org")[0].getSubject());
        } finally {
            // Restores the notification flag under a fresh admin session, then stops the server
            // even if an assertion failed.
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            notifications.setNotificationEnable(enabled);
            _notificationAdministrationService.saveConfigurationInfo(notifications);
            SystemSessionContext.invalidateSession();
            greenMail.stop();
        }
    }

    @Test
    public void theRulesLoadedAsAtTheStartFire()
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        long[] ids = add(item, "Open", "Open");
        // as DefaultRuleSpecificationLoader does at the start: every rule again, from the stored active definitions
        transaction().execute(status -> {
            // An empty list with true reloads every rule from the stored definitions, replacing
            // those handed over at publication.
            _ruleService.publish(Collections.<RuleSpecification> emptyList(), true);
            return null;
        });

        // The update to Closed still sets Done, so closeRule survived the reload.
        transaction().execute(status -> update(item, ids[0], "Closed"));
        assertEquals("Done", transaction().execute(status -> get(item, ids[0]).getDynamicFieldValue("resolution")));
    }

    /**
     * The "every minute" rule of the published workspace fires from the job that its publication scheduled.
     */
    @Test
    public void aTimeBasedRuleFiresFromItsJob() throws InterruptedException
    {
        ItemDefinitionVersion item = publishItemDefinitionWithRule();
        // Only the first item is Waiting, which is remindRule's condition; the second, Open, is
        // the control.
        long[] ids = add(item, "Waiting", "Open");

        TransactionTemplate transaction = transaction();
        Object resolution = null;
        // Polls once a second, at most 120 times (about two minutes), and stops as soon as the
        // first item reads Reminded.
        for (int wait = 0; wait < 120 && !"Reminded".equals(resolution); wait++) {
            Thread.sleep(1000);
            resolution = transaction.execute(status -> get(item, ids[0]).getDynamicFieldValue("resolution"));
        }
        assertEquals("Reminded", resolution);
        // The Open item must stay untouched by the time-based rule.
        assertEquals("", transaction.execute(status -> get(item, ids[1]).getDynamicFieldValue("resolution")));
    }

    /**
     * The server's callers run the item service in a transaction, here in the session of the rules' component.
     */
    private TransactionTemplate transaction()
    {
        // A new template is made for each call; execute is overridden so that the RULE component
        // context is entered before Spring opens the transaction.
        return new TransactionTemplate(_transactionManager) {
            @Override
            public <T> T execute(TransactionCallback<T> action) {
                return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE, () -> super.execute(action));
            }
        };
    }

    private long[] add(ItemDefinitionVersion item, String firstStatus, String secondStatus)
    {
        // Both items are added in one transaction, and the array holds their ids in the order of
        // the two statuses.
        return transaction().execute(status -> new long[] {
                _dynamicItemService.add(item.getId(), newItem(item, firstStatus), DynamicItemDependencies.RULES.getFilter()).getId(),
                _dynamicItemService.add(item.getId(), newItem(item, secondStatus), DynamicItemDependencies.RULES.getFilter()).getId() });
    }

    private AggregateDynamicItem get(ItemDefinitionVersion item, long id)
    {
        // Callers run this inside a transaction; the RULES filter is used for every read.
        return _dynamicItemService.getById(item.getId(), id, DynamicItemDependencies.RULES.getFilter());
    }

    private AggregateDynamicItem update(ItemDefinitionVersion item, long id, String status)
    {
        // Reads the current item first, so only its status changes before the update.
        AggregateDynamicItem dynamicItem = get(item, id);
        dynamicItem.setDynamicFieldValue("status", status);
        return _dynamicItemService.update(item.getId(), dynamicItem, DynamicItemDependencies.RULES.getFilter());
    }

    private static AggregateDynamicItem newItem(ItemDefinitionVersion item, String status)
    {
        // Uses the definition id, not the version id, and sets only the status.
        AggregateDynamicItem dynamicItem = new AggregateDynamicItem(item.getDefinition().getId());
        dynamicItem.setDynamicFieldValue("status", status);
        return dynamicItem;
    }

    /**
     * A ticket item definition (status, resolution) with the rule on update "status is Closed: set resolution to
     * Done", saved and published with its rule.
     */
    private ItemDefinitionVersion publishItemDefinitionWithRule()
    {
        // The nanoTime suffix keeps each test's item and workspace names distinct within the
        // shared database.
        ItemDefinitionVersion item = (ItemDefinitionVersion) newVersion(DefinitionType.ITEM, "t" + System.nanoTime());
        item.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) newVersion(DefinitionType.CONTAINER, "w" + System.nanoTime());
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        workspace.addItemDefinitionVersion(item);
        // Number field in the item-number role; field() creates text fields, so the type and data
        // type are overridden here.
        FieldDefinitionVersion number = field("itemNumber");
        number.updateValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.NUMBERFIELD);
        number.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, FieldType.NUMBERFIELD.getDataType());
        number.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ITEM_NUMBER);
        item.addFieldDefinitionVersion(number);
        FieldDefinitionVersion statusField = field("status");
        statusField.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.STATUS);
        item.addFieldDefinitionVersion(statusField);
        item.addFieldDefinitionVersion(field("resolution"));
        // Date-time field in the created-on role.
        FieldDefinitionVersion createdOn = field("createdOn");
        createdOn.updateValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.DATETIMEFIELD);
        createdOn.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, FieldType.DATETIMEFIELD.getDataType());
        createdOn.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ATTRIBUTE_CREATED_ON);
        item.addFieldDefinitionVersion(createdOn);
        // Every rule is attached to the same ticket definition; the status values it matches are
        // Closed, Waiting, Copied (two rules), Linked, Alerted and Mailed.
        rule(item, "closeRule", RuleTrigger.ON_UPDATE, "Closed", "Done");
        RuleDefinitionVersion remindRule = rule(item, "remindRule", RuleTrigger.TIME_BASED, "Waiting", "Reminded");
        // Fires minutely, with "1" as the minute option, which aTimeBasedRuleFiresFromItsJob waits
        // on.
        remindRule.setFireTimeBasedOption(Long.valueOf(RuleTimeBasedTriggerOption.MINUTELY.getId()));
        remindRule.setTimeBasedOptionMinute("1");
        rule(item, "copyRule", RuleTrigger.ON_COPY, "Copied", "Source");
        rule(item, "linkedRule", RuleTrigger.ON_LINKED_UPDATE, "Linked", "Neighbour updated");
        // Calls the varargs overload directly with four action arguments, the third of which has
        // no value.
        rule(item, "alertRule", RuleTrigger.ON_UPDATE, "Alerted", "globalTicketAlert", "ALL", "SIMPLE_TEXT", null, "Alerted");
        rule(item, "duplicateRule", RuleTrigger.ON_COPY_MOVE, "Copied", "Duplicate");
        // Its subject is the one the e-mail test expects; mailRule refers to the template by its
        // definition GUID.
        NotificationTemplateDefinitionVersion template = (NotificationTemplateDefinitionVersion) newVersion(DefinitionType.NOTIFICATION_TEMPLATE, "m");
        template.setTemplateName("Mailed");
        template.setLocaleCode("en_US");
        template.setTemplateGroupGuid(UUID.randomUUID().toString());
        template.setSubjectTemplate("Ticket mailed");
        template.setHtmlTemplate("<p>The ticket was mailed.</p>");
        template.setTextTemplate("The ticket was mailed.");
        template.setIncludeAttachments(false);
        template.setCreateTextPlainTemplateAutomatically(false);
        template.setCharacterBetweenLabels(": ");
        workspace.addNotificationTemplateDefinitionVersion(template);
        // "send e-mail to" the specified address, with the template, of normal importance
        rule(item, "mailRule", RuleTrigger.ON_UPDATE, "Mailed", "sendEmail", "SPECIFIED", template.getDefinitionGuid(), "NORMAL", "false",
                "outsider@example.org", null, "false", "false", "false", "false", null, null);

        // As the designer's calls run: each in its own transaction, under the administrator's session; the
        // publication hands the rules to the RuleService (RuleDefinitionPublisher).
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // Saving and publishing each run in their own new transaction, and the session is
        // invalidated whatever happens.
        try {
            long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
            return TransactionCallbackUtils.executeInNewTransaction(() -> {
                // The workspace holds a single item definition, so the first one from the
                // published workspace is the ticket.
                ItemDefinitionVersion published = _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next();
                // read in the transaction what the tests use later
                for (RuleDefinitionVersion rule : published.findRuleDefinitionVersions()) {
                    rule.getTriggers();
                }
                // The container definition id is needed later by the e-mail test, outside this
                // transaction.
                published.getContainerDefinitionVersion().getDefinition().getId();
                return published;
            });
        } finally {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * The rule with the trigger "status is (status): set resolution to (resolution)".
     */
    private static RuleDefinitionVersion rule(ItemDefinitionVersion item, String name, RuleTrigger trigger, String status, String resolution)
    {
        // A setFieldValue action with five arguments: value kind, target field resolution, the
        // value, an empty fourth argument, and ADD_SELECTED.
        return rule(item, name, trigger, status, "setFieldValue", "IMM_VALUE", "resolution", resolution, null, "ADD_SELECTED");
    }

    /**
     * The rule with the trigger "status is (status): (action)".
     */
    private static RuleDefinitionVersion rule(ItemDefinitionVersion item, String name, RuleTrigger trigger, String status, String action,
            String... actionArguments)
    {
        // newVersion adds no suffix, so rule names stay as given; the first test finds closeRule
        // by this exact name.
        RuleDefinitionVersion rule = (RuleDefinitionVersion) newVersion(DefinitionType.RULE, name);
        rule.setTriggers(Arrays.asList(trigger));
        rule.setEnabled(true);
        item.addChildDefinitionVersion(rule);
        RuleConditionDefinitionVersion condition = (RuleConditionDefinitionVersion) newVersion(DefinitionType.RULE_CONDITION, "c");
        condition.setRuleOperation("isEqual");
        // The condition's two arguments are the field name status and the value it must equal.
        arguments(condition, "status", status);
        rule.addRuleConditionDefinitionVersion(condition);
        RuleActionDefinitionVersion ruleAction = (RuleActionDefinitionVersion) newVersion(DefinitionType.RULE_ACTION, "a");
        ruleAction.setRuleOperation(action);
        arguments(ruleAction, actionArguments);
        rule.addRuleActionDefinitionVersion(ruleAction);
        return rule;
    }

    /**
     * Sets the operation's own sequence to 1 and numbers the arguments from 1 in the order given;
     * a null value still takes a position but gets no value, so ("a", null, "b") gives sequences
     * 1, 2 and 3 with argument 2 empty.
     */
    private static void arguments(RuleActionDefinitionVersion operation, String... values)
    {
        operation.setSequence(1L);
        long sequence = 1;
        for (String value : values) {
            RuleArgumentDefinitionVersion argument = (RuleArgumentDefinitionVersion) newVersion(DefinitionType.RULE_ARGUMENT, null);
            argument.setSequence(sequence++);
            if (value != null) {
                RuleArgumentValueDefinitionVersion argumentValue = (RuleArgumentValueDefinitionVersion) newVersion(DefinitionType.RULE_ARGUMENT_VALUE, null);
                argumentValue.setSequence(1L);
                argumentValue.setValue(value);
                argument.addRuleArgumentValueDefinitionVersion(argumentValue);
            }
            operation.addRuleArgumentDefinitionVersion(argument);
        }
    }

    private static FieldDefinitionVersion field(String name)
    {
        // Text field by default; callers override the type, data type or role where needed.
        FieldDefinitionVersion field = (FieldDefinitionVersion) newVersion(DefinitionType.FIELD, name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.TEXTFIELD);
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, FieldType.TEXTFIELD.getDataType());
        return field;
    }

    private static DefinitionVersion newVersion(DefinitionType type, String name)
    {
        // Random GUIDs and DRAFT status; a null name leaves both names unset, as for arguments and
        // argument values.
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

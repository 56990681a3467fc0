/*
 * Saves a draft workspace with a ticket and a work-target item definition under the admin session.
 * It expects creating the ticket-to-work-target relationship to fail with a
 * LicensingServiceException somewhere in the cause chain, then publishes the workspace. It then
 * adds and updates a ticket, each step in its own transaction under the rules component's session
 * through asRules. It checks that the ticket's on-update rule counted one hit and that the ticket
 * has no linked work targets. The helpers item, field, serviceLevelRule and version only build
 * unsaved draft objects, and all of them are attached to the workspace before add saves it.
 */
package com.lorlarix.footprints.business.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.UUID;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;

import com.lorlarix.footprints.business.FootprintsServer;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleRemoveValidator;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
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
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.rule.RuleUsageStatisticService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Service-level targets from the server's context, as far as they go without a licence: the designer refuses the
 * Ticket/Work Target relationship (the licence check of relationship design answers "not entitled"), so the ticket's
 * "activate service response and resolution enforcement" rule, published and fired on the ticket's update, finds no
 * work target definition to make targets of, and the ticket gets none.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + FootprintsServer.CONTEXT_RESOURCE)
@TestPropertySource("classpath:footprints-environment.properties")
public class ServiceLevelTargetTest
{
    /**
     * Serves both sides of the test: it looks up definition subtypes by name while the drafts are
     * built, then adds, relates and publishes the workspace.
     */
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Every call passes the published item definition version id together with the RULES
     * dependency filter, or the NO filter for the final link lookup.
     */
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    /**
     * The link type's definition version id is used twice: for the refused relationship and for
     * the final lookup of linked items.
     */
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * The hit count is read only after flush, inside the same rules-session transaction.
     */
    @Autowired
    private RuleUsageStatisticService _ruleUsageStatisticService;

    @Test
    public void theServiceLevelRuleRunsAndWorkTargetRelationshipsAreNotEntitled()
    {
        // version() appends a base-36 nanoTime suffix to the name, so each run creates a new
        // workspace and item names; find() later matches on those suffixed internal names.
        ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) version(DefinitionType.CONTAINER, "w");
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        // The ticket and work target each get itemNumber, status and title fields and are attached
        // to the workspace before it is saved.
        ItemDefinitionVersion ticket = item(workspace, "TICKET", "t");
        ItemDefinitionVersion workTarget = item(workspace, "WORK_TARGET", "wt");
        // a work target names the work schedule it is based on (WorkScheduleRemoveValidator reads that column)
        workTarget.addFieldDefinitionVersion(field(WorkScheduleRemoveValidator.WORK_TARGET_SCHEDULE_ATTR, FieldType.TEXTFIELD));
        // The GUID is fixed in version() before anything is saved, so it can be taken now and
        // later used as the key for the usage statistic.
        String ruleGuid = serviceLevelRule(ticket);
        long ticketToWorkTarget = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.TICKET_TO_WORK_TARGET).getId();

        // Designer calls run under the admin user session; the finally block invalidates it so
        // that the item calls below run only in the rules component context.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ItemDefinitionVersion published;
        try {
            // Only the draft's id leaves this transaction; each later step reloads the draft by id
            // in a fresh transaction.
            long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
            try {
                TransactionCallbackUtils.executeInNewTransaction(() -> {
                    // Both ends are looked up in the reloaded draft by internal name, so the ids
                    // passed are those of the stored item definition versions.
                    ContainerDefinitionVersion draft = _containerDefinitionService.getById(draftId, ContainerDefinitionVersion.class);
                    return _containerDefinitionService.createRelationship(ticketToWorkTarget, find(draft, ticket).getId(),
                            find(draft, workTarget).getId(), "Ticket");
                });
                // Reached only if createRelationship returns normally; fail throws an
                // AssertionError, which is an Error and so is not caught by the RuntimeException
                // clause.
                fail("a relationship is designed without a licence");
            } catch (RuntimeException refused) {
                // the licensing configuration holds no licence
                assertTrue(ExceptionUtils.indexOfThrowable(refused, LicensingServiceException.class) >= 0);
            }
            // Publishing runs in another new transaction after the refused attempt; find picks the
            // ticket out of the published workspace by internal name.
            published = TransactionCallbackUtils.executeInNewTransaction(
                    () -> find(_containerDefinitionService.publish(draftId, false), ticket));
        } finally {
            SystemSessionContext.invalidateSession();
        }

        // Read before the lambdas so they can capture it as an effectively final long.
        long ticketDefinitionId = published.getDefinition().getId();
        // the item service's callers run it in a transaction, here in the session of the rules' component
        long id = asRules(() -> {
            // Status Open matches the rule's isEqual condition, so the later update meets it.
            AggregateDynamicItem item = new AggregateDynamicItem(ticketDefinitionId);
            item.setDynamicFieldValue("status", "Open");
            // The rule's only trigger is ON_UPDATE, so the single hit checked at the end is
            // expected from the update below, not from this add.
            return _dynamicItemService.add(published.getId(), item, DynamicItemDependencies.RULES.getFilter()).getId();
        });
        String updated = asRules(() -> {
            // Reloaded in a new transaction; only the title changes, so status stays Open and the
            // condition still holds.
            AggregateDynamicItem item = _dynamicItemService.getById(published.getId(), id, DynamicItemDependencies.RULES.getFilter());
            item.setDynamicFieldValue("title", "Printer");
            // The title is read from the item that update returns, not from the local copy.
            return (String) _dynamicItemService.update(published.getId(), item, DynamicItemDependencies.RULES.getFilter()).getDynamicFieldValue("title");
        });

        assertEquals("Printer", updated);
        // the rule fired (its hit counted), and its action ran to the end
        assertEquals(Integer.valueOf(1), asRules(() -> {
            // Writes the counted hits so that the following read sees them.
            _ruleUsageStatisticService.flush();
            return _ruleUsageStatisticService.getRuleUsageStatistic(ruleGuid).getHitCount();
        }));
        // Uses the NO dependency filter; an empty result means the action found no work target to
        // link.
        assertTrue(asRules(() -> _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(
                ticketToWorkTarget, published.getId(), id, DynamicItemDependencies.NO.getFilter())).isEmpty());
    }

    /**
     * The component context is entered first and the new transaction is opened inside it, so the
     * whole transaction runs in the RULE session; the callback's value is returned unchanged.
     */
    private static <T> T asRules(SessionContextExecutionCallback<T> callback)
    {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
                () -> TransactionCallbackUtils.executeInNewTransaction(() -> callback.execute()));
    }

    private static ItemDefinitionVersion find(ContainerDefinitionVersion workspace, ItemDefinitionVersion item)
    {
        // Returns the first item definition version whose internal name equals the given item's;
        // get() throws NoSuchElementException if none matches.
        return workspace.findItemDefinitionVersions().stream().filter(version -> version.getInternalName().equals(item.getInternalName()))
                .findFirst().get();
    }

    /** An item definition of the subtype with a status (the status role) and a title. */
    private ItemDefinitionVersion item(ContainerDefinitionVersion workspace, String subtype, String name)
    {
        ItemDefinitionVersion item = (ItemDefinitionVersion) version(DefinitionType.ITEM, name);
        item.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName(subtype));
        // Each item also gets a number field in the item-number role.
        FieldDefinitionVersion number = field("itemNumber", FieldType.NUMBERFIELD);
        number.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ITEM_NUMBER);
        item.addFieldDefinitionVersion(number);
        FieldDefinitionVersion status = field("status", FieldType.TEXTFIELD);
        status.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.STATUS);
        item.addFieldDefinitionVersion(status);
        item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD));
        workspace.addItemDefinitionVersion(item);
        return item;
    }

    /** On update, status is Open: activate the service response and resolution enforcement. */
    private static String serviceLevelRule(ItemDefinitionVersion ticket)
    {
        // The rule has a single trigger, ON_UPDATE, and is enabled so that publishing hands it to
        // the rule engine.
        RuleDefinitionVersion rule = (RuleDefinitionVersion) version(DefinitionType.RULE, "slm");
        rule.setTriggers(java.util.Arrays.asList(RuleTrigger.ON_UPDATE));
        rule.setEnabled(true);
        ticket.addChildDefinitionVersion(rule);
        RuleConditionDefinitionVersion condition = (RuleConditionDefinitionVersion) version(DefinitionType.RULE_CONDITION, "c");
        condition.setRuleOperation("isEqual");
        condition.setSequence(1L);
        long sequence = 1;
        // Builds the condition's two arguments, sequence 1 for the field name status and sequence
        // 2 for the literal Open, each holding one value at sequence 1.
        for (String value : new String[] { "status", "Open" }) {
            RuleArgumentDefinitionVersion argument = (RuleArgumentDefinitionVersion) version(DefinitionType.RULE_ARGUMENT, null);
            argument.setSequence(sequence++);
            RuleArgumentValueDefinitionVersion argumentValue = (RuleArgumentValueDefinitionVersion) version(DefinitionType.RULE_ARGUMENT_VALUE, null);
            argumentValue.setSequence(1L);
            argumentValue.setValue(value);
            argument.addRuleArgumentValueDefinitionVersion(argumentValue);
            condition.addRuleArgumentDefinitionVersion(argument);
        }
        rule.addRuleConditionDefinitionVersion(condition);
        // The activateSLM action is given no arguments.
        RuleActionDefinitionVersion action = (RuleActionDefinitionVersion) version(DefinitionType.RULE_ACTION, "a");
        action.setRuleOperation("activateSLM");
        action.setSequence(1L);
        rule.addRuleActionDefinitionVersion(action);
        // The definition GUID, not the version GUID, is what the usage statistic is looked up by.
        return rule.getDefinitionGuid();
    }

    private static FieldDefinitionVersion field(String name, FieldType type)
    {
        // Passing a null name skips the suffix in version(), so the field keeps exactly the given
        // name, matching the keys used by setDynamicFieldValue.
        FieldDefinitionVersion field = (FieldDefinitionVersion) version(DefinitionType.FIELD, null);
        field.setInternalName(name);
        field.setExternalName(name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
        // The data type is derived from the field type, so the two settings always agree.
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
        return field;
    }

    private static DefinitionVersion version(DefinitionType type, String name)
    {
        // Both GUIDs are random, so no two drafts share an identity, and every version starts as
        // DRAFT.
        DefinitionVersion version = type.instantiate();
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
        if (name != null) {
            // Appends nanoTime in base 36; for example a nanoTime of 46656 turns "w" into "w1000".
            String unique = name + Long.toString(System.nanoTime(), 36);
            version.setInternalName(unique);
            version.setExternalName(unique);
        }
        return version;
    }
}

/*
 * Drives the save, delete and rule cascade for dynamic items. The add and update paths prepare an
 * item (templates, round-robin assignments, defaults, system fields, secondary links), then
 * processInternal saves it, fires rules against it and its linked items, and gathers the follow-up
 * work those rules ask for in a map keyed by RuleTrigger. processRuleResults works through that
 * map in trigger-id order and recurses into add, update, linked-rule runs and copies, each of
 * which builds and drains a map of its own. Every rule batch sits between beginRulesBatchActivity
 * and endRulesBatchActivity, and after a save the transaction is flushed before rules fire. The
 * public add and update schedule a per-thread audit reset once the whole cascade ends; the
 * internal overloads used during recursion do not.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.assetmgmt.AutomaticAssetLinkingService;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.container.audit.DynamicItemsAuditHelper;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.definition.QuickTemplateHelper;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.definition.RoundRobinHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.TemplateLinkHolder;
import com.lorlarix.footprints.business.container.dynamicitem.dependency.AggregateDynamicItemLoader;
import com.lorlarix.footprints.business.container.dynamicitem.dependency.AggregateDynamicItemPersistence;
import com.lorlarix.footprints.business.container.link.GlobalTicketValidator;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemErrorCode;
import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemException;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.helper.DefaultValueHelper;
import com.lorlarix.footprints.core.domain.business.rule.AllRulesAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleScopeType;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.AgendaGroupGenerator;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleConditionExtension;
import com.lorlarix.footprints.core.rule.RuleDelayedActionsManager;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleUsageStatisticService;
import com.lorlarix.footprints.core.rule.RulesExecutionResult;
import com.lorlarix.footprints.core.rule.UpdatedAggregateDynamicItem;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Main business service-component for AggregateDynamicItem-related operations.
 */
@Component
public class AggregateDynamicItemManager {

    /**
     * Field names compared by getLinkedAssetID. A secondary link whose values carry both is
     * matched against the items already linked, and a match with the same pair of values is
     * updated instead of being added again.
     */
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_ID = "device_id";
    private static final Log LOG = LogFactory.getLog();
    /**
     * Key read from secondary-link values; when it has a value, saveSecondaryLinks takes it as the
     * id of an existing item and updates that item rather than adding one.
     */
    private static final String FIELD_NAME_ID = "id";
    /**
     * Temporary value key. saveSecondaryLinks stores the target item's definition version id under
     * it on every item it returns, and buildDependencies removes it again to resolve the link's
     * target definition, so the value does not stay among the item's fields.
     */
    private static final String FIELD_NAME_DEFINITION_VERSION_ID = "definitionVersionId";
    private static final String FIELD_NAME_ASSIGNEES = "assignees";

    /**
     * Turns link rows into the loaded items on their other side, and decides which of a set of
     * candidate links still need creating.
     */
    @Autowired
    private LinkedDynamicItemsFinder _linkedDynamicItemsFinder;

    /**
     * Reads, adds, updates and removes items; add and update return the stored item together with
     * other items the save changed, which saveAggregateDynamicItem queues for ON_UPDATE.
     */
    @Autowired
    private AggregateDynamicItemPersistence _aggregateDynamicItemPersistence;

    /**
     * Used only to merge the previous item's journal notes into the saved item when journals were
     * loaded with a limit.
     */
    @Autowired
    private AggregateDynamicItemLoader _dynamicItemLoader;

    /**
     * Used only by flushChanges, so rows written by a save are visible to the queries that rules
     * run afterwards.
     */
    @Autowired
    private PlatformTransactionManager _platformTransactionManager;

    /**
     * Supplies, per relationship, the associated item versions that fireRules places in the rule
     * context.
     */
    @Autowired
    private RelationshipHelper _relationshipHelper;

    /**
     * Resolves definition versions by id or by active status and reports a publish in progress;
     * every definition lookup in this class goes through this field.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private AutomaticAssetLinkingService _automaticAssetLinkingService;

    @Autowired
    private QuickTemplateHelper _quickTemplateHelper;

    @Autowired
    private RoundRobinHelper _roundRobinHelper;

    @Autowired
    private DynamicItemValuesInitializer _dynamicItemInitializer;

    @Autowired
    private GlobalTicketValidator _globalTicketValidator;

    @Autowired
    private RuleService _ruleService;

    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private DynamicItemsAuditHelper _auditHelper;

    @Autowired
    private RuleUsageStatisticService _ruleUsageStatisticService;

    @Autowired
    private AgendaGroupGenerator _agendaGroupGenerator;

    @Autowired
    private DefaultValueHelper _defaultValueHelper;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private CalendarService _calendarService;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Sets the container definition service
     * @param containerDefinitionService containerDefinitionService
     */
    public void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService) {
        // Replaces the autowired instance, so all later definition lookups in this class use the
        // given service.
        _containerDefinitionService = containerDefinitionService;
    }

    /**
     * Delete the specified dynamic item
     * @param itemVersionId item version id
     * @param dynamicItemId item id
     * @param rulesScope rules scope
     */
    public void delete(long itemVersionId, long dynamicItemId, RuleExecutionScope rulesScope) {
        // Rejects ids of zero or below before any lookup; the null check after loading also fails
        // when the id names no stored row.
        Validate.isTrue(dynamicItemId > 0, "cannot delete unpersisted dynamic item");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting dynamic item for itemDefinitionVersionId = {0}, dynamicItemId = {1}, rulesScope = {2}",
                    itemVersionId, dynamicItemId, rulesScope);
        }
        ItemDefinitionVersion itemVersion = _containerDefinitionService.getById(itemVersionId, ItemDefinitionVersion.class);
        // Loaded with the RULES dependency filter, the same filter used for the linked items
        // below, so the rules see both with the same dependencies.
        AggregateDynamicItem dynamicItem = _aggregateDynamicItemPersistence.getById(itemVersion, dynamicItemId,
                DynamicItemDependencies.RULES.getFilter());
        Validate.notNull(dynamicItem, "cannot delete unpersisted dynamic item");
        // All links that touch this item, in either direction, read first so the items on their
        // other side can still be found before the item is removed.
        List<DynamicItemLink> allDynamicItemLinks = _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(
                itemVersion.getDefinition().getId(), dynamicItem.getId());
        List<AggregateDynamicItem> allLinkedDynamicItems = _linkedDynamicItemsFinder.findByLinks(
                itemVersion.getDefinition().getId(), dynamicItem.getId(), Sets.newHashSet(allDynamicItemLinks),
                DynamicItemDependencies.RULES.getFilter());
        // Follow-up work keyed by trigger; on delete it only ever receives ON_LINKED_DELETE
        // entries.
        Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(allLinkedDynamicItems)) {
            // For each link, the first linked item found on one of its sides gets one
            // ON_LINKED_DELETE entry carrying the link type and side from findLinkType; the break
            // stops a link from queuing more than one item.
            for (DynamicItemLink itemLink : allDynamicItemLinks) {
                for (AggregateDynamicItem linkedItem : allLinkedDynamicItems) {
                    Pair<Long, Long> linkType = findLinkType(linkedItem, itemLink);
                    if (linkType != null) {
                        addDynamicItemsForUpdate(RuleTrigger.ON_LINKED_DELETE, rulesScope,
                                linkedItem, dynamicItemsForUpdate, linkType, false, null);
                        break;
                    }
                }
            }
        }
        // Runs the linked-delete rules while the item still exists, with isTimeBased false and
        // handleLinkCondition true for any creations those rules request.
        processRuleResults(dynamicItemsForUpdate, dynamicItem, itemVersion, false, true);
        // Removal comes last, so if rule processing throws, the item is not removed.
        _aggregateDynamicItemPersistence.remove(dynamicItem);
    }

    /**
     * Add a dynamic item. All custom-logic is handled when this operation is invoked.
     * @param itemVersionId item version id
     * @param newDynamicItem the new item to be added
     * @param rulesScope the rule scope
     * @param handleLinkCondition handle link condition
     * @param isFirstRun whether this is first run
     * @param isTimeBased whether this is time-based run
     * @param filter the dependency filter
     * @return the newly added item
     */
    public AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem newDynamicItem,
            RuleExecutionScope rulesScope, boolean handleLinkCondition, boolean isFirstRun, boolean isTimeBased,
            DependencyFilter filter) {
        // Delegates with isProcessingRuleResults false and no link type or side, so field
        // permissions are checked and saves run in the caller's own session context.
        AggregateDynamicItem aggregateDynamicItem = add(itemVersionId, newDynamicItem, rulesScope, handleLinkCondition,
                isFirstRun, isTimeBased, false, null, null, filter);
        // reset the first audit activity for the current thread
        scheduleAuditActivityHolderFirstAuditActivityForCurrentThreadReset();
        return aggregateDynamicItem;
    }

    /**
     * Prepares a new item before the shared processing, in this order: automatic asset links,
     * quick-template values, round-robin assignments, required global values on new links, then
     * defaults. It then hands over to processInternal with the ON_CREATE trigger, no previous item
     * and an agenda group of all rules.
     */
    private AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem newDynamicItem,
            RuleExecutionScope rulesScope, boolean handleLinkCondition, boolean isFirstRun, boolean isTimeBased,
            boolean isProcessingRuleResults, Long linkTypeId, Long linkSideId, DependencyFilter filter) {

        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    "Adding dynamic item for itemDefinitionVersionId = {0}, filter = {1}, rulesScope = {2}, handleLinkCondition = {3}, isFirstRun = {4}, isTimeBased = {5}, isProcessingRuleResults = {6}, linkTypeId = {7}, linkSideId = {8}",
                    itemVersionId, filter, rulesScope, handleLinkCondition, isFirstRun, isTimeBased,
                    isProcessingRuleResults, linkTypeId, linkSideId);
        }
        ItemDefinitionVersion itemVersion = _containerDefinitionService.getById(itemVersionId, ItemDefinitionVersion.class);
        // Runs first, so asset links found here are among the secondary links that processInternal
        // later turns into stored items and created links.
        addLinkedAssets(itemVersion, newDynamicItem);
        _quickTemplateHelper.applyValuesFromTemplate(itemVersion, newDynamicItem);
        // Round robin applies only when both the caller's filter and the item's own filter load
        // assignments, the item has at least one, and the scope is not IMPORTS. The returned set
        // replaces the list, so equal assignments collapse into one and the order follows the set.
        if (filter.isLoadingAssignments() && newDynamicItem.getDependencyFilter().isLoadingAssignments()) {
            List<Assignment> assignments = newDynamicItem.getAssignments();
            if (assignments != null && !assignments.isEmpty() && !RuleExecutionScope.IMPORTS.equals(rulesScope)) {
                Set<Assignment> assignmentsSet = _roundRobinHelper.applyRoundRobinOnAssignments(newDynamicItem,
                        itemVersion, assignments);
                newDynamicItem.setAssignments(Lists.newArrayList(assignmentsSet));
            }
        }
        handleLinkCondition(handleLinkCondition, newDynamicItem);
        _defaultValueHelper.setDynamicItemDefaultValues(itemVersion, newDynamicItem);
        // handleLinkCondition travels on, but inside processInternal it only reaches
        // processRuleResults, where it governs the create, linked and copy actions that rules
        // request.
        return processInternal(itemVersion, newDynamicItem, null, isFirstRun, Sets.newHashSet(RuleTrigger.ON_CREATE),
                rulesScope, handleLinkCondition, isTimeBased, isProcessingRuleResults, linkTypeId, linkSideId, filter,
                new AllRulesAgendaGroup());
    }

    /**
     * Updates the dynamic item. All custom-logic is handled in this operation
     * @param itemVersionId item version id
     * @param updatedDynamicItem the item to be updated
     * @param rulesScope the rule scope
     * @param isFirstRun whether this is first run
     * @param ruleTriggers the triggers that potentially can cause changes within this run
     * @param isTimeBased whether this is time-based run
     * @param filter the dependency filter
     * @return the updated AggregateDynamicItem
     */
    public AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem updatedDynamicItem,
            RuleExecutionScope rulesScope, boolean isFirstRun, Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter,
            RuleAgendaGroup ruleAgendaGroup) {
        // Public entry with no known original, so the previous state is read from storage;
        // isProcessingRuleResult is false, so field permissions are checked against that stored
        // state.
        AggregateDynamicItem aggregateDynamicItem = update(itemVersionId, null, updatedDynamicItem, rulesScope, isFirstRun, ruleTriggers, isTimeBased,
                false, null, null, filter, ruleAgendaGroup);
        // reset the first audit activity for the current thread
        scheduleAuditActivityHolderFirstAuditActivityForCurrentThreadReset();
        return aggregateDynamicItem;
    }

    AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem updatedDynamicItem,
            RuleExecutionScope rulesScope, boolean isFirstRun, Set<RuleTrigger> ruleTriggers, boolean isTimeBased,
            boolean isProcessingRuleResult, Long linkTypeId, Long linkSideId, DependencyFilter filter,
            RuleAgendaGroup ruleAgendaGroup) {
        // Same as the full overload without an original item, so the previous state is loaded from
        // storage; copyInternal uses it, and it schedules no audit reset.
        return update(itemVersionId, null, updatedDynamicItem, rulesScope, isFirstRun, ruleTriggers, isTimeBased,
                isProcessingRuleResult, linkTypeId, linkSideId, filter, ruleAgendaGroup);
    }

    /**
     * Updates the dynamic item. All custom-logic is handled in this operation
     * @param itemVersionId item version id
     * @param originalDynamicItem the initial dynamic item
     * @param updatedDynamicItem the item to be updated
     * @param rulesScope the rule scope
     * @param isFirstRun whether this is first run
     * @param ruleTriggers the triggers that potentially can cause changes within this run
     * @param isTimeBased whether this is time-based run
     * @param isProcessingRuleResult whether the current executed rule created an action which is processing
     * @param linkTypeId the type of the link
     * @param linkSideId the link side
     * @param filter the dependency filter
     * @return the updated AggregateDynamicItem
     */
    AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem originalDynamicItem,
            AggregateDynamicItem updatedDynamicItem, RuleExecutionScope rulesScope, boolean isFirstRun,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, boolean isProcessingRuleResult, Long linkTypeId,
            Long linkSideId, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup) {
        Validate.notNull(updatedDynamicItem, "dynamic item cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating dynamic item for itemDefinitionVersionId = {0}, "
                            + "dynamic item id = {1}, filter = {2}, "
                            + "rulesScope = {3}, isFirstRun = {4}, isTimeBased = {5}, isProcessingRuleResult = {6}, "
                            + "linkTypeId = {7}, linkSideId = {8}, ruleAgendaGroup = {9} ", itemVersionId,
                    updatedDynamicItem.getId(), filter, rulesScope, isFirstRun,
                    isTimeBased, isProcessingRuleResult, linkTypeId, linkSideId, ruleAgendaGroup);
        }
        ItemDefinitionVersion itemVersion = _containerDefinitionService.getById(itemVersionId, ItemDefinitionVersion.class);
        AggregateDynamicItem prevDynamicItem = null;
        // A supplied original, as passed by a rule-requested update, becomes the previous state;
        // otherwise the stored row is read with the RULES filter.
        if (originalDynamicItem != null) {
            prevDynamicItem = originalDynamicItem;
        } else {
            prevDynamicItem = _aggregateDynamicItemPersistence.getById(itemVersion, updatedDynamicItem.getId(),
                    DynamicItemDependencies.RULES.getFilter());
        }
        // With no stored row but a nonzero soft delete id, a previous state is built from the
        // item's own values, so later comparisons see those values as the prior ones.
        if (prevDynamicItem == null && updatedDynamicItem.getSoftDeleteId() != 0) {
            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
            prevDynamicItem = builder.build(itemVersion, updatedDynamicItem.getDynamicFieldValuesByFieldName(), true);
        }
        // Outside IMPORTS the created-by and created-on values are copied from the previous state
        // over whatever the caller sent, so an update keeps the stored values; imports keep the
        // values they carry.
        if (!rulesScope.equals(RuleExecutionScope.IMPORTS)) {
            transferCreatedFields(itemVersion, updatedDynamicItem, prevDynamicItem);
        }
        if (filter.isLoadingAssignments() && updatedDynamicItem.getDependencyFilter().isLoadingAssignments()) {
            List<Assignment> assignments = updatedDynamicItem.getAssignments();
            // The same round-robin rule as in add, with one more exclusion: runs whose triggers
            // include ON_COPY keep the assignments as given.
            if (assignments != null && !assignments.isEmpty() && !ruleTriggers.contains(RuleTrigger.ON_COPY) && !RuleExecutionScope.IMPORTS.equals(rulesScope)) {
                Set<Assignment> assignmentsSet = _roundRobinHelper.applyRoundRobinOnAssignments(updatedDynamicItem,
                        itemVersion, assignments);
                updatedDynamicItem.setAssignments(Lists.newArrayList(assignmentsSet));
            }
        }
        // handleLinkCondition is always false on the update path; the soft-delete or stored
        // previous state is passed on as prevItem.
        return processInternal(itemVersion, updatedDynamicItem, prevDynamicItem, isFirstRun,
                ruleTriggers, rulesScope, false, isTimeBased, isProcessingRuleResult, linkTypeId, linkSideId, filter,
                ruleAgendaGroup);
    }

    /**
     * Shared body of add and update. Secondary links are saved first so their links join the
     * item's created links; a publish in progress aborts before the batch opens; the item is saved
     * and flushed before rules fire so rule queries see it; rules then run, and their follow-ups
     * are carried out by processItemAfterRulesExecution. Any failure is translated by
     * ExceptionTranslator, and the rule batch is closed in every case.
     */
    private AggregateDynamicItem processInternal(ItemDefinitionVersion itemVersion, AggregateDynamicItem updatedItem,
            AggregateDynamicItem prevItem, boolean isFirstRun, Set<RuleTrigger> ruleTriggers,
            RuleExecutionScope rulesScope, boolean handleLinkCondition, boolean isTimeBased,
            boolean isProcessingRuleResults, Long linkTypeId, Long linkSideId, DependencyFilter filter,
            RuleAgendaGroup ruleAgendaGroup) {
        Validate.notNull(updatedItem, "dynamic item cannot be null");

        // Runs before the created links are copied below, so links produced from secondary links
        // are part of that copy.
        processSecondaryLinks(updatedItem, itemVersion.getDefinition().getId(), rulesScope, isTimeBased);

        // Throws before the rule batch is opened, so this failure needs no matching
        // endRulesBatchActivity.
        checkIsPublishInProgress(itemVersion);
        _ruleService.beginRulesBatchActivity();
        try {
            AggregateDynamicItem oldItem = prevItem;
            // An item counts as new only while it has no id; this picks the create or update path
            // below and governs which system fields are filled.
            boolean isNew = updatedItem.getId() == null;
            // The third argument is true only for a new item outside a time-based run.
            _dynamicItemInitializer.initializeAggregateDynamicItem(itemVersion, updatedItem, !isTimeBased && isNew);
            // For a new item oldItem is still null here, since add passes no previous item.
            validatePermissions(itemVersion, updatedItem, isProcessingRuleResults, oldItem);
            // Filled after the permission check, so the values written here are not compared as
            // user edits.
            populateSystemFields(itemVersion, updatedItem, isNew, rulesScope);
            // The color value sent by the caller is dropped; any color the item carries later
            // comes from later steps such as rules, and isColorChanged compares that with the
            // previous state.
            removeColorField(itemVersion, updatedItem);
            // Copied before saving and rules, since those steps can add to the item's created
            // links; addNewLinks later merges in the ones added meanwhile.
            List<DynamicItemLink> createdLinks = Lists.newArrayList(updatedItem.getLinks().getCreatedLinks());
            List<DynamicItemLink> allDynamicItemLinks = Lists.newArrayList();
            // A new item has no stored links yet, so the query is skipped and the list stays
            // empty.
            if (!isNew) {
                allDynamicItemLinks = _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(
                        updatedItem.getDefinitionId(), updatedItem.getId());
            }
            // Linked templates are resolved now, but their inherited fields are applied only after
            // the final save, in processInheritedFieldsFromQuickTemplate, when the source item is
            // stored.
            List<TemplateLinkHolder> linksFromTemplate = _quickTemplateHelper.processLinkedTemplates(itemVersion,
                    updatedItem);

            RuleTrigger linkedTrigger = RuleTrigger.ON_LINKED_UPDATE;
            AggregateDynamicItem persistedItem = updatedItem;

            Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate = Maps.newHashMap();
            // For a new item the previous state is a fresh item built from the same values, the
            // save goes through add, and afterwards a clone of the stored item becomes the
            // baseline that rules compare against.
            if (isNew) {
                linkedTrigger = RuleTrigger.ON_LINKED_CREATE;
                AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
                oldItem = builder.build(itemVersion, updatedItem.getDynamicFieldValuesByFieldName(), true);
                persistedItem = saveAggregateDynamicItem(updatedItem, oldItem, dynamicItemsForUpdate, rulesScope,
                        DynamicItemDependencies.RULES.getFilter(), isProcessingRuleResults, false);
                // Cloned after saving, so the baseline holds the stored values, including the
                // assigned id and system fields, and only changes made by rules show up as
                // differences.
                oldItem = persistedItem.clone();
                flushChanges();
            } else if (isSaveNeeded(isTimeBased, isProcessingRuleResults, false, updatedItem, oldItem, itemVersion)) {
                persistedItem = saveAggregateDynamicItem(updatedItem, oldItem, dynamicItemsForUpdate, rulesScope,
                        DynamicItemDependencies.RULES.getFilter(), isProcessingRuleResults, true);
                flushChanges();
            }

            // Makes sure assignments and full journals are present before rules run; on a new item
            // a missing one throws instead.
            persistedItem = reloadDependenciesForRulesProcessing(persistedItem, prevItem, isNew);
            // Linked items of an existing item are queued for linked-rule runs, except in
            // time-based runs; a new item's links are handled after rules, through its created
            // links.
            if (!isNew && !ruleTriggers.contains(RuleTrigger.TIME_BASED)) {
                addLinkedItemsForUpdate(allDynamicItemLinks, updatedItem, dynamicItemsForUpdate, rulesScope,
                        linkedTrigger, itemVersion);
            }

            Long quickTemplateId = updatedItem.getQuickTemplateId();
            // The inverse of isFirstRun is passed as isProcessingCreatedOrUpdatedItem, and no
            // linked item is named as the trigger of this run.
            boolean isStateChanged = fireRules(persistedItem, oldItem, itemVersion, isTimeBased, !isFirstRun,
                    rulesScope, ruleTriggers, dynamicItemsForUpdate, linkTypeId, linkSideId, quickTemplateId, null,
                    ruleAgendaGroup);

            // A time-based run whose rules left the state unchanged ends here: it saves only when
            // a color was set that differs from the previous one, and the queued follow-ups are
            // not processed.
            if (isTimeBased && !isStateChanged) {
                if (isColorChanged(persistedItem, oldItem, itemVersion)) {
                    persistedItem = saveAggregateDynamicItem(persistedItem, oldItem, dynamicItemsForUpdate, rulesScope,
                            DynamicItemDependencies.RULES.getFilter(), isProcessingRuleResults, false);
                    flushChanges();
                }
                return persistedItem;
            }
            return processItemAfterRulesExecution(itemVersion, rulesScope, handleLinkCondition, isTimeBased,
                    isProcessingRuleResults, filter, oldItem, dynamicItemsForUpdate, createdLinks, linksFromTemplate,
                    persistedItem, isStateChanged, ruleTriggers);
        } catch (Throwable throwable) {
            // Every throwable, errors included, goes to the translator, whose result is what the
            // caller sees.
            throw ExceptionTranslator.handleException(throwable, updatedItem, _containerDefinitionService);
        } finally {
            // Closes the batch opened above even on failure, keeping the begin and end calls
            // paired.
            _ruleService.endRulesBatchActivity();
        }
    }

    /**
     * The values of the POPULATE_* rule scopes: a new item without a number gets the next number of its item definition
     * (its start value for the first), and the session's user and the current time fill the created-by/on fields of a
     * new item and the updated-by/on fields of every save.
     */
    private void populateSystemFields(ItemDefinitionVersion itemVersion, AggregateDynamicItem item, boolean isNew,
            RuleExecutionScope rulesScope) {
        FieldDefinitionVersion number = itemVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
        if (isNew && number != null && item.getDynamicFieldValue(number.getInternalName()) == null
                && rulesScope.contains(RuleScopeType.POPULATE_AUTOGENERATED_FIELD)) {
            QueryExecutionCriteria criteria = new QueryExecutionCriteria(true);
            // Example: with no start value set and an empty table the query yields 1; if the
            // highest stored number is 41 it yields 42, whatever the start value.
            criteria.addQueryParameter("start", number.getAutogeneratedStartValue() == null ? 1L : number.getAutogeneratedStartValue());
            // Schema-qualified table name, used both as the lock key and as the table of the max
            // query.
            criteria.addQueryParameter("table", itemVersion.getSchemaName() + "." + itemVersion.getName());
            // A lock on the table's name, held until the transaction ends: a new item of another transaction waits here
            // until this one's number is stored, and its max then counts it.
            _dataAccessService.executeNativeQueryWithUniqueResult("SELECT 1 FROM pg_advisory_xact_lock(hashtext(:table))", criteria);
            // Column and table names are built into the SQL text because they cannot be bound;
            // only start and table are bound parameters.
            Number next = _dataAccessService.executeNativeQueryWithUniqueResult("SELECT coalesce(max(" + number.getInternalName()
                    + ") + 1, :start) FROM " + itemVersion.getSchemaName() + "." + itemVersion.getName(), criteria);
            item.setDynamicFieldValue(number.getInternalName(), next.longValue());
        }
        boolean populateBy = rulesScope.contains(RuleScopeType.POPULATE_CREATED_UPDATED_BY_VALUE);
        boolean populateOn = rulesScope.contains(RuleScopeType.POPULATE_CREATED_UPDATED_ON_VALUE);
        // A field is filled only when its role matches and its scope flag is set; created-by and
        // created-on are filled only for new items, so on update they keep what
        // transferCreatedFields copied.
        for (FieldDefinitionVersion field : itemVersion.findFieldDefinitionVersions()) {
            FieldRole role = field.getFieldRole();
            if (populateBy && (role == FieldRole.ATTRIBUTE_UPDATED_BY || isNew && role == FieldRole.ATTRIBUTE_CREATED_BY)) {
                item.setDynamicFieldValue(field.getInternalName(), SystemSessionContext.getUserIdOrComponentId());
            } else if (populateOn && (role == FieldRole.ATTRIBUTE_UPDATED_ON || isNew && role == FieldRole.ATTRIBUTE_CREATED_ON)) {
                item.setDynamicFieldValue(field.getInternalName(), _systemTimeService.getCurrentUtcDateTime());
            }
        }
    }

    /**
     * Removes the value of the field with the COLOR role from the item's value map; an item
     * definition without such a field leaves the item untouched.
     */
    private void removeColorField(ItemDefinitionVersion itemVersion, AggregateDynamicItem updatedItem) {
        FieldDefinitionVersion colorField = itemVersion.findFieldByFieldRole(FieldRole.COLOR);
        if (colorField != null) {
            String colorFieldInternalName = colorField.getInternalName();
            updatedItem.getDynamicFieldValuesByFieldName().remove(colorFieldInternalName);
        }
    }

    /**
     * Second half of processing. It merges links created during rules, queues linked-create runs
     * for links whose other side was just created, with contact links last, makes the final save,
     * applies template inheritance, and queues an ON_UPDATE for the item after a state-changing
     * time-based or vote run. It then drains the whole queue and returns the item reloaded with
     * the caller's filter.
     */
    AggregateDynamicItem processItemAfterRulesExecution(ItemDefinitionVersion itemVersion,
            RuleExecutionScope rulesScope, boolean handleLinkCondition, boolean isTimeBased,
            boolean isProcessingRuleResults, DependencyFilter filter, AggregateDynamicItem oldItem,
            Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
            List<DynamicItemLink> createdLinks, Iterable<TemplateLinkHolder> linksFromTemplate,
            AggregateDynamicItem updatedItem, boolean stateChanged, Collection<RuleTrigger> ruleTriggers) {
        // Adds links created since the copy taken before saving; an entry already in the list is
        // added a second time only while it is still unsaved.
        addNewLinks(createdLinks, updatedItem);
        if (CollectionUtils.isNotEmpty(createdLinks)) {
            long contactTypeLinkId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
            // move all links which is ticket to contact at the end
            Set<DynamicItemLink> contactCreatedLinks = Sets.newHashSet();
            List<DynamicItemLink> allCreatedLinks = Lists.newArrayList();
            for (DynamicItemLink link : createdLinks) {
                Long linkTypeId = link.getLinkTypeId();
                // Links with no type id stay in the first group.
                if (linkTypeId != null && linkTypeId == contactTypeLinkId) {
                    contactCreatedLinks.add(link);
                } else {
                    allCreatedLinks.add(link);
                }
            }
            // Example: links [contact A, B, contact C] become [B, then A and C in set order];
            // equal contact links collapse in the set, while the others keep their order and
            // duplicates.
            allCreatedLinks.addAll(contactCreatedLinks);

            for (DynamicItemLink link : allCreatedLinks) {
                // Only links whose other side was just created are queued, for the current item
                // with isNewlyCreatedItemForLink true, so processLinkedAction runs the rules on
                // this item with the new item as the trigger.
                if (link.getLinkedItemJustCreated()) {
                    Pair<Long, Long> linkType = findLinkType(updatedItem, link);
                    AggregateDynamicItem linkedItem = findLinkedItem(updatedItem, link);
                    addDynamicItemsForUpdate(RuleTrigger.ON_LINKED_CREATE, rulesScope,
                            updatedItem, dynamicItemsForUpdate, linkType, true, linkedItem);
                }
            }
        }
        AggregateDynamicItem persistedItem = updatedItem;
        // stateChanged is true when rules changed the item; in that case the save also runs in the
        // RULE component context.
        if (isSaveNeeded(isTimeBased, isProcessingRuleResults, stateChanged, updatedItem, oldItem, itemVersion)) {
            persistedItem = saveAggregateDynamicItem(updatedItem, oldItem, dynamicItemsForUpdate, rulesScope,
                    DynamicItemDependencies.RULES.getFilter(), isProcessingRuleResults || stateChanged, false);
        }

        //Process inherited fields from quick template
        processInheritedFieldsFromQuickTemplate(dynamicItemsForUpdate, linksFromTemplate, persistedItem);

        // After a state-changing time-based run the item is queued for ON_UPDATE with the pre-rule
        // state as original; after a vote it is queued with no original. Both use
        // NO_MANDATORY_FIELDS.
        if (stateChanged && ruleTriggers.contains(RuleTrigger.TIME_BASED)) {
            addDynamicItemsForUpdate(RuleTrigger.ON_UPDATE, RuleExecutionScope.NO_MANDATORY_FIELDS, oldItem,
                    persistedItem, dynamicItemsForUpdate);
        } else if (stateChanged && ruleTriggers.contains(RuleTrigger.ON_VOTE)) {
            addDynamicItemsForUpdate(RuleTrigger.ON_UPDATE, RuleExecutionScope.NO_MANDATORY_FIELDS, persistedItem,
                    dynamicItemsForUpdate);
        }
        // Drains everything queued by saving, rules, links and templates; each nested action
        // drains its own queue before this call returns.
        processRuleResults(dynamicItemsForUpdate, persistedItem, itemVersion, isTimeBased, handleLinkCondition);
        // Reloaded with the caller's filter, since every internal step worked with the RULES
        // filter.
        return _aggregateDynamicItemPersistence.loadDependencies(persistedItem, filter);
    }

    /**
     * For each linked template the stored item becomes the source, inherited fields are copied to
     * the target, and the target is queued for ON_CREATE if it was just created from the template,
     * or ON_UPDATE otherwise; reading that flag also clears it.
     */
    private void processInheritedFieldsFromQuickTemplate(Map<RuleTrigger,
                                                         Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
                                                         Iterable<TemplateLinkHolder> linksFromTemplate,
                                                         AggregateDynamicItem persistedItem) {
        for (TemplateLinkHolder templateLink : linksFromTemplate) {
            templateLink.setFromItem(persistedItem);
            _quickTemplateHelper.processInheritedFields(templateLink);
            RuleTrigger triggerForProcessingLinkedDynamicItem = RuleTrigger.ON_UPDATE;

            if (templateLink.getToItem().getAndClearJustCreatedFromQuickTemplate()) {
                triggerForProcessingLinkedDynamicItem = RuleTrigger.ON_CREATE;
            }

            addDynamicItemsForUpdate(triggerForProcessingLinkedDynamicItem, RuleExecutionScope.NO_MANDATORY_FIELDS,
                                     templateLink.getToItem(), dynamicItemsForUpdate);
        }
    }

    private void flushChanges() {
        // getTransaction with no definition joins the current transaction under default settings,
        // and flush writes pending changes without committing them.
        _platformTransactionManager.getTransaction(null).flush();
    }

    /**
     * Appends the item's current created links to the given list, using DynamicItemLink equality
     * for the contains check. Example: a link already listed with an id is skipped, while one
     * listed without an id is added again.
     */
    void addNewLinks(List<DynamicItemLink> createdLinks, AggregateDynamicItem currentItem) {
        // links already contained are added again only while they are still unpersisted
        for (DynamicItemLink dynamicItemLink : currentItem.getLinks().getCreatedLinks()) {
            if (createdLinks.contains(dynamicItemLink)) {
                if (dynamicItemLink.getId() == null) {
                    createdLinks.add(dynamicItemLink);
                }
            } else {
                createdLinks.add(dynamicItemLink);
            }
        }
    }

    /**
     * Queues linked-rule runs for items on the other side of this item's links. The lookup uses
     * stored plus created minus deleted links, but the loop walks only the stored links passed in.
     */
    private void addLinkedItemsForUpdate(List<DynamicItemLink> allDynamicItemLinks,
                                         AggregateDynamicItem updatedItem,
                                         Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
                                         RuleExecutionScope rulesScope,
                                         RuleTrigger linkedTrigger,
                                         ItemDefinitionVersion itemDefinitionVersion) {
        List<AggregateDynamicItem> allLinkedDynamicItems = findAllLinkedDynamicItems(itemDefinitionVersion, updatedItem,
                                                                                     allDynamicItemLinks);
        if (CollectionUtils.isEmpty(allLinkedDynamicItems)) {
            return;
        }
        // Computed once, since it depends only on this item's definition.
        String itemDefinitionSubtypeName = findItemDefinitionSubtypeName(itemDefinitionVersion);

        for (DynamicItemLink itemLink : allDynamicItemLinks) {
            String linkTypeDefinitionVersionName = findLinkTypeDefinitionVersionName(itemLink);
            for (AggregateDynamicItem linkedItem : allLinkedDynamicItems) {
                Pair<Long, Long> linkType = findLinkType(linkedItem, itemLink);
                // A service level target item linked through a workTargetSLT link type on an
                // ON_LINKED_UPDATE is not queued.
                boolean workTargetIsLinkedToSLT = serviceLevelTargetHasLinkedWorkTarget(linkTypeDefinitionVersionName,
                                                                                        itemDefinitionSubtypeName,
                                                                                        linkedTrigger);
                // The first linked item on one side of the link that passes the check is queued;
                // the break keeps one entry per link.
                if (linkType != null && !workTargetIsLinkedToSLT) {
                    addDynamicItemsForUpdate(linkedTrigger, rulesScope, linkedItem, dynamicItemsForUpdate, linkType,
                                             false, null);
                    break;
                }
            }
        }
    }

    /**
     * Empty when the definition has no subtype, and that never equals the subtype name compared in
     * serviceLevelTargetHasLinkedWorkTarget.
     */
    private String findItemDefinitionSubtypeName(ItemDefinitionVersion itemDefinitionVersion) {
        String definitionSubtypeName = StringUtils.EMPTY;
        DefinitionSubtype itemDefinitionSubtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
        if (itemDefinitionSubtype != null) {
            definitionSubtypeName = itemDefinitionSubtype.getName();
        }

        return definitionSubtypeName;
    }

    /**
     * Empty when no link type version is found for the link's type id.
     */
    private String findLinkTypeDefinitionVersionName(DynamicItemLink itemLink) {
        String linkTypeDefinitionVersionName = StringUtils.EMPTY;
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(
                itemLink.getLinkTypeId());
        if (linkTypeDefinitionVersion != null) {
            linkTypeDefinitionVersionName = linkTypeDefinitionVersion.getVersionName();
        }

        return linkTypeDefinitionVersionName;
    }

    /**
     * True only for ON_LINKED_UPDATE together with subtype SERVICE_LEVEL_TARGET and link type
     * version name workTargetSLT; any other trigger gives false.
     */
    private boolean serviceLevelTargetHasLinkedWorkTarget(String linkTypeDefinitionVersionName,
                                                          String definitionSubtypeName,
                                                          RuleTrigger updatedRuleTrigger) {
        boolean ret;
        ret = RuleTrigger.ON_LINKED_UPDATE.equals(updatedRuleTrigger)
              && ("SERVICE_LEVEL_TARGET".equals(definitionSubtypeName)
                  && "workTargetSLT".equals(linkTypeDefinitionVersionName));
        return ret;
    }

    private void validatePermissions(ItemDefinitionVersion itemVersion, AggregateDynamicItem updatedItem,
            boolean isProcessingRuleResults, AggregateDynamicItem oldItem) {
        // Saves driven by rule actions skip the field permission check; all others compare against
        // the previous state.
        if (!isProcessingRuleResults) {
            validateFieldPermissionsOnUpdate(itemVersion, oldItem, updatedItem);
        }
    }

    /**
     * Example: a save that is not time-based always happens; a time-based one happens only if
     * rules changed the state, it processes rule results, or the color differs.
     */
    private boolean isSaveNeeded(boolean isTimeBased, boolean isProcessingRuleResults, boolean isStateChanged,
            AggregateDynamicItem updatedItem, AggregateDynamicItem prevItem, ItemDefinitionVersion item) {
        boolean isColorChanged = isColorChanged(updatedItem, prevItem, item);
        return isStateChanged || !isTimeBased || isProcessingRuleResults || isColorChanged;
    }

    /**
     * True only when the definition has a color field and the new color is non-null and differs
     * from the previous one; a missing previous item counts as having no color, and clearing a
     * color to null does not count.
     */
    private boolean isColorChanged(AggregateDynamicItem updatedItem, AggregateDynamicItem prevItem,
            ItemDefinitionVersion item) {
        FieldDefinitionVersion colorField = item.findFieldByFieldRole(FieldRole.COLOR);
        if (colorField == null) {
            return false;
        }
        String colorFieldInternalName = colorField.getInternalName();
        Object updatedItemColor = updatedItem.getDynamicFieldValue(colorFieldInternalName);
        Object prevItemColor = null;
        if (prevItem != null) {
            prevItemColor = prevItem.getDynamicFieldValue(colorFieldInternalName);
        }
        return updatedItemColor != null && !Objects.equals(updatedItemColor, prevItemColor);
    }

    /**
     * Assignments or journaling fields that are not loaded make a new item fail with
     * PARAM_NOT_LOADED and an existing item reload through loadDependencies. A journaling limit is
     * lifted and the previous item's journals merged when a previous item is known; without one an
     * existing item is reloaded.
     */
    private AggregateDynamicItem reloadDependenciesForRulesProcessing(AggregateDynamicItem persistedItem,
            AggregateDynamicItem prevItem, boolean isNew) {

        DependencyFilter filter = persistedItem.getDependencyFilter();
        Validate.notNull(filter, "dependency filter cannot be null for dynamic item with id = " + persistedItem.getId()
                + " and definitionId = " + persistedItem.getDefinitionId());
        boolean shouldReload = false;
        if (!filter.isLoadingAssignments()) {
            // The error argument becomes "assignments".
            throwExceptionIfNeeded(Assignment.class.getSimpleName().toLowerCase() + "s", isNew);
            shouldReload = true;
        }
        if (!filter.isLoadingJournalingFields()) {
            throwExceptionIfNeeded("journals", isNew);
            shouldReload = true;
        }
        // -1 means journals are loaded without a limit; zero or more means they were loaded only
        // partly.
        if (filter.getJournalingLimit() > -1) {
            if (prevItem != null) {
                // Changes the filter object returned by the item, so later loads through it use no
                // limit.
                filter.setJournalingLimit(-1);
                _dynamicItemLoader.mergeJournals(persistedItem, prevItem.getJournalNotesMap());
            } else if (!isNew) {
                shouldReload = true;
            }
        }
        AggregateDynamicItem reloadedItem = persistedItem;
        if (shouldReload) {
            reloadedItem = _aggregateDynamicItemPersistence.loadDependencies(persistedItem, filter);
        }
        return reloadedItem;
    }

    private void throwExceptionIfNeeded(String message, boolean isNew) {
        if (isNew) {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED,
                    new String[]{message});
        }
    }

    /**
     * Returns the link type's definition id with side 1 when the item sits on the link's to side,
     * side 0 when on the from side, and null when on neither. Example: for a link from item 5 to
     * item 9 of one definition, item 9 yields (type definition id, 1) and item 5 yields (type
     * definition id, 0).
     */
    protected Pair<Long, Long> findLinkType(AggregateDynamicItem dynamicItem, DynamicItemLink dynamicItemLink) {
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(
                dynamicItemLink.getLinkTypeId());
        Long linkDefinitionId = linkTypeDefinitionVersion.getDefinition().getId();
        if (isSameSide(dynamicItem, dynamicItemLink.getToItemDefinitionId(), dynamicItemLink.getToDynamicItemId(),
                dynamicItemLink.getToDynamicItem(), dynamicItemLink.getFromDynamicItem())) {
            return new Pair<>(linkDefinitionId, 1L);
        } else if (isSameSide(dynamicItem, dynamicItemLink.getFromItemDefinitionId(),
                dynamicItemLink.getFromDynamicItemId(), dynamicItemLink.getFromDynamicItem(),
                dynamicItemLink.getToDynamicItem())) {
            return new Pair<>(linkDefinitionId, 0L);
        }
        return null;
    }

    /**
     * Checks whether the item sits on the checked side: the definition ids must match, then an
     * attached checked item is compared by equality, else an attached item on the other side must
     * differ, else the stored ids are compared. The object checks come first so links to unsaved
     * items, whose ids are null, still resolve.
     */
    private boolean isSameSide(AggregateDynamicItem originalDynamicItem, Long checkedDefinitionId,
            Long checkedDynamicItemId, AggregateDynamicItem checkedDynamicItem, AggregateDynamicItem otherDynamicItem) {
        if (!checkedDefinitionId.equals(originalDynamicItem.getDefinitionId())) {
            return false;
        }
        if (checkedDynamicItem != null) {
            return originalDynamicItem.equals(checkedDynamicItem);
        }
        if (otherDynamicItem != null) {
            return !originalDynamicItem.equals(otherDynamicItem);
        }
        return checkedDynamicItemId.equals(originalDynamicItem.getId());
    }

    /**
     * Returns the item on the other side of the link: the from side when the current item matches
     * the to id and definition, otherwise the to side. An unsaved other side, with a null id, is
     * returned as the object the link holds; a stored one is loaded from the active version of its
     * definition with the RULES filter.
     */
    private AggregateDynamicItem findLinkedItem(AggregateDynamicItem dynamicItem, DynamicItemLink dynamicItemLink) {
        Long dynamicItemId;
        Long definitionId;
        if (dynamicItem.getId().equals(dynamicItemLink.getToDynamicItemId())
                && dynamicItem.getDefinitionId().equals(dynamicItemLink.getToItemDefinitionId())) {
            dynamicItemId = dynamicItemLink.getFromDynamicItemId();
            if (dynamicItemId == null) {
                return dynamicItemLink.getFromDynamicItem();
            }
            definitionId = dynamicItemLink.getFromItemDefinitionId();
        } else {
            dynamicItemId = dynamicItemLink.getToDynamicItemId();
            if (dynamicItemId == null) {
                return dynamicItemLink.getToDynamicItem();
            }
            definitionId = dynamicItemLink.getToItemDefinitionId();
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
        return _aggregateDynamicItemPersistence.getById(itemDefinitionVersion, dynamicItemId,
                DynamicItemDependencies.RULES.getFilter());
    }

    /**
     * Carries out the queued follow-ups for one round; after each entry, any creation audit it
     * carries is written in the RULE component context.
     */
    void processRuleResults(Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
            final AggregateDynamicItem currentItem, final ItemDefinitionVersion currentItemVersion,
            boolean isTimeBased, final boolean handleLinkCondition) {
        Validate.notNull(currentItem, "currentItem cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing rule results for dynamic item with definitionId = {0}, dynamic item id = {1}, "
                    + "isTimeBased = {2}", currentItem.getDefinitionId(), currentItem.getId(), isTimeBased);
        }

        // Triggers are handled in ascending RuleTrigger id order, so the outcome does not depend
        // on the hash map's key order; within one trigger entries follow their set's order.
        List<RuleTrigger> sortedKeys = Lists.newArrayList(dynamicItemsForUpdate.keySet());
        Collections.sort(sortedKeys, new Comparator<RuleTrigger>() {

            @Override
            public int compare(RuleTrigger o1, RuleTrigger o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
        for (RuleTrigger updatedRuleTrigger : sortedKeys) {
            // Nested actions fill maps of their own, so this map does not change while it is
            // walked.
            for (final UpdatedAggregateDynamicItem actionInfo : dynamicItemsForUpdate.get(updatedRuleTrigger)) {
                switch (updatedRuleTrigger) {
                    case ON_CREATE:
                        processCreateAction(actionInfo, isTimeBased, handleLinkCondition);
                        break;
                    case ON_UPDATE:
                        processUpdateAction(actionInfo, isTimeBased);
                        break;
                    case ON_LINKED_UPDATE:
                    case ON_LINKED_CREATE:
                    case ON_LINKED_DELETE:
                        processLinkedAction(actionInfo, currentItem, currentItemVersion, updatedRuleTrigger,
                                isTimeBased, handleLinkCondition);
                        break;
                    case ON_COPY:
                        processCopyAction(actionInfo, currentItem, updatedRuleTrigger, isTimeBased, handleLinkCondition);
                        break;
                    // A trigger with no case, such as TIME_BASED, ON_VOTE or ON_COPY_MOVE, fails
                    // here.
                    default:
                        throw new IllegalStateException("Handler for RuleTrigger" + updatedRuleTrigger
                                + " was not implemented.");
                }
                // The audit runs after the action, whether or not the action changed anything.
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
                        new SessionContextExecutionCallback<Object>() {
                            @Override
                            public Object execute() {
                                auditItemCreation(actionInfo, currentItem, currentItemVersion);
                                return null;
                            }
                        });
            }
        }
    }

    /**
     * Turns the item's secondary links into stored items and created links: each entry's values
     * are saved as an item, grouped by link type, made into links from this item, and only links
     * the finder reports as new are added to the item's created links.
     */
    private void processSecondaryLinks(AggregateDynamicItem aggregateDynamicItem, Long itemDefinitionId,
            RuleExecutionScope rulesScope, boolean isTimeBased) {
        List<SecondaryLink> secondaryLinks = aggregateDynamicItem.getSecondaryLinks();
        // Returns early on null or empty, which also keeps the notEmpty checks in
        // saveSecondaryLinks and buildDependencies from failing.
        if (CollectionUtils.isEmpty(secondaryLinks)) {
            return;
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(
                itemDefinitionId);
        List<DynamicItemLink> allDynamicItemLinks = Lists.newArrayList();
        // A new item has no stored links, so only its created links are used to find linked items.
        if (aggregateDynamicItem.getId() != null) {
            allDynamicItemLinks = _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(
                    aggregateDynamicItem.getDefinitionId(), aggregateDynamicItem.getId());
        }

        List<AggregateDynamicItem> allLinkedDynamicItems = findAllLinkedDynamicItems(itemDefinitionVersion,
                aggregateDynamicItem, allDynamicItemLinks);
        Map<Long, List<AggregateDynamicItem>> itemsToLink = saveSecondaryLinks(secondaryLinks, rulesScope, isTimeBased,
                allLinkedDynamicItems);
        Set<DynamicItemLink> formattedLinks = buildDependencies(itemDefinitionId, aggregateDynamicItem.getId(),
                itemsToLink);
        List<DynamicItemLink> createdLinks = _linkedDynamicItemsFinder.resolveNewLinksToCreate(itemDefinitionId,
                aggregateDynamicItem.getId(), formattedLinks);
        aggregateDynamicItem.getLinks().getCreatedLinks().addAll(createdLinks);
    }

    private void addLinkedAssets(ItemDefinitionVersion itemVersion, AggregateDynamicItem aggregateDynamicItem) {
        // Only when the service says assets should be linked for the current user on this item
        // version; the found links are appended to the item's secondary links, which must then be
        // a modifiable list.
        if (_automaticAssetLinkingService.shouldLinkAssetsForCurrentUserWhenCreatingTicket(itemVersion)) {
            List<SecondaryLink> secondaryLinks = aggregateDynamicItem.getSecondaryLinks();
            List<SecondaryLink> secondaryLinksToAdd = _automaticAssetLinkingService.
                    findSecondaryLinkForCurrentUser(itemVersion.getId(), secondaryLinks);
            secondaryLinks.addAll(secondaryLinksToAdd);
        }
    }

    private void handleLinkCondition(boolean handleLinkCondition, AggregateDynamicItem dynamicItem) {
        // Sets the required global value on the item once per created link; skipped when the flag
        // is off or the item has no links holder.
        if (handleLinkCondition && dynamicItem.getLinks() != null) {
            for (DynamicItemLink addedLink : dynamicItem.getLinks().getCreatedLinks()) {
                _globalTicketValidator.setRequiredGlobalValue(dynamicItem, addedLink);
            }
        }
    }

    /**
     * Creates one link per saved item, from this item's definition (and its id, when stored) to
     * that item, using the map key as link type and marking it just created. Example: {7: [a, b]}
     * yields two links of type 7. Equal links collapse in the set.
     */
    private Set<DynamicItemLink> buildDependencies(long fromItemDefinitionId, Long fromItemId,
            Map<Long, List<AggregateDynamicItem>> itemsToLink) {
        Validate.notEmpty(itemsToLink);
        Set<DynamicItemLink> links = Sets.newHashSet();
        for (Map.Entry<Long, List<AggregateDynamicItem>> entry : itemsToLink.entrySet()) {
            Long linkType = entry.getKey();
            for (AggregateDynamicItem item : entry.getValue()) {
                DynamicItemLink link = new DynamicItemLink();
                link.setFromItemDefinitionId(fromItemDefinitionId);
                // A new item has no id yet, so the from id stays unset.
                if (fromItemId != null) {
                    link.setFromDynamicItemId(fromItemId);
                }
                link.setToDynamicItemId(item.getId());
                // saveSecondaryLinks puts this value on each item it returns; removing it here
                // keeps it out of the item's field values.
                Long defintionVersionId = Long.valueOf(
                        item.getDynamicFieldValuesByFieldName().remove(FIELD_NAME_DEFINITION_VERSION_ID).toString());
                ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                        .getItemDefinitionVersionById(defintionVersionId);
                link.setToItemDefinitionId(itemDefinitionVersion.getDefinition().getId());
                link.setLinkTypeId(linkType);
                link.setLinkedItemJustCreated(true);
                links.add(link);
            }
        }
        return links;
    }

    /**
     * Saves each secondary link's values as an item of its own definition version with no
     * dependencies loaded: an explicit id value means update that item, otherwise an already
     * linked item with the same device name and id is updated, otherwise a new item is added. The
     * results are grouped by link type.
     */
    private Map<Long, List<AggregateDynamicItem>> saveSecondaryLinks(List<SecondaryLink> secondaryLinks,
            RuleExecutionScope rulesScope, boolean isTimeBased, List<AggregateDynamicItem> allLinkedDynamicItems) {
        Validate.notEmpty(secondaryLinks);
        Map<Long, List<AggregateDynamicItem>> links = Maps.newHashMap();
        for (SecondaryLink unpersistedItem : secondaryLinks) {
            long itemDefinitionVersionId = unpersistedItem.getDefinitionVersion();
            ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                    ItemDefinitionVersion.class);
            Map<String, Object> dynamicItemValues = unpersistedItem.getValues();
            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
            AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion, dynamicItemValues, true);
            AggregateDynamicItem persistedCopy;
            Map<String, Object> dynamicFieldValuesByFieldName = aggregateDynamicItem.getDynamicFieldValuesByFieldName();
            // Computed before the id check, though used only when no id value is present.
            Long linkedDynamicItemID = getLinkedAssetID(dynamicFieldValuesByFieldName, allLinkedDynamicItems);
            if (dynamicFieldValuesByFieldName.get(FIELD_NAME_ID) != null) {
                // The id value may be any Number type; longValue brings it to a long.
                aggregateDynamicItem.setId(((Number) dynamicFieldValuesByFieldName.get(FIELD_NAME_ID)).longValue());
                // Updates use the public overload with isFirstRun true and ON_UPDATE, so each one
                // schedules its own audit reset.
                persistedCopy = update(itemDefinitionVersionId, aggregateDynamicItem, rulesScope, true,
                        Sets.newHashSet(RuleTrigger.ON_UPDATE), isTimeBased, DynamicItemDependencies.NO.getFilter(),
                        new AllRulesAgendaGroup());
            } else if (linkedDynamicItemID != null) {
                aggregateDynamicItem.setId(linkedDynamicItemID);
                persistedCopy = update(itemDefinitionVersionId, aggregateDynamicItem, rulesScope, true,
                        Sets.newHashSet(RuleTrigger.ON_UPDATE), isTimeBased, DynamicItemDependencies.NO.getFilter(),
                        new AllRulesAgendaGroup());
            } else {
                // Internal add with handleLinkCondition and isFirstRun false and not as a rule
                // result; no audit reset is scheduled for it.
                persistedCopy = add(itemDefinitionVersionId, aggregateDynamicItem, rulesScope, false, false,
                        isTimeBased, false, null, null, DynamicItemDependencies.NO.getFilter());
            }
            // Read back and removed by buildDependencies to find the target definition.
            persistedCopy.getDynamicFieldValuesByFieldName().put(FIELD_NAME_DEFINITION_VERSION_ID,
                    itemDefinitionVersionId);
            // Groups the saved items by link type, keeping the order of the secondary links.
            if (links.get(unpersistedItem.getLinkType()) == null) {
                List<AggregateDynamicItem> items = Lists.newArrayList();
                items.add(persistedCopy);
                links.put(unpersistedItem.getLinkType(), items);
            } else {
                links.get(unpersistedItem.getLinkType()).add(persistedCopy);
            }
        }
        return links;
    }

    /**
     * Matching needs both device values on the new item and on the linked item; values are
     * compared as strings, so 12 and "12" match. Returns the first matching item's id, or null.
     */
    private Long getLinkedAssetID(Map<String, Object> dynamicFieldValuesByFieldName,
            List<AggregateDynamicItem> allLinkedDynamicItems) {
        if (dynamicFieldValuesByFieldName.get(DEVICE_NAME) != null
                && dynamicFieldValuesByFieldName.get(DEVICE_ID) != null) {
            String newDeviceName = String.valueOf(dynamicFieldValuesByFieldName.get(DEVICE_NAME));
            String newDeviceID = String.valueOf(dynamicFieldValuesByFieldName.get(DEVICE_ID));
            for (AggregateDynamicItem item : allLinkedDynamicItems) {
                if ((item.getDynamicFieldValuesByFieldName().get(DEVICE_NAME) == null
                        || item.getDynamicFieldValuesByFieldName().get(DEVICE_ID) == null)) {
                    continue;
                }
                String oldDeviceName = String.valueOf(item.getDynamicFieldValuesByFieldName().get(DEVICE_NAME));
                String oldDeviceID = String.valueOf(item.getDynamicFieldValuesByFieldName().get(DEVICE_ID));
                if (StringUtils.equals(newDeviceName, oldDeviceName) && StringUtils.equals(newDeviceID, oldDeviceID)) {
                    return item.getId();
                }
            }
        }
        return null;
    }

    /**
     * Validates permissions on update
     * @param itemDefinitionVersion ItemDefinitionVersion
     * @param oldDynamicItem old dynamic item
     * @param newDynamicItem new dynamic item
     * @return NewDynamicItem
     */
    public AggregateDynamicItem validateFieldPermissionsOnUpdate(
            ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem oldDynamicItem, AggregateDynamicItem newDynamicItem) {
        // Delegates to SecurityUtils; validatePermissions ignores the returned item.
        return SecurityUtils.validateFieldPermissionsOnUpdate(itemDefinitionVersion, oldDynamicItem, newDynamicItem);
    }

    private List<AggregateDynamicItem> findAllLinkedDynamicItems(ItemDefinitionVersion itemVersion,
            AggregateDynamicItem dynamicItem, List<DynamicItemLink> oldLinks) {
        // Stored links plus created ones minus deleted ones, after which the created ones are
        // added again, so a link both created and deleted stays in the set; duplicates collapse by
        // link equality.
        Set<DynamicItemLink> mergedLinks = Sets.newHashSet(oldLinks);
        mergedLinks.addAll(dynamicItem.getLinks().getCreatedLinks());
        mergedLinks.removeAll(dynamicItem.getLinks().getDeletedLinks());
        Long dynamicItemId = dynamicItem.getId();
        Long itemDefinitionId = itemVersion.getDefinition().getId();
        mergedLinks.addAll(dynamicItem.getLinks().getCreatedLinks());
        return _linkedDynamicItemsFinder.findByLinks(itemDefinitionId,
                dynamicItemId, mergedLinks, DynamicItemDependencies.RULES.getFilter());
    }

    /**
     * Saves through saveInDao, inside the RULE component context when isProcessingRuleResults is
     * true, then queues every other item the save changed for ON_UPDATE with the given scope;
     * returns the stored item.
     */
    AggregateDynamicItem saveAggregateDynamicItem(AggregateDynamicItem newDynamicItem,
            AggregateDynamicItem prevDynamicItem, Map<RuleTrigger,
            Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate, RuleExecutionScope ruleScope,
            DependencyFilter filter, boolean isProcessingRuleResults, final boolean saveOnlyDependencies) {
        Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> addResults;
        if (isProcessingRuleResults) {
            // The callback is typed to Object, so its result is cast back to the pair.
            addResults = (Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>>)
                    SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
                            new SessionContextExecutionCallback<Object>() {
                                @Override
                                public Object execute() {
                                    return saveInDao(newDynamicItem, prevDynamicItem, filter, saveOnlyDependencies);
                                }
                            });
        } else {
            addResults = saveInDao(newDynamicItem, prevDynamicItem, filter, saveOnlyDependencies);
        }
        AggregateDynamicItem persistedDynamicItem = addResults.getFirstElement();
        for (AggregateDynamicItem updatedItem : addResults.getSecondElement()) {
            addDynamicItemsForUpdate(RuleTrigger.ON_UPDATE, ruleScope, updatedItem, dynamicItemsForUpdate);
        }
        return persistedDynamicItem;
    }

    private Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> saveInDao(
            AggregateDynamicItem newDynamicItem, AggregateDynamicItem prevDynamicItem, DependencyFilter filter,
            boolean saveOnlyDependencies) {
        Pair<AggregateDynamicItem, Collection<AggregateDynamicItem>> addResults;
        // No id means add; with an id, saveOnlyDependencies picks updateDependencies, otherwise a
        // full update compared with the previous item.
        if (newDynamicItem.getId() == null) {
            addResults = _aggregateDynamicItemPersistence.add(newDynamicItem, filter);
        } else if (saveOnlyDependencies) {
            addResults = _aggregateDynamicItemPersistence.updateDependencies(newDynamicItem, filter);
        } else {
            addResults = _aggregateDynamicItemPersistence.update(newDynamicItem, prevDynamicItem, filter);
        }
        return addResults;
    }

    /**
     * Builds one rule context from the item, its previous state, clones of all linked items and
     * the associated item versions, runs the rules, queues each item the rules report under its
     * own trigger, and returns whether the rules changed this item's state.
     */
    boolean fireRules(AggregateDynamicItem newDynamicItem, AggregateDynamicItem prevDynamicItem,
            ItemDefinitionVersion itemDefinitionVersion, boolean isTimeBasedEvent,
            boolean isProcessingCreatedOrUpdatedItem, RuleExecutionScope rulesScope, Set<RuleTrigger> ruleTriggers,
            Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate, Long linkTypeId, Long linkSideId,
            Long quickTemplateId, AggregateDynamicItem linkedItemThatTriggeredTheRule,
            RuleAgendaGroup ruleAgendaGroup) {
        Validate.notNull(itemDefinitionVersion, "Item Definition version cannot be null");
        Validate.notNull(newDynamicItem, "newDynamicItem cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Firing rules for dynamic item with itemDefinitionVersionId = {0}, "
                            + "dynamic item id = {1}, rulesScope = {2}, isTimeBased = {3}, linkTypeId = {4}, linkSideId = {5}",
                    itemDefinitionVersion.getId(), newDynamicItem.getId(), rulesScope, isTimeBasedEvent, linkTypeId,
                    linkSideId);
        }
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedItemVersions =
                _relationshipHelper.findAssociatedItemVersions(itemDefinitionVersion);
        Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associated = associatedItemVersions
                .asMap();
        List<DynamicItemLink> allRelatedByDefinitionAndDynamicItem = _dynamicItemLinkDao
                .findAllRelatedByDefinitionAndDynamicItem(newDynamicItem.getDefinitionId(), newDynamicItem.getId());
        List<AggregateDynamicItem> allLinkedDynamicItems = findAllLinkedDynamicItems(itemDefinitionVersion,
                newDynamicItem, allRelatedByDefinitionAndDynamicItem);
        boolean isPreviousVersionAvailable = true;
        // An ON_CREATE run tells the rules no previous version is available, even though
        // prevDynamicItem is still passed in.
        if (ruleTriggers.contains(RuleTrigger.ON_CREATE)) {
            isPreviousVersionAvailable = false;
        }
        // Linked items are cloned before entering the context, so rule changes land on copies
        // rather than on the loaded items.
        AggregateDynamicItemRuleContext ruleContext = createRuleContext(newDynamicItem, prevDynamicItem,
                copyDynamicItems(allLinkedDynamicItems), associated, newDynamicItem.getRuleConditionExtension(),
                itemDefinitionVersion, isPreviousVersionAvailable, quickTemplateId,
                linkTypeId, linkSideId, newDynamicItem.getUpdatedById());
        // Null unless this run serves a linked or newly linked item.
        ruleContext.setLinkedItem(linkedItemThatTriggeredTheRule);
        ruleContext.setProcessingOfUpdatedOrCreatedItems(isProcessingCreatedOrUpdatedItem);
        RulesExecutionResult rulesResult = fireRules(rulesScope, ruleTriggers, Collections.singletonList(ruleContext),
                ruleAgendaGroup);
        for (UpdatedAggregateDynamicItem updatedItem : rulesResult.getUpdatedAggregateDynamicItems()) {
            addDynamicItemsForUpdate(updatedItem, dynamicItemsForUpdate);
        }
        return ruleContext.isStateChanged();
    }

    /**
     * Fills missing user ids on the contexts, fires the rules in the RULE component context with
     * an agenda group generated from the given group and the facts, then records usage for each
     * rule that activated.
     */
    RulesExecutionResult fireRules(final RuleExecutionScope ruleExecutionScope,
            final Set<RuleTrigger> events, final List<AggregateDynamicItemRuleContext> facts,
            RuleAgendaGroup ruleAgendaGroup) {
        // At least one context is required.
        Validate.isTrue(!facts.isEmpty());
        setUser(facts);
        SessionContextExecutionCallback<RulesExecutionResult> callBack = new SessionContextExecutionCallback<RulesExecutionResult>() {
            @Override
            public RulesExecutionResult execute() {
                return _ruleService.fireRules(ruleExecutionScope, events,
                        _agendaGroupGenerator.generateAgendaGroup(ruleAgendaGroup, facts), facts);
            }
        };
        RulesExecutionResult result = SessionContextExecutionCallbackUtils
                .executeWithComponentContext(SystemComponent.RULE, callBack);
        persistRulesImpact(facts);
        return result;
    }

    private void setUser(Iterable<AggregateDynamicItemRuleContext> facts) {
        // Read once before the loop; contexts that already carry a user, such as the item's
        // updated-by id, keep it.
        Long applicationUserId = SystemSessionContext.getUserIdOrComponentId();
        for (AggregateDynamicItemRuleContext versionedDynamicItemRuleContext : facts) {
            if (versionedDynamicItemRuleContext.getApplicationUserId() == null) {
                versionedDynamicItemRuleContext.setApplicationUserId(applicationUserId);
            }
        }
    }

    /**
     * Merges the activation counters of all contexts by rule guid and records a usage of 1 per
     * rule; the counter values are not read, and a guid present in several contexts is recorded
     * once.
     */
    private void persistRulesImpact(List<AggregateDynamicItemRuleContext> facts) {
        Map<String, AtomicInteger> counters = Maps.newHashMap();
        for (AggregateDynamicItemRuleContext ctx : facts) {
            counters.putAll(ctx.getActivationCounters());
        }
        for (String ruleGuid : counters.keySet()) {
            _ruleUsageStatisticService.setRuleUsageStatistic(ruleGuid, 1);
        }
    }

    /**
     * Creates the set for a trigger on first use; the entry's own trigger picks the set, and equal
     * entries collapse.
     */
    private void addDynamicItemsForUpdate(UpdatedAggregateDynamicItem updateResult,
            Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate) {
        Set<UpdatedAggregateDynamicItem> results = dynamicItemsForUpdate.get(updateResult.getRuleTrigger());
        if (results == null) {
            results = Sets.newHashSet();
            dynamicItemsForUpdate.put(updateResult.getRuleTrigger(), results);
        }
        results.add(updateResult);
    }

    /**
     * Splits the optional link type pair into type id (first) and side (second), builds the entry,
     * and attaches the original item only when one is given.
     */
    private void addDynamicItemsForUpdate(RuleTrigger trigger, RuleExecutionScope ruleScope,
            AggregateDynamicItem originalItem, AggregateDynamicItem updatedItem,
            Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
            Pair<Long, Long> linkType, boolean isNewlyCreatedItemForLink, AggregateDynamicItem linkedItem) {
        Long linkTypeId = null;
        Long linkSideId = null;
        if (linkType != null) {
            linkTypeId = linkType.getFirstElement();
            linkSideId = linkType.getSecondElement();
        }
        UpdatedAggregateDynamicItem updateResult = new UpdatedAggregateDynamicItem(updatedItem, ruleScope, trigger,
                linkTypeId, linkSideId, isNewlyCreatedItemForLink);
        updateResult.setLinkedItem(linkedItem);
        if (originalItem != null) {
            updateResult.setOriginalAggregateDynamicItem(originalItem);
        }
        addDynamicItemsForUpdate(updateResult, dynamicItemsForUpdate);
    }

    /**
     * Overload without an original item.
     */
    private void addDynamicItemsForUpdate(RuleTrigger trigger, RuleExecutionScope ruleScope,
            AggregateDynamicItem updatedItem, Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate,
            Pair<Long, Long> linkType, boolean isNewlyCreatedItemForLink, AggregateDynamicItem linkedItem) {
        addDynamicItemsForUpdate(trigger, ruleScope, null, updatedItem, dynamicItemsForUpdate, linkType,
                isNewlyCreatedItemForLink, linkedItem);
    }

    /**
     * Overload with no original, link or linked item; the entry is not marked as newly created for
     * a link.
     */
    void addDynamicItemsForUpdate(RuleTrigger trigger, RuleExecutionScope ruleScope,
                                  AggregateDynamicItem updatedItem,
                                  Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate) {
        addDynamicItemsForUpdate(trigger, ruleScope, updatedItem, dynamicItemsForUpdate, null, false, null);
    }

    /**
     * Overload with an original item but no link data.
     */
    void addDynamicItemsForUpdate(RuleTrigger trigger, RuleExecutionScope ruleScope,
                                  AggregateDynamicItem originalItem, AggregateDynamicItem updatedItem,
                                  Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> dynamicItemsForUpdate) {
        addDynamicItemsForUpdate(trigger, ruleScope, originalItem, updatedItem, dynamicItemsForUpdate, null, false,
                                 null);
    }

    private AggregateDynamicItemRuleContext createRuleContext(AggregateDynamicItem newDynamicItem,
            AggregateDynamicItem prevDynamicItem, List<AggregateDynamicItem> allLinkedDynamicItem,
            Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItemVersions,
            RuleConditionExtension ruleConditionExtension, ItemDefinitionVersion itemDefinitionVersion,
            boolean isPreviousVersionAvailable, Long quickTemplateId, Long linkTypeId, Long linkSideId,
            Long applicationUserId) {
        AggregateDynamicItemRuleContext ruleContext =
        AggregateDynamicItemRuleContext.build(newDynamicItem, prevDynamicItem, allLinkedDynamicItem,
                associatedItemVersions, ruleConditionExtension, itemDefinitionVersion, isPreviousVersionAvailable,
                quickTemplateId, applicationUserId);
        // Link id and side are set after build, since build takes neither.
        ruleContext.setLinkId(linkTypeId);
        ruleContext.setLinkSide(linkSideId);
        return ruleContext;
    }

    /**
     * Overwrites the new item's created-by and created-on values with the previous item's, null
     * values included; roles the definition lacks are skipped.
     */
    private void transferCreatedFields(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem newItem, AggregateDynamicItem oldItem) {
        FieldDefinitionVersion createdBy = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
        if (createdBy != null) {
            newItem.setDynamicFieldValue(createdBy.getInternalName(), oldItem.getDynamicFieldValue(createdBy.getInternalName()));
        }
        FieldDefinitionVersion createdOn = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);
        if (createdOn != null) {
            newItem.setDynamicFieldValue(createdOn.getInternalName(), oldItem.getDynamicFieldValue(createdOn.getInternalName()));
        }
    }

    /**
     * Runs a rule-requested creation through the internal add as a rule result, with the item's
     * isNew as first-run flag and the entry's link type and side.
     */
    private void processCreateAction(UpdatedAggregateDynamicItem createInfo, boolean isTimeBased, boolean handleLinkCondition) {
        Validate.notNull(createInfo, "createInfo cannot be null");
        AggregateDynamicItem newItem = createInfo.getAggregateDynamicItem();
        Validate.notNull(newItem, "newDynamicItem cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing create action for dynamic item with definitionId = {0}, "
                    + "dynamic item id = {1}, rulesScope = {2}, isTimeBased = {3}, handleLinkCondition = {4}",
                    newItem.getDefinitionId(), newItem.getId(), createInfo.getRuleScope(), isTimeBased,
                    handleLinkCondition);
        }
        // The active version of the item's definition is used, which may differ from the version
        // the rule ran on.
        ItemDefinitionVersion updatedItemVersion = getItemDefinitionVersion(newItem);
        add(updatedItemVersion.getId(), newItem, createInfo.getRuleScope(), handleLinkCondition, newItem.isNew(), isTimeBased,
                true, createInfo.getLinkTypeId(), createInfo.getLinkSideId(), DynamicItemDependencies.RULES.getFilter());
    }

    /**
     * Runs a rule-requested update with the entry's original as previous state, so no reload
     * happens when one is set, with isFirstRun false and the ON_UPDATE trigger.
     */
    private void processUpdateAction(UpdatedAggregateDynamicItem updateInfo, boolean isTimeBased) {
        Validate.notNull(updateInfo, "updateInfo cannot be null");
        AggregateDynamicItem updatedItem = updateInfo.getAggregateDynamicItem();
        AggregateDynamicItem originalItem = updateInfo.getOriginalAggregateDynamicItem();
        Validate.notNull(updatedItem, "updatedItem cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing update action for dynamic item with definitionId = {0}, "
                            + "dynamic item id = {1}, rulesScope = {2}, isTimeBased = {3}",
                    updatedItem.getDefinitionId(), updatedItem.getId(), updateInfo.getRuleScope(), isTimeBased);
        }
        ItemDefinitionVersion updatedItemVersion = getItemDefinitionVersion(updatedItem);
        update(updatedItemVersion.getId(), originalItem, updatedItem, updateInfo.getRuleScope(), false,
                Sets.newHashSet(RuleTrigger.ON_UPDATE), isTimeBased, true, updateInfo.getLinkTypeId(),
                updateInfo.getLinkSideId(), DynamicItemDependencies.RULES.getFilter(), new AllRulesAgendaGroup());
    }

    /**
     * Fires linked rules for one queued entry. For an entry from a newly linked item, rules run on
     * the current item with the new item as trigger; otherwise on the linked item with the current
     * item as trigger. The target is cloned first as its previous state; a state change saves it,
     * queues it for ON_UPDATE against that clone and drains its queue; a color-only change just
     * saves it.
     */
    void processLinkedAction(UpdatedAggregateDynamicItem linkedInfo, AggregateDynamicItem currentItem,
            ItemDefinitionVersion currentItemVersion, RuleTrigger updatedRuleTrigger, boolean isTimeBased,
            boolean handleLinkCondition) {
        Validate.notNull(linkedInfo, "linkedInfo cannot be null");
        AggregateDynamicItem linkedItem = linkedInfo.getAggregateDynamicItem();
        Validate.notNull(linkedItem, "linkedItem cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing linked action for dynamic item with definitionId = {0}, "
                    + "dynamic item id = {1}, rulesScope = {2}, updatedRuleTrigger = {3}, isTimeBased = {4}, handleLinkCondition = {5}",
                    linkedItem.getDefinitionId(), linkedItem.getId(), linkedInfo.getRuleScope(), updatedRuleTrigger,
                    isTimeBased, handleLinkCondition);
        }
        boolean isNewlyCreatedItemForLink = linkedInfo.getIsNewlyCreatedItemForLink();
        AggregateDynamicItem prevItem;
        AggregateDynamicItem dynamicItem;
        ItemDefinitionVersion itemDefinitionVersion;
        AggregateDynamicItem linkedItemThatTriggeredTheRule;
        Long quickTemplateId;
        if (isNewlyCreatedItemForLink) {
            prevItem = currentItem.clone();
            dynamicItem = currentItem;
            itemDefinitionVersion = currentItemVersion;
            linkedItemThatTriggeredTheRule = linkedInfo.getLinkedItem();
            quickTemplateId = currentItem.getQuickTemplateId();
        } else {
            prevItem = linkedItem.clone();
            dynamicItem = linkedItem;
            itemDefinitionVersion = getItemDefinitionVersion(linkedItem);
            linkedItemThatTriggeredTheRule = currentItem;
            quickTemplateId = linkedItem.getQuickTemplateId();
        }
        // A fresh queue per linked run, drained here rather than by the caller.
        Map<RuleTrigger, Set<UpdatedAggregateDynamicItem>> linkedUpdates = Maps.newHashMap();
        boolean isStateChanged = fireRules(dynamicItem, prevItem, itemDefinitionVersion, isTimeBased, false,
                linkedInfo.getRuleScope(), Sets.newHashSet(updatedRuleTrigger), linkedUpdates, linkedInfo.getLinkTypeId(),
                linkedInfo.getLinkSideId(), quickTemplateId, linkedItemThatTriggeredTheRule, new AllRulesAgendaGroup());
        // Color-only change: saved in the RULE context, but anything that save queues is not
        // processed.
        if (!isStateChanged && isColorChanged(dynamicItem, prevItem, itemDefinitionVersion)) {
            saveAggregateDynamicItem(dynamicItem, prevItem, linkedUpdates, RuleExecutionScope.NO_MANDATORY_FIELDS, DynamicItemDependencies.RULES.getFilter(), true, false);
        }
        if (isStateChanged) {
            AggregateDynamicItem updatedItem = saveAggregateDynamicItem(dynamicItem, prevItem, linkedUpdates,
                    RuleExecutionScope.NO_MANDATORY_FIELDS, DynamicItemDependencies.RULES.getFilter(), true, false);
            // Queues the changed item with the clone as original, so its ON_UPDATE run compares
            // against the state before these rules.
            addDynamicItemsForUpdate(RuleTrigger.ON_UPDATE, RuleExecutionScope.NO_MANDATORY_FIELDS, prevItem,
                    dynamicItem, linkedUpdates);
            processRuleResults(linkedUpdates, updatedItem, itemDefinitionVersion, isTimeBased, handleLinkCondition);
        }
    }

    /**
     * Clones each item so rule contexts work on copies; the order is kept.
     */
    private List<AggregateDynamicItem> copyDynamicItems(List<AggregateDynamicItem> allLinkedDynamicItems) {
        List<AggregateDynamicItem> allLinkedDynamicItemsCopy = Lists.newArrayList();
        for (AggregateDynamicItem linkedDynamicItem : allLinkedDynamicItems) {
            AggregateDynamicItem linkedDynamicItemCopy = linkedDynamicItem.clone();
            allLinkedDynamicItemsCopy.add(linkedDynamicItemCopy);
        }
        return allLinkedDynamicItemsCopy;
    }

    /**
     * Runs the copy as the on-behalf-of user when the entry names one, else in the current
     * context; either way as rule results.
     */
    private void processCopyAction(final UpdatedAggregateDynamicItem copyInfo, final AggregateDynamicItem currentItem,
            final RuleTrigger updatedRuleTrigger, boolean isTimeBased, final boolean handleLinkCondition) {
        Long onBehalfOfUserId = copyInfo.getOnBehalfOfUserId();
        if (onBehalfOfUserId != null) {
            SessionContextExecutionCallbackUtils.executeWithOnBehalfOfContext(onBehalfOfUserId,
                    new SessionContextExecutionCallback<Object>() {
                        @Override
                        public Object execute() {
                            copyInternal(copyInfo, currentItem, updatedRuleTrigger, isTimeBased, true, handleLinkCondition);
                            return null;
                        }
                    });
        } else {
            copyInternal(copyInfo, currentItem, updatedRuleTrigger, isTimeBased, true, handleLinkCondition);
        }
    }

    /**
     * Writes the audit for an item created by a rule or created from a quick template, then clears
     * the audit type so the entry is not audited twice.
     */
    private void auditItemCreation(UpdatedAggregateDynamicItem info, AggregateDynamicItem currentItem,
            ItemDefinitionVersion currentItemVersion) {
        if (info.getAuditType() != null) {
            switch (info.getAuditType()) {
                case CREATE_NEW_ITEM:
                    _auditHelper.auditCreateNewItem(currentItemVersion, currentItem, info.getAggregateDynamicItem());
                    break;
                case CREATE_NEW_ITEM_FROM_TEMPLATE:
                    // A template audit needs the entry's quick template; without it this check
                    // throws.
                    Validate.notNull(info.getActiveQuickTemplate(), "Quick template is not set for the Rule for item definition version id = "
                            + info.getSourceItemDefinitionVersionId());
                    _auditHelper.auditCreateNewItemFromTemplate(info.getActiveQuickTemplate(), info.getAggregateDynamicItem());
                    break;
                default:
                    break;
            }
        }
        info.setAuditType(null);
    }

    /**
     * Three steps in order: add the copy to the target version, run the source item through update
     * with the given trigger, then update the stored copy with ON_COPY_MOVE. The item returned by
     * add feeds the last step.
     */
    private void copyInternal(UpdatedAggregateDynamicItem copyInfo, AggregateDynamicItem currentItem,
            RuleTrigger updatedRuleTrigger, boolean isTimeBased, boolean isProcessingRuleResult,
            boolean handleLinkCondition) {
        Validate.notNull(copyInfo, "copy info cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing copy action for dynamic item with definitionId = {0}, "
                    + "dynamic item id = {1}, rulesScope = {2}, updatedRuleTrigger = {3}, isTimeBased = {4}, handleLinkCondition = {5}",
                    copyInfo.getSourceItemDefinitionVersionId(), copyInfo.getSourceAggregateDynamicItemId(),
                    copyInfo.getRuleScope(), updatedRuleTrigger, isTimeBased, handleLinkCondition);
        }
        AggregateDynamicItem copiedDynamicItem = add(copyInfo.getTargetItemDefinitionVersionId(),
                copyInfo.getAggregateDynamicItem(), copyInfo.getRuleScope(), handleLinkCondition, false, isTimeBased,
                isProcessingRuleResult, copyInfo.getLinkTypeId(), copyInfo.getLinkSideId(), DynamicItemDependencies.RULES.getFilter());
        // Uses the overload without an original, so the source's previous state is read from
        // storage.
        update(copyInfo.getSourceItemDefinitionVersionId(), currentItem, copyInfo.getRuleScope(), false,
                Sets.newHashSet(updatedRuleTrigger), isTimeBased, isProcessingRuleResult, null, null, DynamicItemDependencies.RULES.getFilter(), new AllRulesAgendaGroup());
        update(copyInfo.getTargetItemDefinitionVersionId(), copiedDynamicItem, copyInfo.getRuleScope(), false,
                Sets.newHashSet(RuleTrigger.ON_COPY_MOVE), isTimeBased, isProcessingRuleResult, null, null, DynamicItemDependencies.RULES.getFilter(),
                new AllRulesAgendaGroup());
    }

    /**
     * Throws when a publish is running for the container that owns this item version; when no
     * container is being published nothing is checked.
     */
    void checkIsPublishInProgress(ItemDefinitionVersion itemDefinitionVersion) {
        Long publishedContainerDefinitionId = _containerDefinitionService.getPublishedContainerDefinitionId();
        if (publishedContainerDefinitionId != null) {
            Long containerDefinitionId = itemDefinitionVersion.getParentDefinitionVersion().getDefinition().getId();
            if (containerDefinitionId.equals(publishedContainerDefinitionId)) {
                throw new DefinitionServiceException(
                        DefinitionServiceErrorCode.UNABLE_TO_SAVE_BECAUSE_PUBLISH_IS_IN_PROGRESS);
            }
        }
    }

    /**
     * Always the ACTIVE version of the item's definition, which can differ from the version the
     * item was saved with.
     */
    ItemDefinitionVersion getItemDefinitionVersion(AggregateDynamicItem item) {
        return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                item.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    }

    /**
     * Called once after the whole public add or update cascade and never from the internal
     * overloads, so the reset follows all nested work.
     */
    void scheduleAuditActivityHolderFirstAuditActivityForCurrentThreadReset() {
        RuleDelayedActionsManager.scheduleAuditActivityHolderFirstAuditActivityForCurrentThreadReset();
    }
}

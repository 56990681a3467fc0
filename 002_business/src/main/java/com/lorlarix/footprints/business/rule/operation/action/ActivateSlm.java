/*
 * Keeps a ticket's work targets in step with the service level targets (SLTs) that match the
 * ticket now, and moves each work target through pending, on hold, achieved, breached and
 * cancelled. run builds the set of matching (SLT definition id, SLT item id) pairs. It compares
 * that set with the work targets already linked to the ticket through exactly one SLT. It cancels
 * the targets whose SLT no longer matches, creates and links pending targets for SLTs not yet
 * covered, and then applies status transitions driven by the ticket's status lifecycle flags.
 * Every changed or created item goes to the rule execution holder, so further rules run on it.
 * Field names are always resolved by field role on the item's active definition version.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsFinder;
import com.lorlarix.footprints.business.rule.ServicePortfolioHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleExecutionHolder;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose constructor registers the operation code and display name and puts the action
 * at the ACTIVATE_SLM slot of rule operation order.
 */
@Component
public class ActivateSlm extends BaseRuleAction {

    /**
     * Status values written into a work target's status field; cancelled and breached are kept
     * private to this class.
     */
    public static final String STATE_PENDING = "pending";
    public static final String STATE_ON_HOLD = "onHold";
    public static final String STATE_ACHIEVED = "achieved";
    /**
     * Value of a work target's target-type field that makes responded statuses count as final for
     * that target, as tested in isRespondedIncluded.
     */
    public static final String RESPONSE_TIME = "responseTime";

    private static final Log LOG = LogFactory.getLog();
    /**
     * Also forms the per-ticket activation counter key, so a ticket with id 42 uses
     * "activateSLM_42".
     */
    private static final String RULE_OPERATION_CODE = "activateSLM";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "activateSLM", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Activate Service Response and Resolution Enforcement";
    /**
     * run reads the rule definition GUID from index 0, so the GUID argument must stay first; run
     * never reads the second value.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
            new RuleDefinitionGuidArgument(), new DroolsContextArgument()
    };
    private static final String STATE_CANCELLED = "cancelled";
    private static final String STATE_BREACHED = "breached";

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;
    @Autowired
    private LinkedDynamicItemsFinder _linkedDynamicItemsFinder;
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private ServicePortfolioHelper _servicePortfolioHelper;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private RuleSearchAndLinkProcessor _ruleSearchAndLinkProcessor;

    public ActivateSlm() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.ACTIVATE_SLM);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a copy, so callers cannot change the shared static argument array.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    /**
     * The action is on by default only in the SLM group. A new map is built on each call, so
     * callers may change it freely.
     */
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        Map<RuleActionGroup, Boolean> result = new HashMap<>();
        result.put(RuleActionGroup.GENERAL, Boolean.FALSE);
        result.put(RuleActionGroup.SLM, Boolean.TRUE);
        result.put(RuleActionGroup.APPROVAL, Boolean.FALSE);
        return result;
    }

    /**
     * Runs the whole reconciliation for the ticket in the context's new item. The order matters:
     * cancellation and creation produce the set of live work targets that status handling then
     * walks. The counter map must already hold an entry for this ticket's key.
     */
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        AggregateDynamicItem ticket = versionedDynamicItemRuleContext.getNewDynamicItem();
        // The GUID is resolved against the ticket's active definition version to get the rule
        // definition id stamped on the new ticket-to-work-target links.
        String ruleGuid = (String) argumentsValues[0];
        // Only the first activation per ticket is processed
        if (versionedDynamicItemRuleContext.getUserBasedRulesActivationCounters().get(
                RULE_OPERATION_CODE + "_" + ticket.getId()).getAndIncrement() != 0) {
            // getAndIncrement returns the count before it goes up. The first activation for the
            // ticket sees 0 and carries on; each later one sees 1, 2 and so on and leaves here.
            return;
        }
        debugLogging(ticket);
        ItemDefinitionVersion ticketDefinitionVersion = findActiveVersionByDefinitionId(ticket.getDefinitionId());
        Long ruleDefinitionId = ticketDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
        // Maps each work target definition version reachable from the ticket's definition to its
        // SLT definition version. The map is empty when nothing is configured, and then no work
        // target is created.
        Map<ItemDefinitionVersion, ItemDefinitionVersion> wtToSltRelations
                = findWtToSltRelations(ticketDefinitionVersion);
        // The HashSet merges the same SLT reported by two relations. Example: a relation whose SLT
        // definition id is 7, with findMatchedSlt returning {11, 12}, adds (7, 11) and (7, 12).
        Collection<Pair<Long, Long>> actualSlts = new HashSet<>();
        for (Map.Entry<ItemDefinitionVersion, ItemDefinitionVersion> relation : wtToSltRelations.entrySet()) {
            Set<Long> sltIds = _servicePortfolioHelper
                    .findMatchedSlt(ticketDefinitionVersion, ticket, relation.getValue());
            for (Long sltId : sltIds) {
                actualSlts.add(new Pair<>(relation.getValue().getDefinition().getId(), sltId));
            }
        }
        // Existing non-cancelled work targets linked to the ticket, each paired with its single
        // linked SLT.
        Set<Pair<AggregateDynamicItem, AggregateDynamicItem>> wtSltLinks =
                findWtSLtLinks(versionedDynamicItemRuleContext.getAllLinkedDynamicItem());
        // Work targets whose SLT is missing from actualSlts are set to cancelled in memory here
        // and are later reported as updates.
        Set<AggregateDynamicItem> workTargetsToCancel = cancelObsoleteWorkTargets(wtSltLinks, actualSlts);
        Collection<AggregateDynamicItem> updatedWorkTargets = new ArrayList<>();
        updatedWorkTargets.addAll(workTargetsToCancel);
        // The live work targets are the linked ones minus those just cancelled; status handling
        // acts only on these.
        Collection<AggregateDynamicItem> actualWorkTargets = new HashSet<>();
        for (Pair<AggregateDynamicItem, AggregateDynamicItem> pair : wtSltLinks) {
            actualWorkTargets.add(pair.getFirstElement());
        }
        actualWorkTargets.removeAll(workTargetsToCancel);
        // Adds the ticket's newly created links that point at a cancelled work target to its
        // deleted links, then stores the merged set back on the ticket.
        Set<DynamicItemLink> deletedLinks = new HashSet<>(ticket.getLinks().getDeletedLinks());
        deletedLinks.addAll(
                findRemovedLinks(versionedDynamicItemRuleContext.getNewDynamicItem().getLinks().getCreatedLinks(),
                        workTargetsToCancel)
        );
        ticket.getLinks().setDeletedLinks(deletedLinks);
        Set<FieldDefinitionVersion> ticketFieldDVs = ticketDefinitionVersion.findFieldDefinitionVersions();
        // One new, not yet saved work target for each matching SLT that no live work target
        // covers, paired with that SLT's (definition id, item id).
        Set<Pair<AggregateDynamicItem, Pair<Long, Long>>> workTargetsToCreate = createWorkTargets(wtSltLinks,
                actualSlts, ticket, ticketFieldDVs, wtToSltRelations);
        Collection<AggregateDynamicItem> createdWorkTargets = new ArrayList<>();
        // Both link type ids are looked up once, before the loop over new work targets.
        Long ticketToWorkTargetLinkTypeId = _linkTypeHelper
                .getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.TICKET_TO_WORK_TARGET).getId();
        Long workTargetToSltLinkTypeId = _linkTypeHelper
                .getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.WORK_TARGET_TO_SERVICE_LEVEL_TARGET).getId();
        for (Pair<AggregateDynamicItem, Pair<Long, Long>> workTargetToCreate : workTargetsToCreate) {
            AggregateDynamicItem workTarget = workTargetToCreate.getFirstElement();
            Pair<Long, Long> sltInfo = workTargetToCreate.getSecondElement();
            // Links the ticket to the new work target in the ticket-to-work-target direction and
            // tags the link with the rule definition id found above.
            _ruleSearchAndLinkProcessor.updateLinks(ticket, workTarget, ticketDefinitionVersion,
                    findActiveVersionByDefinitionId(workTarget.getDefinitionId()),
                    ticketToWorkTargetLinkTypeId,
                    Directionality.NODE1_TO_NODE2,
                    ruleDefinitionId);
            // Adds a link carrying the work target's id and definition id with the SLT's item id
            // and definition id. It goes into the work target's created links, not the ticket's.
            DynamicItemLink sltToLink = new DynamicItemLink(workTarget.getId(), sltInfo.getSecondElement(),
                    workTarget.getDefinitionId(), sltInfo.getFirstElement());
            sltToLink.setLinkTypeId(workTargetToSltLinkTypeId);
            workTarget.getLinks().getCreatedLinks().add(sltToLink);
            createdWorkTargets.add(workTarget);
            // New targets join the live set, so status handling covers them in the same pass. If
            // the ticket is already in a non-time-counted status, a new pending target goes on
            // hold at once.
            actualWorkTargets.add(workTarget);
        }
        // Status-changed targets are reported as updates unless already listed as created or as
        // updated, so each item appears under one trigger only.
        Set<AggregateDynamicItem> changedWorkTargets
                = handleStatusChange(ticketDefinitionVersion, ticket, actualWorkTargets);
        for (AggregateDynamicItem workTarget : changedWorkTargets) {
            if (!createdWorkTargets.contains(workTarget) && !updatedWorkTargets.contains(workTarget)) {
                updatedWorkTargets.add(workTarget);
            }
        }

        // Updated items are queued with the ON_UPDATE trigger and created items with ON_CREATE,
        // and both get the ALL_RULES scope.
        RuleExecutionHolder executionHolder = versionedDynamicItemRuleContext.getRuleExecutionHolder();
        executionHolder.addUpdatedAggregateDynamicItems(updatedWorkTargets,
                RuleExecutionScope.ALL_RULES, RuleTrigger.ON_UPDATE);
        executionHolder.addUpdatedAggregateDynamicItems(createdWorkTargets,
                RuleExecutionScope.ALL_RULES, RuleTrigger.ON_CREATE);
        markStateChanged(versionedDynamicItemRuleContext, updatedWorkTargets, createdWorkTargets);
    }

    /**
     * Flags the context as changed only when at least one work target was created or updated. A
     * run that changes nothing leaves the flag alone.
     */
    private void markStateChanged(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                  Collection<AggregateDynamicItem> updatedDynamicItems,
                                  Collection<AggregateDynamicItem> createdDynamicItems) {
        if (CollectionUtils.isNotEmpty(createdDynamicItems)
                || CollectionUtils.isNotEmpty(updatedDynamicItems)) {
            versionedDynamicItemRuleContext.markStateChanged();
        }
    }

    /**
     * The debug check comes first, so the argument array is built only when debug logging is on.
     */
    private void debugLogging(AggregateDynamicItem newDynamicItem) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("ActivateSlm. For dynamic item with definitionId = {0}, db id = {1}",
                    new Object[]{newDynamicItem.getDefinitionId(), newDynamicItem.getId()});
        }
    }

    /**
     * Returns an empty map when the ticket-to-work-target link type has no id or when the ticket
     * definition has no related work target definitions; otherwise it returns the helper's work
     * target to SLT mapping for them.
     */
    private Map<ItemDefinitionVersion, ItemDefinitionVersion> findWtToSltRelations(
            ItemDefinitionVersion ticketDefinitionVersion) {
        Map<ItemDefinitionVersion, ItemDefinitionVersion> result = new HashMap<>();
        Long linkTypeId = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.TICKET_TO_WORK_TARGET)
                .getId();
        if (linkTypeId == null) {
            return result;
        }
        Set<ItemDefinitionVersion> relatedWT =
                _containerDefinitionService.getRelatedItemDefinitionVersions(ticketDefinitionVersion.getId(),
                        linkTypeId);
        if (CollectionUtils.isNotEmpty(relatedWT)) {
            result.putAll(_servicePortfolioHelper.findWtToSltRelations(relatedWT));
        }
        return result;
    }

    /**
     * Scans the context's linked items for work targets. For each one it loads that target's own
     * links through the DAO, then the linked items with no dependencies, and keeps the pair only
     * when exactly one linked item is an SLT. A target with two or more SLTs, or none, is logged
     * as an error and left out, so it is neither cancelled nor counted as covering an SLT.
     */
    private Set<Pair<AggregateDynamicItem, AggregateDynamicItem>> findWtSLtLinks(
            Iterable<AggregateDynamicItem> items) {
        Set<Pair<AggregateDynamicItem, AggregateDynamicItem>> result = new HashSet<>();
        for (AggregateDynamicItem workTarget : items) {
            Long wtDefinitionId = workTarget.getDefinitionId();
            ItemDefinitionVersion itemDefinitionVersion = findActiveVersionByDefinitionId(wtDefinitionId);
            if (!_servicePortfolioHelper.checkIsWorkTarget(itemDefinitionVersion)) {
                continue;
            }
            // Skipping cancelled targets means their SLT is not counted as covered. If that SLT
            // matches the ticket again, createWorkTargets makes a new work target for it rather
            // than reviving the old one.
            String state = (String) workTarget.getDynamicFieldValue(findStatusFieldName(itemDefinitionVersion));
            if (STATE_CANCELLED.equals(state)) {
                continue;
            }
            Long workTargetId = workTarget.getId();
            List<DynamicItemLink> wtLinks =
                    _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(wtDefinitionId, workTargetId);
            List<AggregateDynamicItem> dynamicItems = _linkedDynamicItemsFinder.findByLinks(wtDefinitionId,
                    workTargetId, new HashSet<>(wtLinks), DynamicItemDependencies.NO.getFilter());
            AggregateDynamicItem linkedServiceLevelTarget = null;
            boolean manySltFound = false;
            for (AggregateDynamicItem slt : dynamicItems) {
                ItemDefinitionVersion sltDefinitionVersion = findActiveVersionByDefinitionId(slt.getDefinitionId());
                if (!_servicePortfolioHelper.checkIsServiceLevelTarget(sltDefinitionVersion)) {
                    continue;
                }
                // The scan stops at the second SLT found, since one extra is enough to reject the
                // work target.
                if (linkedServiceLevelTarget != null) {
                    manySltFound = true;
                    break;
                }
                linkedServiceLevelTarget = slt;
            }
            if (manySltFound) {
                LOG.error("Incorrect WT/SLT link for Work Target: {0}. More than one linked Service Level Target found",
                        new Object[]{workTargetId});
                continue;
            }
            if (linkedServiceLevelTarget != null) {
                result.add(new Pair<>(workTarget, linkedServiceLevelTarget));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Found WT/SLT link:{0}/{1}",
                            new Object[]{workTargetId, linkedServiceLevelTarget.getId()});
                }
            } else {
                LOG.error("Missing WT/SLT link for Work Target: {0}. No linked Service Level Target found",
                        new Object[]{workTargetId});
            }
        }
        return result;
    }

    /**
     * A work target is obsolete when its linked SLT, as (definition id, item id), is not in
     * actualSlts. Example: a target linked to (7, 12) while actualSlts holds only (7, 11) gets the
     * cancelled status. Only the status field changes; links are handled by the caller.
     */
    private Set<AggregateDynamicItem> cancelObsoleteWorkTargets(
            Iterable<Pair<AggregateDynamicItem, AggregateDynamicItem>> wtSltLinks,
            Collection<Pair<Long, Long>> actualSlts) {
        Set<AggregateDynamicItem> itemsToUpdate = new HashSet<>();
        for (Pair<AggregateDynamicItem, AggregateDynamicItem> wtSltLink : wtSltLinks) {
            if (!actualSlts.contains(
                    new Pair<>(wtSltLink.getSecondElement().getDefinitionId(),
                            wtSltLink.getSecondElement().getId()))) {
                ItemDefinitionVersion workTargetIDV = findActiveVersionByDefinitionId(
                        wtSltLink.getFirstElement().getDefinitionId());
                AggregateDynamicItem workTarget = wtSltLink.getFirstElement();
                workTarget.setDynamicFieldValue(findStatusFieldName(workTargetIDV), STATE_CANCELLED);
                itemsToUpdate.add(workTarget);
            }
        }
        return itemsToUpdate;
    }

    /**
     * Set difference of matching SLTs minus SLTs already covered by live work targets. Example:
     * covered {(7, 11)} and matching {(7, 11), (7, 12)} yield one new work target for (7, 12). If
     * nothing is missing, the result is empty.
     */
    private Set<Pair<AggregateDynamicItem, Pair<Long, Long>>> createWorkTargets(
            Collection<Pair<AggregateDynamicItem, AggregateDynamicItem>> wtSltLinks,
            Iterable<Pair<Long, Long>> actualSlts, AggregateDynamicItem ticket,
            Iterable<FieldDefinitionVersion> ticketFieldDVs, Map<ItemDefinitionVersion, ItemDefinitionVersion>
                    wtToSltRelations) {
        Collection<Pair<Long, Long>> sltLinksIds = new HashSet<>(wtSltLinks.size());
        for (Pair<AggregateDynamicItem, AggregateDynamicItem> wtSltLink : wtSltLinks) {
            sltLinksIds.add(new Pair<>(wtSltLink.getSecondElement().getDefinitionId(),
                    wtSltLink.getSecondElement().getId()));
        }
        Set<Pair<AggregateDynamicItem, Pair<Long, Long>>> itemsToCreate = new HashSet<>();
        for (Pair<Long, Long> actualSlt : actualSlts) {
            if (!sltLinksIds.contains(actualSlt)) {
                itemsToCreate.add(new Pair<>(createWorkTarget(actualSlt, ticket, ticketFieldDVs, wtToSltRelations),
                        actualSlt));
            }
        }
        return itemsToCreate;
    }

    /**
     * Loads the SLT item and picks the first work target definition version whose mapped SLT
     * version equals the SLT's active version. When several map to it, HashMap order decides. It
     * copies the SLT's field values into the new target and sets its target date, status and
     * on-hold fields. It throws IllegalArgumentException, which leaves run, when no work target
     * definition maps to the SLT.
     */
    private AggregateDynamicItem createWorkTarget(Pair<Long, Long> sltIds, AggregateDynamicItem ticket,
            Iterable<FieldDefinitionVersion> ticketFieldDVs,
            Map<ItemDefinitionVersion, ItemDefinitionVersion> wtToSltRelations) {
        ItemDefinitionVersion sltItemDefinitionVersion = findActiveVersionByDefinitionId(sltIds.getFirstElement());
        AggregateDynamicItem slt = _containerDynamicItemService
                .getById(sltItemDefinitionVersion.getId(), sltIds.getSecondElement(),
                        DynamicItemDependencies.RULES.getFilter());
        ItemDefinitionVersion wtItemDefinitionVersion = null;
        for (Map.Entry<ItemDefinitionVersion, ItemDefinitionVersion> wtToSlt : wtToSltRelations.entrySet()) {
            if (wtToSlt.getValue().equals(sltItemDefinitionVersion)) {
                wtItemDefinitionVersion = wtToSlt.getKey();
                break;
            }
        }
        // The warning carries the ticket's definition id and item id, not the SLT's.
        if (wtItemDefinitionVersion == null) {
            LOG.warn("Matching work target is not found for dynamic item with definition ID={0}, and item ID={1}",
                    new Object[]{ticket.getDefinitionId(), ticket.getId()});
            throw new IllegalArgumentException("Matching Work Target Definition Version not found!");
        }

        AggregateDynamicItem workTarget = new AggregateDynamicItem(wtItemDefinitionVersion.getItemDefinitionId());
        Set<FieldDefinitionVersion> sltFieldDVs = sltItemDefinitionVersion.findFieldDefinitionVersions();
        Set<FieldDefinitionVersion> wtFieldDVs = wtItemDefinitionVersion.findFieldDefinitionVersions();
        _servicePortfolioHelper.copyAllFieldsValues(slt, workTarget, sltFieldDVs, wtFieldDVs);
        String targetValueFieldName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_VALUE);
        String targetUnitFieldName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_UNIT);
        String scheduleFieldName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_SCHEDULE);
        String targetDateFieldName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_DATE);
        String stateFieldName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.STATUS);
        String onHoldTimeName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_ON_HOLD_TIME);
        String onHoldStartedName = _servicePortfolioHelper
                .findInternalNameByFieldRole(wtFieldDVs, FieldRole.SERVICE_PORTFOLIO_ON_HOLD_STARTED);
        // Read from the work target after copyAllFieldsValues, so the target value and unit are
        // the ones copied over from the SLT.
        BigDecimal targetValue = (BigDecimal) workTarget.getDynamicFieldValue(targetValueFieldName);
        String targetUnit = workTarget.getTextValueByName(targetUnitFieldName);
        DateTime startDate = _servicePortfolioHelper.getStartDate(ticketFieldDVs, ticket, wtFieldDVs, workTarget);
        // The end date is the start date plus the target value in the target unit, measured along
        // the work schedule named in the schedule field, with 0 as on-hold time for a fresh
        // target.
        DateTime targetDate = _workScheduleManager
                .calculateEndDate(workTarget.getTextValueByName(scheduleFieldName),
                        startDate, targetUnit, targetValue, 0L);

        workTarget.setDynamicFieldValue(targetDateFieldName, targetDate);
        // A new target starts pending with zero accumulated hold and its hold-start stamp set to
        // the start date.
        workTarget.setDynamicFieldValue(stateFieldName, STATE_PENDING);
        workTarget.setDynamicFieldValue(onHoldTimeName, 0L);
        workTarget.setDynamicFieldValue(onHoldStartedName, startDate);

        return workTarget;
    }

    /**
     * Returns the links that point to any of the given items.
     *
     * @param links links to search
     * @param itemsToCancel items whose incoming links are collected
     * @return links pointing to the given items
     */
    private Set<DynamicItemLink> findRemovedLinks(Iterable<DynamicItemLink> links,
                                                  Iterable<AggregateDynamicItem> itemsToCancel) {
        // Both the item id and the definition id must match for a link to be removed; the loop is
        // items times links, and the set drops repeats.
        Set<DynamicItemLink> result = new HashSet<>();
        for (AggregateDynamicItem item : itemsToCancel) {
            for (DynamicItemLink link : links) {
                if (item.getId().equals(link.getToDynamicItemId())
                        && item.getDefinitionId().equals(link.getToItemDefinitionId())) {
                    result.add(link);
                }
            }
        }
        return result;
    }

    /**
     * Boolean.FALSE.equals means a status whose count-for-time flag is null is treated as
     * time-counted and is not returned.
     */
    private Collection<ItemStatusLifecycleDefinitionVersion>
            findNonTimeCountedStatuses(ItemDefinitionVersion itemDefinitionVersion) {
        Collection<ItemStatusLifecycleDefinitionVersion> result = new HashSet<>();
        Collection<ItemStatusLifecycleDefinitionVersion> lifecycleDefinitionVersions = itemDefinitionVersion
                .findItemStatusLifecycleDefinitionVersions();
        for (ItemStatusLifecycleDefinitionVersion lifecycleDefinitionVersion : lifecycleDefinitionVersions) {
            if (Boolean.FALSE.equals(lifecycleDefinitionVersion.isCountForTime())) {
                result.add(lifecycleDefinitionVersion);
            }
        }
        return result;
    }

    /**
     * Compares the ticket's status text with the external names of non-time-counted statuses. Any
     * status not in that set, including one missing from the lifecycle, counts for time.
     */
    private boolean isCurrentStatusCountForTime(ItemDefinitionVersion itemDefinitionVersion,
                                                AggregateDynamicItem item) {
        String statusFieldName = findStatusFieldName(itemDefinitionVersion);
        String itemStatus = item.getTextValueByName(statusFieldName);
        Collection<ItemStatusLifecycleDefinitionVersion> nonTimeCountedStatuses
                = findNonTimeCountedStatuses(itemDefinitionVersion);
        for (ItemStatusLifecycleDefinitionVersion status : nonTimeCountedStatuses) {
            if (itemStatus.equals(status.getExternalName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Final statuses are the resolved or closed ones, plus the responded ones when
     * isRespondedIncluded is true, which applies to response-time targets.
     */
    private Collection<ItemStatusLifecycleDefinitionVersion> findFinalStatuses(
            ItemDefinitionVersion itemDefinitionVersion, boolean isRespondedIncluded) {
        Collection<ItemStatusLifecycleDefinitionVersion> result = new HashSet<>();
        Collection<ItemStatusLifecycleDefinitionVersion> lifecycleDefinitionVersions = itemDefinitionVersion
                .findItemStatusLifecycleDefinitionVersions();
        for (ItemStatusLifecycleDefinitionVersion lifecycleDefinitionVersion : lifecycleDefinitionVersions) {
            if (lifecycleDefinitionVersion.isResolved() || lifecycleDefinitionVersion.isClosed()
                    || (isRespondedIncluded && lifecycleDefinitionVersion.isResponded())) {
                result.add(lifecycleDefinitionVersion);
            }
        }
        return result;
    }

    /**
     * Matches the item's status text exactly and case-sensitively against each status's external
     * name.
     */
    private boolean containsStatus(Iterable<ItemStatusLifecycleDefinitionVersion> statuses,
                                   ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem item) {
        String statusFieldName = findStatusFieldName(itemDefinitionVersion);
        String itemStatus = item.getTextValueByName(statusFieldName);
        for (ItemStatusLifecycleDefinitionVersion status : statuses) {
            if (itemStatus.equals(status.getExternalName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies per-target transitions against one current UTC instant read at the start. Whether
     * the ticket's status counts for time is computed once; final statuses are worked out per
     * target from the ticket's lifecycle, because a response-time target also treats responded as
     * final. Returns the targets it changed.
     */
    private Set<AggregateDynamicItem> handleStatusChange(ItemDefinitionVersion ticketDefinitionVersion,
                                                         AggregateDynamicItem ticket,
                                                         Iterable<AggregateDynamicItem> actualWorkTargets) {
        Set<AggregateDynamicItem> updatedWorkTargets = new HashSet<>();
        DateTime currentTime = _systemTimeService.getCurrentUtcDateTime();
        boolean isStatusCountsForTime = isCurrentStatusCountForTime(ticketDefinitionVersion, ticket);
        for (AggregateDynamicItem workTarget : actualWorkTargets) {
            ItemDefinitionVersion workTargetDefinitionVersion
                    = findActiveVersionByDefinitionId(workTarget.getDefinitionId());
            Set<FieldDefinitionVersion> workTargetFieldDVs = workTargetDefinitionVersion.findFieldDefinitionVersions();
            boolean isRespondedIncluded = isRespondedIncluded(workTarget, workTargetFieldDVs);
            Collection<ItemStatusLifecycleDefinitionVersion> finalStatuses
                    = findFinalStatuses(ticketDefinitionVersion, isRespondedIncluded);
            String targetDateFieldName = _servicePortfolioHelper
                    .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_DATE);
            String stateFieldName = _servicePortfolioHelper
                    .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.STATUS);
            String onHoldStartedName = _servicePortfolioHelper
                    .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_ON_HOLD_STARTED);
            // The clock runs when the ticket's status counts for time or is final for this target.
            // Otherwise the else branch pauses pending targets.
            if (isStatusCountsForTime || containsStatus(finalStatuses, ticketDefinitionVersion, ticket)) {
                // Resumes a held target. The scheduled time between hold start and now is added to
                // the accumulated hold, and the target date is recomputed from the original start
                // date with that total. Example: an accumulated 30 plus 20 from this hold gives an
                // end date computed with 50.
                if (STATE_ON_HOLD.equals(workTarget.getTextValueByName(stateFieldName))) {
                    DateTime onHoldStarted = workTarget.getDateTimeValueByName(onHoldStartedName);
                    String scheduleFieldName = _servicePortfolioHelper
                            .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_SCHEDULE);
                    String workScheduleUid = workTarget.getTextValueByName(scheduleFieldName);
                    Long timeDifference = _workScheduleManager.calculateDuration(workScheduleUid, onHoldStarted,
                            currentTime);
                    String onHoldTimeName = _servicePortfolioHelper
                            .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_ON_HOLD_TIME);
                    Long onHoldTime = workTarget.getNumberValueByName(onHoldTimeName);
                    onHoldTime += timeDifference;
                    Set<FieldDefinitionVersion> ticketFieldDVs = ticketDefinitionVersion.findFieldDefinitionVersions();
                    String targetValueFieldName = _servicePortfolioHelper
                            .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_VALUE);
                    String targetUnitFieldName = _servicePortfolioHelper
                            .findInternalNameByFieldRole(workTargetFieldDVs, FieldRole.SERVICE_PORTFOLIO_TARGET_UNIT);
                    BigDecimal targetValue
                            = (BigDecimal) workTarget.getDynamicFieldValue(targetValueFieldName);
                    String targetUnit = workTarget.getTextValueByName(targetUnitFieldName);
                    DateTime startDate
                            = _servicePortfolioHelper.getStartDate(ticketFieldDVs, ticket, workTargetFieldDVs,
                                                                 workTarget);
                    DateTime targetDate = _workScheduleManager.calculateEndDate(workScheduleUid, startDate,
                            targetUnit, targetValue, onHoldTime.longValue());
                    workTarget.setDynamicFieldValue(onHoldTimeName, onHoldTime);
                    workTarget.setDynamicFieldValue(targetDateFieldName, targetDate);
                    workTarget.setDynamicFieldValue(stateFieldName, STATE_PENDING);
                    updatedWorkTargets.add(workTarget);
                }
                // Runs after any resume in this pass, so a just-resumed target is judged against
                // its recomputed target date. Achieved targets (case ignored) are not
                // re-evaluated, while a breached one is checked again.
                if (containsStatus(finalStatuses, ticketDefinitionVersion, ticket)) {
                    String currentState = workTarget.getTextValueByName(stateFieldName);
                    DateTime targetDate = workTarget.getDateTimeValueByName(targetDateFieldName);
                    if (!STATE_ACHIEVED.equalsIgnoreCase(currentState)) {
                        // isAfter is strict. With a target date of 10:00, now at 10:05 gives
                        // breached, while 10:00 exactly or 09:55 gives achieved.
                        if (currentTime.isAfter(targetDate)) {
                            workTarget.setDynamicFieldValue(stateFieldName, STATE_BREACHED);
                        } else {
                            workTarget.setDynamicFieldValue(stateFieldName, STATE_ACHIEVED);
                        }
                        updatedWorkTargets.add(workTarget);
                    }
                }
            } else {
                // Ticket status is neither time-counted nor final: only pending targets pause.
                // Their target date is cleared and the hold start is set to now; achieved,
                // breached and already-held targets stay as they are.
                if (STATE_PENDING.equals(workTarget.getTextValueByName(stateFieldName))) {
                    workTarget.setDynamicFieldValue(targetDateFieldName, null);
                    workTarget.setDynamicFieldValue(onHoldStartedName, currentTime);
                    workTarget.setDynamicFieldValue(stateFieldName, STATE_ON_HOLD);
                    updatedWorkTargets.add(workTarget);
                }
            }
            // Checked after the steps above, so it also sees states set in this pass. An achieved
            // target goes back to pending when the ticket is in a not-achieved status, for example
            // when the ticket is reopened. The target date is left as it was.
            if (STATE_ACHIEVED.equals(workTarget.getTextValueByName(stateFieldName))
                    && isPendingStateApplies(ticketDefinitionVersion, isRespondedIncluded, ticket)) {
                workTarget.setDynamicFieldValue(stateFieldName, STATE_PENDING);
                updatedWorkTargets.add(workTarget);
            }
        }
        return updatedWorkTargets;
    }

    /**
     * Limits the action to items of the TICKET subtype.
     */
    public String[] getSubtypes() {
        return new String[]{"TICKET"};
    }

    /**
     * True only when the work target's target-type field equals "responseTime"; any other value or
     * no value gives false.
     */
    private boolean isRespondedIncluded(AggregateDynamicItem workTarget,
                                        Iterable<FieldDefinitionVersion> workTargetFieldDVs) {
        String triggerDateFieldName
                = _servicePortfolioHelper.findInternalNameByFieldRole(workTargetFieldDVs,
                        FieldRole.SERVICE_PORTFOLIO_TARGET_TYPE);
        return RESPONSE_TIME.equals(workTarget.getTextValueByName(triggerDateFieldName));
    }

    /**
     * Resolves whichever field carries the STATUS role on the given definition version; used for
     * both tickets and work targets.
     */
    private String findStatusFieldName(ItemDefinitionVersion itemDefinitionVersion) {
        return _servicePortfolioHelper.findInternalNameByFieldRole(itemDefinitionVersion.findFieldDefinitionVersions(),
                FieldRole.STATUS);
    }


    /**
     * True when the ticket's current status is one of the not-achieved statuses for this target's
     * response setting, which sends an achieved target back to pending.
     */
    private boolean isPendingStateApplies(ItemDefinitionVersion ticketDefinitionVersion,
                                          boolean isRespondedIncluded, AggregateDynamicItem ticket) {
        Iterable<ItemStatusLifecycleDefinitionVersion> initStatuses
                = findNotAchievedStatuses(ticketDefinitionVersion, isRespondedIncluded);
        return containsStatus(initStatuses, ticketDefinitionVersion, ticket);
    }


    /**
     * Keeps statuses that are neither resolved nor closed. When isRespondedIncluded is true, it
     * also drops those that are both activated and responded. Example: with the flag false every
     * non-resolved, non-closed status is kept; with it true an activated responded status is left
     * out, but a responded one that is not activated stays.
     */
    Collection<ItemStatusLifecycleDefinitionVersion>
                                    findNotAchievedStatuses(ItemDefinitionVersion itemDefinitionVersion,
                                                            boolean isRespondedIncluded) {
        Collection<ItemStatusLifecycleDefinitionVersion> result = new HashSet<>();
        Iterable<ItemStatusLifecycleDefinitionVersion> lifecycleDefinitionVersions = itemDefinitionVersion
                .findItemStatusLifecycleDefinitionVersions();
        for (ItemStatusLifecycleDefinitionVersion lifecycleDefinitionVersion : lifecycleDefinitionVersions) {
            if (!lifecycleDefinitionVersion.isResolved() && !lifecycleDefinitionVersion.isClosed()
                    && (!isRespondedIncluded || !lifecycleDefinitionVersion.isActivated()
                    || !lifecycleDefinitionVersion.isResponded())) {
                result.add(lifecycleDefinitionVersion);
            }
        }
        return result;
    }

    /**
     * Every definition version lookup in this class goes through here, and the service result is
     * cast to ItemDefinitionVersion.
     */
    private ItemDefinitionVersion findActiveVersionByDefinitionId(Long definitionId) {
        return (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
    }
}

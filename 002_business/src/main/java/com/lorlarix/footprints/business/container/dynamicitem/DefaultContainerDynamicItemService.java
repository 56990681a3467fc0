/*
 * Serves as the service layer for dynamic items, the records that belong to an item definition
 * version. It reads, creates, updates, deletes, copies, moves and links them, and it answers
 * assignment, usefulness and linked-item queries, mostly by delegating to injected helpers.
 * Rule-driven writes go through AggregateDynamicItemManager: a RuleServiceException caused by
 * StackOverflowError becomes a WRONG_RULE_BUSINESS_LOGIC error, and add and update clear the
 * SendEmail thread-local afterwards. Many results pass through SecurityUtils field-permission
 * filtering for the relevant definition version before they are returned. Copy, move and global
 * subscription all share duplicateItem. Permission and lock checks are declared as annotations on
 * public methods.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.assignment.AssignmentComponentDto;
import com.lorlarix.footprints.business.container.assignment.AssignmentEntry;
import com.lorlarix.footprints.business.container.assignment.AssignmentHelper;
import com.lorlarix.footprints.business.container.assignment.AssignmentTeamDto;
import com.lorlarix.footprints.business.container.assignment.AssignmentUserDto;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.analysis.ImpactAnalysisProcessor;
import com.lorlarix.footprints.business.container.dynamicitem.copy.AttachmentCopyHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldCopyHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.business.container.dynamicitem.dependency.AggregateDynamicItemPersistence;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.business.container.search.DynamicItemFieldToStringTransformer;
import com.lorlarix.footprints.business.container.search.GlobalQueryBuilder;
import com.lorlarix.footprints.business.rule.operation.action.RuleSearchAndLinkProcessor;
import com.lorlarix.footprints.business.rule.operation.action.SendEmail;
import com.lorlarix.footprints.business.rule.operation.action.SubscribeToglobalValidator;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.SkipTransactionalAdvice;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.dataaccess.lock.Lock;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.DynamicItemProcessingContext;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.AllRulesAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessDetail;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessSummary;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.ValidatePermissionAnd;
import com.lorlarix.footprints.core.security.ValidatePermissionOr;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The default implementation of ContainerDynamicItemService interface.
 */
@Service("dynamicItemService")
public class DefaultContainerDynamicItemService implements ContainerDynamicItemService, Translatable {
    /**
     * Shared logger. Many methods wrap their debug calls in isDebugEnabled, so the arguments are
     * not formatted when debug logging is off.
     */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Keys of the map that getStatistics returns. The definition id entry is always present, while
     * the total entry is added only when counting is allowed for that version.
     */
    private static final String STATISTICS_KEY_TOTAL = "total";
    private static final String STATISTICS_KEY_DEFINITION_ID = "definitionId";

    /**
     * Per-thread processing context, read by getProcessingContext and replaced by
     * setProcessingContext. Because it is inheritable, a thread started after a value is set
     * begins with a reference to the parent thread's context object.
     */
    private static final InheritableThreadLocal<DynamicItemProcessingContext> DYNAMIC_ITEM_PROCESSING_CONTEXT =
            new InheritableThreadLocal<DynamicItemProcessingContext>();

    /**
     * Persistence for aggregate items. It serves reads by id, paged listings, counts, contact
     * primary-key lookups and the direct save performed by undelete.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "ITEM_CREATED_FROM_SOURCE_ITEM_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    @Autowired
    private AggregateDynamicItemPersistence _aggregateDynamicItemPersistence;
    /**
     * Answers every linked-item count and lookup in this class; the methods here only forward
     * their arguments to it.
     */
    @Autowired
    private LinkedDynamicItemsFinder _linkedDynamicItemsFinder;
    /**
     * Resolves definition versions from ids. Nearly every method uses it to turn an incoming
     * version id into the version object that persistence and security need.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    /**
     * Pairs source fields with target fields when an item is built from another item, and collects
     * the values of fields it could not pair.
     */
    @Autowired
    private FieldMatcher _fieldMatcher;
    @Autowired
    private ItemUsefulnessHelper _itemUsefulnessHelper;
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;
    /**
     * Backs all assignee, user and team queries; those methods pass their arguments through
     * unchanged.
     */
    @Autowired
    private AssignmentHelper _assignmentHelper;
    @Autowired
    private FieldCopyHelper _fieldCopyHelper;
    /**
     * Copies attachments from a source item onto a newly built target item during
     * createDynamicItemsMatchingResult.
     */
    @Autowired
    private AttachmentCopyHelper _attachmentCopyHelper;
    /**
     * Produces the grid for getImpactAnalisysForItem and is used nowhere else here.
     */
    @Autowired
    private ImpactAnalysisProcessor _impactAnalysisProcessor;
    /**
     * Converts the values of unmatched source fields when an item is built from another item, and
     * is used only there.
     */
    @Autowired
    private DynamicItemFieldToStringTransformer _dynamicItemFieldToStringTransformer;
    /**
     * Used only to compute the unique alias under which an external contact's role-less field
     * value arrives in the incoming map.
     */
    @Autowired
    private GlobalQueryBuilder _queryBuilder;
    /**
     * Performs add, update and delete together with rule execution. The add overloads,
     * updateInternal, delete and duplicateItem all hand their writes to it.
     */
    @Autowired
    private AggregateDynamicItemManager _aggregateDynamicItemManager;
    /**
     * Used by subscribeToGlobalImpl to place the global link on the item built for the subscribing
     * version.
     */
    @Autowired
    private RuleSearchAndLinkProcessor _ruleLinkHelper;
    /**
     * Turns a link type definition id, or the GLOBAL_LINK type name, into a link type definition
     * version.
     */
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    /**
     * Checks whether a global item may be subscribed to, before any copy is built.
     */
    @Autowired
    private SubscribeToglobalValidator _subscribeToglobalValidator;
    /**
     * Fills linked fields when an item is created from another item or linked to one.
     */
    @Autowired
    private LinkProcessorHelper _linkProcessorHelper;
    /**
     * Supplies the UTC time stamped on the journal notes that createFromQuickTemplate builds.
     */
    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Requires VIEWING on the item. The returned item has already been filtered by field
     * permissions through getAggregateDynamicItemById.
     */
    @Override
    @ValidatePermission(item = ItemPermission.VIEWING, definitionVersionIdExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#itemId")
    public AggregateDynamicItem getById(long itemDefinitionVersionId, long itemId, DependencyFilter filter) {
        return getAggregateDynamicItemById(itemDefinitionVersionId, itemId, filter);
    }

    /**
     * Performs the same read as getById, but passes when the caller holds either VIEWING or EDIT
     * on the item, so a caller with only edit rights can still load it.
     */
    @Override
    @ValidatePermissionOr({ @ValidatePermission(item = ItemPermission.VIEWING, definitionVersionIdExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#itemId"),
            @ValidatePermission(item = ItemPermission.EDIT, definitionVersionIdExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#itemId") })
    public AggregateDynamicItem getByIdWithViewOrEditPermission(long itemDefinitionVersionId, long itemId, DependencyFilter filter) {
        return getAggregateDynamicItemById(itemDefinitionVersionId, itemId, filter);
    }

    /**
     * Validate field permissions for provided dynamic item.
     *
     * @param itemDefinitionVersionId
     *            item definition version id
     * @param dynamicItem
     *            provided dynamic item
     * @return validated dynamic item
     */
    AggregateDynamicItem validateFieldPermissions(Long itemDefinitionVersionId, AggregateDynamicItem dynamicItem) {
        // Loads the definition version so the overload below can check field permissions against
        // it; callers that hold only an id use this form.
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);

        return validateFieldPermissions(itemDefinitionVersion, dynamicItem);
    }

    /**
     * Validate field permissions for provided dynamic item.
     *
     * @param itemDefinitionVersion
     *            item definition version
     * @param dynamicItem
     *            provided dynamic item
     * @return validated dynamic item
     */
    AggregateDynamicItem validateFieldPermissions(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        // SecurityUtils returns the item to hand back, which need not be the object passed in.
        // Every caller in this class reassigns its variable to this return value, and any new
        // caller must do the same.
        AggregateDynamicItem filteredDynamicItem = SecurityUtils.validateFieldPermissionsOnGet(itemDefinitionVersion, dynamicItem);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Security validation is performed for dynamic item with itemDefinitionVersionId = {0}, dynamic item id = {1}, filtered dynamic item = {2}",
                    itemDefinitionVersion.getId(), dynamicItem.getId(), filteredDynamicItem);
        }

        return filteredDynamicItem;
    }

    /**
     * Convenience create: runs all rules, is not time-based, and forwards to the five-argument
     * overload, which always passes true as the first-run flag.
     */
    @Override
    @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#itemVersionId", dynamicItemValuesExpression = "#dynamicItemValues")
    public AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, DependencyFilter filter) {
        return add(itemVersionId, aggregateDynamicItem, RuleExecutionScope.ALL_RULES, false, filter);
    }

    @Override
    @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#itemVersionId", dynamicItemValuesExpression = "#dynamicItemValues")
    public AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, boolean isTimeBased,
            DependencyFilter filter) {
        try {
            // The fourth argument, false, sits where duplicateItem passes its link-condition flag.
            // The fifth, true, is the first-run flag that the six-argument overload lets callers
            // choose.
            AggregateDynamicItem dynamicItem = _aggregateDynamicItemManager.add(itemVersionId, aggregateDynamicItem, rulesScope, false, true, isTimeBased,
                    filter);
            // The saved item is filtered by the field permissions of the version it was added to,
            // so the caller receives the permission-filtered view of what was stored.
            dynamicItem = validateFieldPermissions(itemVersionId, dynamicItem);
            return dynamicItem;
        } catch (RuleServiceException ex) {
            LOG.debug(ex.getCause(), "RuleServiceException");
            // Only a RuleServiceException whose cause is exactly StackOverflowError, for example
            // from rules that keep triggering each other, is turned into a service error with
            // WRONG_RULE_BUSINESS_LOGIC. Every other rule failure is rethrown unchanged.
            if (ex.getCause() != null && ex.getCause().getClass().equals(StackOverflowError.class)) {
                throw new DynamicItemServiceException(DynamicItemServiceErrorCode.WRONG_RULE_BUSINESS_LOGIC);
            } else {
                throw ex;
            }
        } finally {
            // Runs on success and on failure alike, so whatever SendEmail holds for this thread is
            // cleared before the thread serves anything else.
            SendEmail.clearThreadLocal();
        }
    }

    /**
     * Same as the previous overload, except that the caller chooses the first-run flag instead of
     * it being fixed to true.
     */
    @Override
    @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#itemVersionId", dynamicItemValuesExpression = "#dynamicItemValues")
    public AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, boolean isTimeBased,
            boolean isFirstRun, DependencyFilter filter) {
        try {
            AggregateDynamicItem dynamicItem = _aggregateDynamicItemManager.add(itemVersionId, aggregateDynamicItem, rulesScope, false, isFirstRun,
                    isTimeBased, filter);
            dynamicItem = validateFieldPermissions(itemVersionId, dynamicItem);
            return dynamicItem;
        } catch (RuleServiceException ex) {
            LOG.debug(ex.getCause(), "RuleServiceException");
            if (ex.getCause() != null && ex.getCause().getClass().equals(StackOverflowError.class)) {
                throw new DynamicItemServiceException(DynamicItemServiceErrorCode.WRONG_RULE_BUSINESS_LOGIC);
            } else {
                throw ex;
            }
        } finally {
            SendEmail.clearThreadLocal();
        }
    }

    /**
     * Plain lookup of a link by its id through the DAO; no permission check is declared on this
     * method.
     */
    public DynamicItemLink getDynamicItemLink(long dynamicItemLinkId) {
        return _dynamicItemLinkDao.findById(dynamicItemLinkId);
    }

    /**
     * Finds a single link by both of its ends and its link type; the ids go to the DAO in the same
     * order they arrive.
     */
    public DynamicItemLink getLinkByDefinitionsAndItemAndLinkType(long fromDefinitionId, long fromDynamicItemId, long toDefinitionId, long toDynamicItemId,
            long linkTypeId) {
        return _dynamicItemLinkDao.findByDefinitionsAndItemAndLinkType(fromDefinitionId, fromDynamicItemId, toDefinitionId, toDynamicItemId, linkTypeId);
    }

    /**
     * Default update: all rules, fired for both the ON_UPDATE and ON_UPDATE_BY_USER triggers, not
     * time-based, with AllRulesAgendaGroup. The lock is keyed on the version id and on the item's
     * own id, so the item must already carry its id when this is called.
     */
    @Override
    @ValidatePermission(item = ItemPermission.EDIT, definitionVersionIdExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    public AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, DependencyFilter filter) {
        return update(itemVersionId, aggregateDynamicItem, RuleExecutionScope.ALL_RULES, Sets.newHashSet(RuleTrigger.ON_UPDATE, RuleTrigger.ON_UPDATE_BY_USER),
                false, filter, new AllRulesAgendaGroup());
    }

    /**
     * Lets the caller choose the scope, the triggers and the time-based flag; the agenda group is
     * still AllRulesAgendaGroup.
     */
    @Override
    @ValidatePermission(item = ItemPermission.EDIT, definitionVersionIdExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    public AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter) {
        return update(itemVersionId, aggregateDynamicItem, rulesScope, ruleTriggers, isTimeBased, filter, new AllRulesAgendaGroup());
    }

    /**
     * Full form of update. Every update overload, as well as updateWithoutUnlock, ends in
     * updateInternal.
     */
    @Override
    @ValidatePermission(item = ItemPermission.EDIT, definitionVersionIdExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    public AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup) {
        return updateInternal(itemVersionId, aggregateDynamicItem, rulesScope, ruleTriggers, isTimeBased, filter, ruleAgendaGroup);
    }

    /**
     * Performs the same work as update, but the lock annotation uses the EDIT_WITHOUT_UNLOCK state
     * instead of BACKGROUND_PROCESS; nothing else differs.
     */
    @Override
    @ValidatePermission(item = ItemPermission.EDIT, definitionVersionIdExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.EDIT_WITHOUT_UNLOCK, helperParentKeyExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    public AggregateDynamicItem updateWithoutUnlock(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup) {
        return updateInternal(itemVersionId, aggregateDynamicItem, rulesScope, ruleTriggers, isTimeBased, filter, ruleAgendaGroup);
    }

    private AggregateDynamicItem updateInternal(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup) {
        try {
            // The manager saves the item, runs the rules for the given triggers and agenda group,
            // and returns the resulting item. That item is then filtered by the field permissions
            // of the same version.
            AggregateDynamicItem dynamicItem = _aggregateDynamicItemManager.update(itemVersionId, aggregateDynamicItem, rulesScope, true, ruleTriggers,
                    isTimeBased, filter, ruleAgendaGroup);
            dynamicItem = validateFieldPermissions(itemVersionId, dynamicItem);
            return dynamicItem;
        } catch (RuleServiceException ex) {
            // The whole exception is logged here, whereas add logs only its cause; the
            // StackOverflowError mapping and the SendEmail cleanup match add.
            LOG.debug(ex, ex.getMessage());
            if (ex.getCause() != null && ex.getCause().getClass().equals(StackOverflowError.class)) {
                throw new DynamicItemServiceException(DynamicItemServiceErrorCode.WRONG_RULE_BUSINESS_LOGIC);
            } else {
                throw ex;
            }
        } finally {
            SendEmail.clearThreadLocal();
        }
    }

    /**
     * Deletes through the manager with all rules, after the DELETE permission check and under the
     * item lock. The StackOverflowError mapping is the same as in add.
     */
    @Override
    @ValidatePermission(item = ItemPermission.DELETE, definitionVersionIdExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#dynamicItemId")
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#dynamicItemId")
    public void delete(long itemDefinitionVersionId, long dynamicItemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting of dynamic item with itemDefinitionVersionId = {0}, dynamic item id = {1}", itemDefinitionVersionId, dynamicItemId);
        }
        try {
            _aggregateDynamicItemManager.delete(itemDefinitionVersionId, dynamicItemId, RuleExecutionScope.ALL_RULES);
        } catch (RuleServiceException ex) {
            LOG.debug(ex, ex.getMessage());
            if (ex.getCause() != null && ex.getCause().getClass().equals(StackOverflowError.class)) {
                throw new DynamicItemServiceException(DynamicItemServiceErrorCode.WRONG_RULE_BUSINESS_LOGIC);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Six VIEWING checks are combined with AND. Each carries an apply expression that compares the
     * definition subtype name with one of TICKET, CI, SERVICE_PORTFOLIO, CONTRACT, SOLUTION or
     * CONTACT.
     */
    @Override
    @ValidatePermissionAnd({ @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('TICKET')", definitionVersionIdExpression = "#itemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('CI')", definitionVersionIdExpression = "#itemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('SERVICE_PORTFOLIO')", definitionVersionIdExpression = "#itemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('CONTRACT')", definitionVersionIdExpression = "#itemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('SOLUTION')", definitionVersionIdExpression = "#itemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('CONTACT')", definitionVersionIdExpression = "#itemDefinitionVersionId") })
    public List<AggregateDynamicItem> findAll(long itemDefinitionVersionId, DependencyFilter filter, int offset, int limit) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findAll: find all by itemDefinitionVersionId = {0}, filter = {1}", itemDefinitionVersionId, filter);
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        // Persistence applies offset and limit. Field-permission filtering then works on the
        // returned page in place, and that same list is returned.
        List<AggregateDynamicItem> items = _aggregateDynamicItemPersistence.findAll(itemDefinitionVersion, filter, offset, limit);
        validateAggregateFieldPermissionsOnGet(itemDefinitionVersion, items);
        return items;
    }

    /**
     * Declares a single VIEWING check, tied by its apply expression to the CONTACT subtype, and
     * takes the version id from the passed object.
     */
    @ValidatePermissionAnd(@ValidatePermission(item = ItemPermission.VIEWING, applyExpression = "#definitionVersion.definition.definitionSubtype.name.equals('CONTACT')", definitionVersionIdExpression = "#contactVersion.id"))
    public List<AggregateDynamicItem> findContactsBySearchValue(ItemDefinitionVersion contactVersion, int offset, int limit, String searchForValue) {
        // The search value is passed to persistence unchanged. The found contacts are then
        // filtered by field permissions in place, as in findAll.
        List<AggregateDynamicItem> items = _aggregateDynamicItemPersistence.findContactsBySearchValue(contactVersion, offset, limit, searchForValue);
        validateAggregateFieldPermissionsOnGet(contactVersion, items);
        return items;
    }

    /**
     * Validate field permissions for provided list of aggregate items.
     *
     * @param itemDefinitionVersion
     *            item definition version
     * @param items
     *            provided items
     */
    void validateAggregateFieldPermissionsOnGet(ItemDefinitionVersion itemDefinitionVersion, List<AggregateDynamicItem> items) {
        // Returns nothing, so it works by changing the passed list or the items in it; callers
        // keep using the same list afterwards.
        SecurityUtils.validateAggregateFieldPermissionsOnGet(itemDefinitionVersion, items);
    }

    /**
     * Always puts the requested id in the map. The total is added when the version is ACTIVE, or
     * when it is not but its definition has an active version with at least one field. For
     * example, an inactive draft whose definition has no active version gets a map holding only
     * the definition id. The count is always taken for the requested version, not for the active
     * one.
     */
    public Map<String, Object> getStatistics(long itemDefinitionVersionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getStatistics: get statistics by itemDefinitionVersionId = {0}", itemDefinitionVersionId);
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersionId);
        Definition definition = itemDefinitionVersion.getDefinition();
        Map<String, Object> statistics = new HashMap<String, Object>();
        statistics.put(STATISTICS_KEY_DEFINITION_ID, itemDefinitionVersionId);
        if (itemDefinitionVersion.getDefinitionVersionStatus() != DefinitionVersionStatus.ACTIVE) {
            // Looked up by definition id, so this finds the active version of the same definition
            // as the requested version.
            DefinitionVersion activeVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definition.getId());
            if (activeVersion == null) {
                return statistics;
            }
            // The cast requires the active version of an item definition to be an
            // ItemDefinitionVersion; any other type would throw ClassCastException.
            if (((ItemDefinitionVersion) activeVersion).findFieldDefinitionVersions().isEmpty()) {
                return statistics;
            }
        }
        int dynamicItemsCount = _aggregateDynamicItemPersistence.countAll(itemDefinitionVersion);
        statistics.put(STATISTICS_KEY_TOTAL, dynamicItemsCount);
        return statistics;
    }

    /**
     * Checks VIEWING on the definition and answers 0 instead of throwing when the permission is
     * missing. A result of 0 therefore means either that there are no items or that the caller
     * lacks permission.
     */
    @Override
    public int countAll(long itemDefinitionVersionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("countAll: count all by itemDefinitionVersionId = {0}", itemDefinitionVersionId);
        }
        ItemDefinitionVersion item = _containerDefinitionService.getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        if (SecurityUtils.hasItemDefinitionPermission(ItemPermission.VIEWING, item)) {
            return _aggregateDynamicItemPersistence.countAll(item);
        }
        return 0;
    }

    /**
     * Id-based form: loads both versions and the source item with the COPY dependency filter, and
     * builds the target through the object overload. It then puts the target back into the result
     * in its field-filtered form for the target version. The unmatched values in the result are
     * left as built.
     */
    public DynamicItemsMatchingResult buildDynamicItemFromExisting(long sourceDynamicItemId, long sourceItemDefinitionVersionId, long targetItemDefinitionVersionId) {
        ItemDefinitionVersion sourceVersion = _containerDefinitionService.getById(sourceItemDefinitionVersionId,
                ItemDefinitionVersion.class);
        ItemDefinitionVersion targetVersion = _containerDefinitionService.getById(targetItemDefinitionVersionId,
                ItemDefinitionVersion.class);

        AggregateDynamicItem sourceDynamicItem = _aggregateDynamicItemPersistence.getById(sourceVersion, sourceDynamicItemId,
                DynamicItemDependencies.COPY.getFilter());
        DynamicItemsMatchingResult dynamicItemsMatchingResult = buildDynamicItemFromExisting(sourceDynamicItem, sourceVersion, targetVersion);
        AggregateDynamicItem targetDynamicItem = dynamicItemsMatchingResult.getTargetDynamicItem();
        targetDynamicItem = validateFieldPermissions(targetVersion, targetDynamicItem);
        dynamicItemsMatchingResult.setTargetDynamicItem(targetDynamicItem);

        return dynamicItemsMatchingResult;
    }

    /**
     * Builds a target whose unpaired fields stay null, because createDynamicItemsMatchingResult is
     * called with the default-values flag off.
     */
    @Override
    public DynamicItemsMatchingResult buildDynamicItemFromExisting(AggregateDynamicItem sourceDynamicItem, ItemDefinitionVersion sourceItemVersion,
            ItemDefinitionVersion targetItemVersion) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("buildDynamicItemFromExisting: by sourceDynamicItemId = {0}, sourceItemDefinitionVersionId = {1}, targetItemDefinitionVersionId = {2}",
                    sourceDynamicItem.getId(), sourceItemVersion.getId(), targetItemVersion.getId());
        }
        return createDynamicItemsMatchingResult(sourceDynamicItem, sourceItemVersion, targetItemVersion, false);
    }

    /**
     * Build a new dynamic item in a target {@link ItemDefinitionVersion} based on the data from the source dynamic
     * item. The fields those cannot be matched should have their default empty value from definition version. All
     * other fields are copied by analogy with
     * {@link #buildDynamicItemFromExisting(AggregateDynamicItem, ItemDefinitionVersion, ItemDefinitionVersion)}.
     *
     * @param sourceDynamicItem
     *            source dynamic item
     * @param sourceItemVersion
     *            source item definition version
     * @param targetItemVersion
     *            target item definition version
     *
     * @return matching result containing new target dynamic item (built using the fields from source) and field names
     *         and values which could not be matched from source dynamic item to target item definition. Key is a field
     *         external name.
     */
    @Override
    public DynamicItemsMatchingResult buildDynamicItemFromExistingWithDefaultFieldValues(AggregateDynamicItem sourceDynamicItem,
            ItemDefinitionVersion sourceItemVersion, ItemDefinitionVersion targetItemVersion) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("buildDynamicItemFromExistingWithDefaultFieldValues: by sourceDynamicItemId = " + "{0}, sourceItemDefinitionVersionId = {1}, targetItemDefinitionVersionId = {2}",
                    sourceDynamicItem.getId(), sourceItemVersion.getId(), targetItemVersion.getId());
        }
        return createDynamicItemsMatchingResult(sourceDynamicItem, sourceItemVersion, targetItemVersion, true);
    }

    /**
     * Shared by both build methods. The flag decides whether target fields that receive no copied
     * value start as null or as the empty value that ItemDefinitionVersionUtils gives for them.
     * The result carries the new target item plus the unmatched values, keyed by field external
     * name.
     */
    private DynamicItemsMatchingResult createDynamicItemsMatchingResult(AggregateDynamicItem sourceDynamicItem, ItemDefinitionVersion sourceItemVersion,
            ItemDefinitionVersion targetItemVersion, boolean doPopulateWithDefaultEmptyValues) {
        // step 1: match the source fields against the target fields
        Pair<Map<FieldDefinitionVersion, FieldDefinitionVersion>, Set<FieldDefinitionVersion>> matchingResult = _fieldMatcher.match(sourceItemVersion.findFieldDefinitionVersions(),
                targetItemVersion.findFieldDefinitionVersions());

        // Pairs of fields the matcher found compatible; copyValues uses these pairs to move each
        // value from the source item into the target item.
        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFields = matchingResult.getFirstElement();
        // Stays empty unless the target version has a DESCRIPTION field, so callers see no
        // unmatched values for targets that lack one.
        Map<String, Object> unmatchedFieldsAndValues = Maps.newHashMap();

        // unmatched fields and their values are only collected when the target version has a description field
        if (targetItemVersion.findFieldByFieldRole(FieldRole.DESCRIPTION) != null) {
            // Holds the fields the matcher could not pair. Their values are collected together
            // with the source item's field values, keyed by external name.
            Set<FieldDefinitionVersion> unmatchedFields = matchingResult.getSecondElement();
            // keys are field external names
            unmatchedFieldsAndValues = _fieldMatcher.buildIncompatibleDynamicFields(unmatchedFields, sourceDynamicItem.getDynamicFieldValuesByFieldName());

            // convert the values of unmatched fields
            for (FieldDefinitionVersion field : unmatchedFields) {
                Object oldValue = unmatchedFieldsAndValues.get(field.getExternalName());
                // Each value is replaced in the same map by its converted form. A field whose
                // external name is missing from the map is read as null, and whatever the
                // transformer returns for null is put back under that name.
                Object newValue = _dynamicItemFieldToStringTransformer.convertToNewFieldValue(field, oldValue);
                unmatchedFieldsAndValues.put(field.getExternalName(), newValue);
            }
        }

        // build a target dynamic item for target item version id
        AggregateDynamicItem targetDynamicItem = buildEmptyDynamicItem(targetItemVersion, doPopulateWithDefaultEmptyValues);

        // step 2. copy values and attachments
        _fieldCopyHelper.copyValues(sourceDynamicItem, targetDynamicItem, matchedFields);
        // Attachments are looked up by the source version id and the source item id, and copied
        // onto the target item under the target's container definition version id.
        _attachmentCopyHelper.copy(sourceItemVersion.getId(), sourceDynamicItem.getId(), targetItemVersion.getContainerDefinitionVersion().getId(),
                targetDynamicItem);
        return new DynamicItemsMatchingResult(targetDynamicItem, unmatchedFieldsAndValues);
    }

    /**
     * Needs COPY_MOVE on the source version and CREATE on the target version. The item is
     * duplicated into the target with all rules, with link-condition handling off and not
     * time-based, and only then is the source deleted.
     */
    @ValidatePermissionAnd({ @ValidatePermission(item = ItemPermission.COPY_MOVE, definitionVersionIdExpression = "#sourceItemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#targetItemDefinitionVersionId") })
    public AggregateDynamicItem move(long sourceDynamicItemId, long sourceItemDefinitionVersionId, long targetItemDefinitionVersionId,
            AggregateDynamicItem aggregateDynamicItem, DependencyFilter filter) {
        // A null item is rejected with NullPointerException before any lookup or write starts.
        Validate.notNull(aggregateDynamicItem, "dynamic item is null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("move: by sourceDynamicItemId = {0}, sourceItemDefinitionVersionId = {1}, targetItemDefinitionVersionId = {2}, filter = {3}",
                    sourceDynamicItemId, sourceItemDefinitionVersionId, targetItemDefinitionVersionId, filter);
        }
        // ON_MOVE is the trigger for the source's own update inside duplicateItem. The duplicate
        // gets ON_COPY_MOVE regardless of which operation called.
        AggregateDynamicItem dynamicItemCopy = duplicateItem(sourceDynamicItemId, sourceItemDefinitionVersionId, targetItemDefinitionVersionId, aggregateDynamicItem,
                RuleTrigger.ON_MOVE, RuleExecutionScope.ALL_RULES, false, false, filter);

        // the source dynamic item is deleted
        delete(sourceItemDefinitionVersionId, sourceDynamicItemId);

        // Filtering uses the target version id, because the returned item now belongs to the
        // target version.
        dynamicItemCopy = validateFieldPermissions(targetItemDefinitionVersionId, dynamicItemCopy);

        return dynamicItemCopy;
    }

    /**
     * Public copy entry with the same permission pair as move. The source is kept, and the copy is
     * returned filtered by the target version's field permissions.
     */
    @ValidatePermissionAnd({ @ValidatePermission(item = ItemPermission.COPY_MOVE, definitionVersionIdExpression = "#sourceItemDefinitionVersionId"),
            @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#targetItemDefinitionVersionId") })
    public AggregateDynamicItem copy(long sourceDynamicItemId, long sourceItemDefinitionVersionId, long targetItemDefinitionVersionId,
            AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope ruleScope, boolean isTimeBased, DependencyFilter filter) {
        Validate.notNull(aggregateDynamicItem, "dynamic item is null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("copy: by sourceDynamicItemId = {0}, sourceItemDefinitionVersionId = {1}, targetItemDefinitionVersionId = "
                    + "{2}, filter = {3}, ruleScope = {4}, isTimeBased = {5}", sourceDynamicItemId, sourceItemDefinitionVersionId,
                    targetItemDefinitionVersionId, filter, ruleScope, isTimeBased);
        }
        // copyInternal declares no permission annotations and does not filter fields;
        // subscribeToGlobalImpl also calls it directly.
        AggregateDynamicItem dynamicItemCopy = copyInternal(sourceDynamicItemId, sourceItemDefinitionVersionId, targetItemDefinitionVersionId, aggregateDynamicItem, ruleScope, isTimeBased, filter);
        dynamicItemCopy = validateFieldPermissions(targetItemDefinitionVersionId, dynamicItemCopy);
        return dynamicItemCopy;
    }

    /**
     * Duplicates with ON_COPY as the source's trigger and with link-condition handling on. The
     * caller's rule scope and time-based flag are passed through unchanged.
     */
    public AggregateDynamicItem copyInternal(long sourceDynamicItemId, long sourceItemDefinitionVersionId, long targetItemDefinitionVersionId,
                                              AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope ruleScope, boolean isTimeBased, DependencyFilter filter) {
        Validate.notNull(aggregateDynamicItem, "dynamic item is null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("copyInternal: by sourceDynamicItemId = {0}, sourceItemDefinitionVersionId = {1}, targetItemDefinitionVersionId = "
                    + "{2}, filter = {3}, ruleScope = {4}, isTimeBased = {5}", sourceDynamicItemId, sourceItemDefinitionVersionId,
                    targetItemDefinitionVersionId, filter, ruleScope, isTimeBased);
        }
        return duplicateItem(sourceDynamicItemId, sourceItemDefinitionVersionId, targetItemDefinitionVersionId, aggregateDynamicItem, RuleTrigger.ON_COPY,
                ruleScope, true, isTimeBased, filter);
    }

    /**
     * Duplicate an item by adding the provided item to the target item definition, then updating the source item with
     * the original item trigger and the duplicated item with the copy/move trigger. The original trigger differs
     * depending on whether this is called by the copy or the move method.
     *
     * @param sourceDynamicItemId
     *            id of the source item
     * @param sourceItemDefinitionVersionId
     *            item definition version of the source item
     * @param targetItemDefinitionVersionId
     *            the item definition version to duplicate into
     * @param aggregateDynamicItem
     *            the item data to add to the target item definition
     * @param originalItemTrigger
     *            the type of trigger (move vs copy) used to update the original item
     * @param ruleScope
     *            rule scope
     * @param handleLinkCondition
     *            handle link condition rules
     * @param isTimeBased
     *            is time based
     * @param filter
     *            dependency filter
     *
     * @return the duplicated item
     */
    private AggregateDynamicItem duplicateItem(long sourceDynamicItemId, long sourceItemDefinitionVersionId, long targetItemDefinitionVersionId,
            AggregateDynamicItem aggregateDynamicItem, RuleTrigger originalItemTrigger, RuleExecutionScope ruleScope, boolean handleLinkCondition, boolean isTimeBased,
            DependencyFilter filter) {
        // The duplicate's update always uses ON_COPY_MOVE; only the trigger for the source's
        // update differs between copy and move.
        RuleTrigger clonedItemTrigger = RuleTrigger.ON_COPY_MOVE;
        // The source version object is needed later to reload the source item. The add that
        // follows saves into the target with the RULES dependency filter and a first-run flag of
        // true.
        ItemDefinitionVersion sourceItemVersion = _containerDefinitionService.getById(sourceItemDefinitionVersionId,
                ItemDefinitionVersion.class);

        // use the relevant handleLinkCondition as passed in by copy or move method
        // 1. copy first
        AggregateDynamicItem duplicatedItem = _aggregateDynamicItemManager.add(targetItemDefinitionVersionId, aggregateDynamicItem, ruleScope,
                handleLinkCondition, true, isTimeBased, DynamicItemDependencies.RULES.getFilter());

        // 2. then update the original item
        AggregateDynamicItem originalItem = _aggregateDynamicItemPersistence.getById(sourceItemVersion, sourceDynamicItemId,
                DynamicItemDependencies.RULES.getFilter());
        // The source item is reloaded from persistence with the RULES filter, not taken from any
        // argument, and then updated with the original trigger. The returned item is discarded,
        // and the NO filter is passed for that update.
        _aggregateDynamicItemManager.update(sourceItemDefinitionVersionId, originalItem, ruleScope, true, Sets.newHashSet(originalItemTrigger), isTimeBased,
                DynamicItemDependencies.NO.getFilter(), new AllRulesAgendaGroup());

        // 3. then update the duplicate item
        duplicatedItem = _aggregateDynamicItemManager.update(targetItemDefinitionVersionId, duplicatedItem, ruleScope, true, Sets.newHashSet(clonedItemTrigger),
                isTimeBased, filter, new AllRulesAgendaGroup());

        // The returned item comes from the duplicate's second save, loaded with the caller's
        // filter. It has not been filtered by field permissions here; copy and move do that
        // themselves.
        return duplicatedItem;
    }

    /**
     * Counts links related to the given source item for a definition subtype, by forwarding to the
     * finder.
     */
    public int countRelatedDynamicItemLinks(DefinitionSubtype definitionSubtype, long sourceItemDefinitionVersionId, long sourceDynamicItemId) {
        return _linkedDynamicItemsFinder.countRelatedDynamicItemLinks(definitionSubtype, sourceItemDefinitionVersionId, sourceDynamicItemId);
    }

    /**
     * The first argument is a link control id and is passed to the finder's count as such.
     */
    public int countAllBySourceDefinitionAndDynamicItemAndLinkType(long linkControlId, long sourceItemDefinitionVersionId, long sourceDynamicItemId) {
        return _linkedDynamicItemsFinder.count(linkControlId, sourceItemDefinitionVersionId, sourceDynamicItemId);
    }

    /**
     * Groups the linked items by their definition version and pairs each item with the links that
     * connect it. Paging by offset and limit happens in the finder.
     */
    public Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> findLinkedDynamicItems(long linkControlVersionId, long fromItemVersionId,
            long fromDynamicItemId, DependencyFilter filter, int offset, int limit) {
        return _linkedDynamicItemsFinder.find(linkControlVersionId, fromItemVersionId, fromDynamicItemId, filter, offset, limit);
    }

    @Override
    public List<Assignment> findAssigneesByItem(long itemDefinitionId, long itemId) {
        return _assignmentHelper.findAssigneesByItem(itemDefinitionId, itemId);
    }

    @Override
    public List<Assignment> findAssigneesByItemAndField(long itemDefinitionId, long itemId, long fieldId) {
        return _assignmentHelper.findAssigneesByItemAndField(itemDefinitionId, itemId, fieldId);
    }

    @Override
    public List<Assignment> findAssigneesByItemAndFieldWithoutCache(long itemDefinitionId, long itemId, long fieldId) {
        return _assignmentHelper.findAssigneesByItemAndFieldWithoutCache(itemDefinitionId, itemId, fieldId);
    }

    /**
     * isTeam is a boxed Boolean and is passed on as given, including null.
     */
    public int getUsersByTeamTotal(Long id, Boolean isTeam) {
        return _assignmentHelper.countUsersByTeam(id, isTeam);
    }

    public int countUsersByContainerIds(Set<Long> ids) {
        return _assignmentHelper.countUsersByContainerIds(ids);
    }

    /**
     * There are two overloads of getUsersByTeamPerPage: this one takes query criteria and a team,
     * and the later one takes grid parameters. Both only forward to AssignmentHelper.
     */
    public List<AssignmentUserDto> getUsersByTeamPerPage(Set<Long> containerIds, Long teamId, Boolean isTeam, QueryExecutionCriteria queryExecutionCriteria,
            UserType userType) {
        return _assignmentHelper.getUsersByTeamPerPage(containerIds, teamId, isTeam, queryExecutionCriteria, userType);
    }

    public int countAllUsersWithFiltering(Set<Long> containerIds, Long teamId, Boolean isTeam, QueryExecutionCriteria queryExecutionCriteria, UserType userType) {
        return _assignmentHelper.countAllUsersWithFiltering(containerIds, teamId, isTeam, queryExecutionCriteria, userType);
    }

    public List<AssignmentTeamDto> getTeamsByContainerPerPage(Long containerDefinitionId, GridParameters gridParameters) {
        return _assignmentHelper.getTeamsByContainerPerPage(containerDefinitionId, gridParameters);
    }

    public List<AssignmentTeamDto> getTeamsByContainer(Long containerDefinitionId) {
        return _assignmentHelper.getTeamsByContainer(containerDefinitionId);
    }

    public List<AssignmentTeamDto> getTeamsByItem(Long containerItemDefinitionId) {
        return _assignmentHelper.getTeamsByItem(containerItemDefinitionId);
    }

    public List<AssignmentTeamDto> getTeamsByItems(Set<Long> containerItemDefinitionIds) {
        return _assignmentHelper.getTeamsByItems(containerItemDefinitionIds);
    }

    public List<AssignmentEntry> getUsersOrTeamsBySearchValue(Set<Long> containerDefinitionIds, String searchValue, UserType userType) {
        return _assignmentHelper.getUsersOrTeamsBySearchValue(containerDefinitionIds, searchValue, userType);
    }

    public List<AssignmentComponentDto> getUsersByTeam(Long containerDefinitionId) {
        return _assignmentHelper.getUsersByTeam(containerDefinitionId);
    }

    public List<AssignmentComponentDto> getAllUsersByTeam(Long containerDefinitionId) {
        return _assignmentHelper.getAllUsersByTeam(containerDefinitionId);
    }

    /**
     * Item ids arrive as strings and are passed on without being parsed here.
     */
    public List<AssignmentComponentDto> getUsersByItemDefinitions(String[] itemIdsAsStrings) {
        return _assignmentHelper.getUsersByItemDefinitions(itemIdsAsStrings);
    }

    public List<AssignmentComponentDto> matchAssignees(Long itemDefinitionVersionId, Long dynamicItemId, Long targetFieldId) {
        return _assignmentHelper.matchAssignees(itemDefinitionVersionId, dynamicItemId, targetFieldId);
    }

    public List<AssignmentComponentDto> getAssignees(Long itemDefinitionVersionId, Long dynamicItemId, Long fieldId) {
        return _assignmentHelper.getAssignees(itemDefinitionVersionId, dynamicItemId, fieldId);
    }

    public List<AssignmentTeamDto> getTeamsByContainersPerPage(Set<Long> containerIds, GridParameters gridParameters) {
        return _assignmentHelper.getTeamsByContainersPerPage(containerIds, gridParameters);
    }

    public List<AssignmentTeamDto> getTeamsByContainers(Set<Long> containerIds) {
        return _assignmentHelper.getTeamsByContainers(containerIds);
    }

    public List<AssignmentUserDto> getUsersByTeamPerPage(Set<Long> containerIds, GridParameters gridParameters, UserType userType) {
        return _assignmentHelper.getUsersByTeamPerPage(containerIds, gridParameters, userType);
    }

    /**
     * Returns the items whose field, given by internal name, matches the value. Unlike getById, no
     * field-permission filtering is applied to the result here.
     */
    @Override
    public List<AggregateDynamicItem> getByField(long itemDefinitionVersionId, String fieldInternalName, Object value, DependencyFilter filter) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getByField: by itemDefinitionVersionId = {0}, fieldInternalName = {1}, value = {2}, filter = {3}", itemDefinitionVersionId,
                    fieldInternalName, value, filter);
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        return _aggregateDynamicItemPersistence.getByField(itemDefinitionVersion, filter, fieldInternalName, value);
    }

    /**
     * Writes the definition id into the passed detail object, which the caller can see afterwards,
     * based on its version id. The version id must therefore be set before the call.
     */
    public void addUsefulnessEntry(ItemUsefulnessDetail itemUsefulnessDetail) {
        Validate.notNull(itemUsefulnessDetail, "itemUsefulnessDetail cannot be null");
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(
                itemUsefulnessDetail.getItemDefinitionVersionId(), ItemDefinitionVersion.class);
        itemUsefulnessDetail.setItemDefinitionId(itemDefinitionVersion.getDefinition().getId());
        _itemUsefulnessHelper.add(itemUsefulnessDetail, itemDefinitionVersion);
    }

    /**
     * The lookup uses only the definition id derived from the version, together with the item id,
     * so every version of the same definition yields the same summary.
     */
    public ItemUsefulnessSummary getUsefulnessEntry(long itemDefinitionVersionId, long itemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getUsefulnessEntry: by itemDefinitionVersionId = {0}, itemId = {1}", itemDefinitionVersionId, itemId);
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        return _itemUsefulnessHelper.getByItemDefinitionIdAndItemId(itemDefinitionVersion.getDefinition().getId(), itemId);
    }

    @Override
    public List<AggregateDynamicItem> findLinkedDynamicItemsByLinkTypeDefinitionId(long linkTypeDefinitionId, long sourceItemDefinitionVersionId,
            long sourceDynamicItemId, DependencyFilter filter) {
        return _linkedDynamicItemsFinder.findLinkedDynamicItemsByLinkTypeDefinitionId(linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId,
                filter);
    }

    public Map<DynamicItemLink, AggregateDynamicItem> findLinkedDynamicItemsWithLinkDataByLinkTypeDefinitionId(long linkTypeDefinitionId,
            long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter, int offset, int limit) {

        return _linkedDynamicItemsFinder.findLinkedDynamicItemsWithLinkDataByLinkTypeDefinitionId(linkTypeDefinitionId, sourceItemDefinitionVersionId,
                sourceDynamicItemId, filter, offset, limit);
    }

    /**
     * Adds a link by saving the from item with a LinksInfo whose created links hold only the new
     * link; the save goes through update with its default triggers. The item ids here are
     * definition ids, not version ids. The link type definition id is turned into its version id
     * before it is stored on the link.
     */
    @Override
    public void createAndPersistDynamicItemLink(long fromItemDefinitionId, long toItemDefinitionId, long fromDynamicItemId, long toDynamicItemId,
            long linkTypeDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("createAndPersistDynamicItemLink: by fromItemDefinitionId = {0}, toItemDefinitionId = {1}, fromDynamicItemId = {2}, "
                    + "toDynamicItemId = {3}, linkTypeDefinitionId = {4}", fromItemDefinitionId, toItemDefinitionId, fromDynamicItemId, toDynamicItemId,
                    linkTypeDefinitionId);
        }
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeDefinitionId);

        DynamicItemLink link = new DynamicItemLink();

        link.setFromItemDefinitionId(fromItemDefinitionId);
        link.setToItemDefinitionId(toItemDefinitionId);
        link.setToDynamicItemId(toDynamicItemId);
        link.setLinkTypeId(linkTypeDefinitionVersion.getId());
        link.setFromDynamicItemId(fromDynamicItemId);
        link.setLinkedItemJustCreated(true);

        LinksInfo linksInfo = new LinksInfo();
        // The LinksInfo carries this one link as its only created link; nothing else in the
        // LinksInfo is set here.
        linksInfo.setCreatedLinks(Sets.newHashSet(link));

        // get the active item version based on given item definition
        ItemDefinitionVersion fromItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                fromItemDefinitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // Loaded from the ACTIVE version of the from definition with the COPY filter; this full
        // item is what update saves.
        AggregateDynamicItem aggregateDynamicItem = _aggregateDynamicItemPersistence.getById(fromItemDefinitionVersion, fromDynamicItemId,
                DynamicItemDependencies.COPY.getFilter());
        aggregateDynamicItem.setLinks(linksInfo);

        // Saved with the NO dependency filter. The returned item is dropped, so the method gives
        // the caller no result.
        this.update(fromItemDefinitionVersion.getId(), aggregateDynamicItem, DynamicItemDependencies.NO.getFilter());
    }

    /**
     * The argument is used as an item definition version id. Unlike countAll, this method declares
     * no permission check.
     */
    public int countAllDeleted(long itemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("countAllDeleted: by itemDefinitionVersionId = {0}", itemId);
        }
        ItemDefinitionVersion item = _containerDefinitionService.getById(itemId, ItemDefinitionVersion.class);
        return _aggregateDynamicItemPersistence.countAllDeleted(item);
    }

    /**
     * The argument is again an item definition version id. The page of deleted items comes
     * straight from persistence and is not filtered by field permissions.
     */
    public List<AggregateDynamicItem> findAllDeleted(long itemId, DependencyFilter filter, int offset, int limit) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findAllDeleted: by itemDefinitionVersionId = {0}, filter = {1}", itemId, filter);
        }
        ItemDefinitionVersion item = _containerDefinitionService.getById(itemId, ItemDefinitionVersion.class);
        return _aggregateDynamicItemPersistence.findAllDeleted(item, filter, offset, limit);
    }

    /**
     * Two forms of the same multi-item lookup: this one is keyed by version objects, and the next
     * one by definition ids.
     */
    @Override
    public List<AggregateDynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> mapItemDefnsDynItemIds, DependencyFilter filter) {
        return _aggregateDynamicItemPersistence.findByItemDefnsAndIds(mapItemDefnsDynItemIds, filter);
    }

    public List<AggregateDynamicItem> findByDefnIdsAndItemIds(Map<Long, Set<Long>> defnAndItemIdMap, DependencyFilter filter) {
        return _aggregateDynamicItemPersistence.findByDefnIdsAndItemIds(defnAndItemIdMap, filter);
    }

    /**
     * Resolves the version from its id and returns the raw ids of contacts whose primary-key field
     * matches the value, as BigInteger.
     */
    public List<BigInteger> findContactsByPrimaryKey(long itemId, String primaryKeyFieldName, String value) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findContactsByPrimaryKey: by itemDefinitionVersionId = {0}, primaryKeyFieldName = {1}, value = {2}", itemId, primaryKeyFieldName, value);
        }
        ItemDefinitionVersion item = _containerDefinitionService.getById(itemId, ItemDefinitionVersion.class);

        return _aggregateDynamicItemPersistence.findContactByPrimaryKey(item, primaryKeyFieldName, value);
    }

    /**
     * Loads the item through getById, which applies VIEWING and field filtering, and then clears
     * its deleted state. It checks the contact primary key and saves the item directly through
     * persistence; the manager is not called.
     */
    public AggregateDynamicItem undelete(long itemDefinitionVersionId, long dynamicItemId, DependencyFilter filter) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("undelete: by itemDefinitionVersionId = {0}, dynamicItemId = {1}, filter = {2}", itemDefinitionVersionId, dynamicItemId, filter);
        }
        AggregateDynamicItem dynamicItem = getById(itemDefinitionVersionId, dynamicItemId, DynamicItemDependencies.COPY.getFilter());
        dynamicItem.undelete();

        ItemDefinitionVersion itemVersion = _containerDefinitionService.getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        // Runs before the save, so if this check throws, nothing has been restored yet.
        _aggregateDynamicItemPersistence.validateContactPrimaryKey(dynamicItem, itemVersion);

        // The same object is passed as both arguments. Persistence returns a pair, and its first
        // element is the saved item given back to the caller.
        return _aggregateDynamicItemPersistence.update(dynamicItem, dynamicItem, filter).getFirstElement();
    }

    /**
     * Synchronises an externally sourced contact into the target contact version. Incoming keys
     * are first renamed to field internal names. Existing contacts with the same primary key are
     * then updated if their data differs, and a new contact is added when none is found. The
     * incoming map is changed in place, so the caller sees the renamed keys afterwards.
     */
    public AggregateDynamicItem createOrUpdateInternalCopyOfExternalContact(long targetContactDefinitionVersionId, Map<String, Object> incomingContactValues,
            DependencyFilter filter) {
        Validate.notNull(incomingContactValues, "incomingContactValues cannot be null");
        LOG.debug("createOrUpdateInternalCopyOfExternalContact: by targetContactDefinitionVersionId = {0}, incomingContactValues = {1}, filter = {2}",
                targetContactDefinitionVersionId, incomingContactValues, filter);

        // get definition version for contact
        ItemDefinitionVersion targetContactDefinitionVersion = _containerDefinitionService.getItemDefinitionVersionById(targetContactDefinitionVersionId);

        // A field without a role is looked up by the query builder's unique alias, made from its
        // external name and type. The alias key is always removed, and the value is put under the
        // internal name only when it is non-null. For example, an alias entry whose value is null
        // disappears from the map entirely.
        for (FieldDefinitionVersion field : targetContactDefinitionVersion.findFieldDefinitionVersions()) {
            FieldRole fieldRole = field.getFieldRole();
            if (fieldRole == null) {
                String alias = _queryBuilder.getUniqueAlias(field.getExternalName(), field.getFieldType());
                Object value = incomingContactValues.remove(alias);
                if (value != null) {
                    incomingContactValues.put(field.getInternalName(), value);
                }

            } else {
                // A role-bound field uses the role id as its incoming key. When that key exists,
                // its value moves to the internal name even if it is null.
                String roleName = fieldRole.getId();

                if (incomingContactValues.containsKey(roleName)) {
                    Object value = incomingContactValues.remove(roleName);
                    incomingContactValues.put(field.getInternalName(), value);
                }
            }
        }

        // get primary key field
        FieldDefinitionVersion primaryKeyField = targetContactDefinitionVersion.getPrimaryKeyField();
        // Stays null when the primary key has no internal name, when no primary-key value arrives,
        // or when no contact matches; any of these leads to creating a new contact below.
        AggregateDynamicItem internalCopyOfExternalContact = null;

        if (primaryKeyField.getInternalName() != null) {
            // The primary-key value is read by internal name first. When it is absent, the role's
            // enum name is tried as a second key.
            Object primaryKeyValue = incomingContactValues.get(primaryKeyField.getInternalName());
            if (primaryKeyValue == null) {
                if (primaryKeyField.getFieldRole() != null) {
                    primaryKeyValue = incomingContactValues.get(primaryKeyField.getFieldRole().name());
                }

            }

            if (primaryKeyValue != null) {
                // find the contacts that exist with that key
                List<BigInteger> contacts = _aggregateDynamicItemPersistence.findContactByPrimaryKey(targetContactDefinitionVersion, primaryKeyField.getInternalName(),
                        primaryKeyValue.toString());
                // Several contacts sharing one key only cause a warning. The loop below checks
                // each of them and may update every one.
                if (contacts.size() > 1) {
                    LOG.warn("More than one contact found with primary key ID={1}  Internal Name={0}.\n"
                            + "Both will be updated if the source contact data is different.", primaryKeyField.getInternalName(), primaryKeyValue.toString());
                }

                // The variable is overwritten on each pass, so after the loop it holds the last
                // contact read, or the result of updating it, and that is what the method returns.
                // If the last read gave null, a new contact is created below.
                for (BigInteger contactId : contacts) {

                    internalCopyOfExternalContact = _aggregateDynamicItemPersistence.getById(targetContactDefinitionVersion, contactId.longValue(), filter);

                    // if retrieved one check if its data different with current data from source, if different then update
                    // the contact with the data came from source
                    if (internalCopyOfExternalContact != null
                            && isExternalContactDataChanged(targetContactDefinitionVersion, internalCopyOfExternalContact, incomingContactValues)) {

                        // A new item is built from the incoming values rather than merged into the
                        // stored one. It is then given the existing id so that the update targets
                        // that contact.
                        AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
                        AggregateDynamicItem updatedExternalItem = builder.build(targetContactDefinitionVersion, incomingContactValues, true);

                        updatedExternalItem.setId(contactId.longValue());
                        // This synchronising update uses the NO_MANDATORY_FIELDS scope and only
                        // the ON_UPDATE trigger, is not time-based, and uses AllRulesAgendaGroup.
                        internalCopyOfExternalContact = update(targetContactDefinitionVersionId, updatedExternalItem, RuleExecutionScope.NO_MANDATORY_FIELDS,
                                Sets.newHashSet(RuleTrigger.ON_UPDATE), false, filter, new AllRulesAgendaGroup());
                    }
                }
            }
        }

        // Reached when nothing was found or the last lookup returned null. The add uses
        // NO_MANDATORY_FIELDS, is not time-based, and passes the caller's filter.
        if (internalCopyOfExternalContact == null) {
            // no contact found so create a new one
            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
            AggregateDynamicItem aggregateDynamicItem = builder.build(targetContactDefinitionVersion, incomingContactValues, true);

            internalCopyOfExternalContact = add(targetContactDefinitionVersionId, aggregateDynamicItem, RuleExecutionScope.NO_MANDATORY_FIELDS, false, filter);

        }

        return internalCopyOfExternalContact;
    }

    /**
     * Method is used for existing item against provided incoming values to find out if any of values are changed
     *
     * @param itemDefinitionVersion
     *            item definition version
     * @param externalItem
     *            existing item
     * @param dynamicItemValues
     *            incoming values
     * @return true if values are not same
     */
    private boolean isExternalContactDataChanged(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem externalItem,
            Map<String, Object> dynamicItemValues) {
        // Fields with these roles may arrive blank without counting as a change. A role the
        // version lacks adds a null entry to this list, because the lookup by role can return
        // null.
        List<FieldDefinitionVersion> fieldsTobeExcludedFromComparison = new ArrayList<FieldDefinitionVersion>();

        fieldsTobeExcludedFromComparison.add(itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY));
        fieldsTobeExcludedFromComparison.add(itemDefinitionVersion.findFieldByFieldRole(FieldRole.COLOR));
        fieldsTobeExcludedFromComparison.add(itemDefinitionVersion.findFieldByFieldRole(FieldRole.ICON_NAME));
        fieldsTobeExcludedFromComparison.add(itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY));
        fieldsTobeExcludedFromComparison.add(itemDefinitionVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER));

        // get dynamic fields of the dynamic item
        Map<String, Object> persistedValues = externalItem.getDynamicFieldValuesByFieldName();

        // loop on provided values from source and compare it with each field values from the retrieved dynamic item
        for (Map.Entry<String, Object> incomingValue : dynamicItemValues.entrySet()) {
            // if incoming value is not null and the value not equal to value on the item then return true.
            if (incomingValue.getValue() != null && incomingValue.getKey() != null && persistedValues.containsKey(incomingValue.getKey())
                    && !incomingValue.getValue().equals(persistedValues.get(incomingValue.getKey()))) {

                // an excluded field with a blank incoming value is not regarded as changed
                if (fieldsTobeExcludedFromComparison.contains(itemDefinitionVersion.findFieldByInternalName(incomingValue.getKey()))
                        && StringUtils.isBlank(incomingValue.getValue().toString())) {

                    // Skipping moves on to the remaining keys, so a later key can still report a
                    // change. Blank means empty or whitespace-only after toString.
                    continue;
                }

                LOG.debug("detected changed data in external contact source so contact must" + "be updated.\nincoming data: " + incomingValue.getKey() + "="
                        + incomingValue.getValue() + "\npersisted value for same field: " + persistedValues.get(incomingValue.getKey()));

                // Returns on the first difference found. For example, an incoming Name of Ann
                // against a stored Anne gives true, while an incoming key the stored map lacks, or
                // an incoming null value, never counts as a change.
                return true;
            }
        }

        // Also the result for an empty incoming map and for a map whose values all equal the
        // stored ones.
        return false;
    }

    @Override
    public Map<Long, AggregateDynamicItem> findLinkedDynamicItems(long linkTypeDefinitionId, long sourceItemDefinitionVersionId, long sourceDynamicItemId,
            DependencyFilter filter) {
        return _linkedDynamicItemsFinder.findLinkedDynamicItems(linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
    }

    public List<AggregateDynamicItem> findRelatedDynamicItemsByLinkTypeDefinitionId(long linkTypeDefinitionId, long sourceItemDefinitionVersionId,
            long sourceDynamicItemId, DependencyFilter filter) {
        return _linkedDynamicItemsFinder.findRelatedDynamicItemsByLinkTypeDefinitionId(linkTypeDefinitionId, sourceItemDefinitionVersionId, sourceDynamicItemId,
                filter);
    }

    /**
     * Creates and saves an item from a quick template of the definition's ACTIVE version, using
     * the default add with all rules and a first run. The template's values are keyed by field
     * internal name and feed both the journal notes and the new item.
     */
    @Override
    public AggregateDynamicItem createFromQuickTemplate(long itemDefinitionId, long templateDefinitionId, DependencyFilter filter) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("createFromQuickTemplate: by itemDefinitionId = {0}, templateDefinitionId = {1}, filter = {2}", itemDefinitionId, templateDefinitionId,
                    filter);
        }
        // The cast requires the active version to be an ItemDefinitionVersion.
        ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionId);
        QuickTemplateDefinitionVersion templateDefinitionVersion = getTemplateDefinitionVersion(itemDefinitionVersion, templateDefinitionId);

        // A missing template fails with both ids and the filter text in the error; when no filter
        // was given, the text null is used instead.
        if (templateDefinitionVersion == null) {
            String filterValue = "null";
            if (filter != null) {
                filterValue = filter.toString();
            }
            throw new DynamicItemServiceException(DynamicItemServiceErrorCode.COULD_NOT_GET_TEMPLATE_DEFINITION, Long.toString(itemDefinitionId),
                    Long.toString(templateDefinitionId), filterValue);
        }

        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
        Map<String, Object> dynamicItemValues = templateDefinitionVersion.getFieldValuesByFieldInternalName();

        // Journal notes are stamped with the session's user-or-component id and the current UTC
        // time, then attached through the builder before the item is built.
        Collection<JournalNote> journalNotes = JournalFieldValueUtils.buildJournalFields(fields, dynamicItemValues,
                SystemSessionContext.getUserIdOrComponentId(), _systemTimeService.getCurrentUtcDateTime());

        AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
        builder.journalNotes(Lists.newArrayList(journalNotes));
        AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion, dynamicItemValues, true);

        // Goes through this class's add, so a stack overflow in the rules maps to
        // WRONG_RULE_BUSINESS_LOGIC and the result is filtered by field permissions.
        return add(itemDefinitionVersion.getId(), aggregateDynamicItem, filter);
    }

    /**
     * The helper's result is cast to a list of UserInformation; a cast creates no copy of the
     * list.
     */
    public List<UserInformation> findAllUsersInfoWithSortingGrouping(QueryExecutionCriteria queryExecutionCriteria, Set<Long> containerIds, UserType userType,
            Long teamId) {
        return (List<UserInformation>) _assignmentHelper.findAllUsersInfoWithSortingGrouping(queryExecutionCriteria, containerIds, userType, teamId);
    }

    /**
     * Scans every quick template of the version and compares its definition id with
     * quickTemplateId using equals. If several match, the last one iterated is kept. Null is
     * returned when none match, including when quickTemplateId is null.
     */
    public QuickTemplateDefinitionVersion getTemplateDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion, Long quickTemplateId) {
        QuickTemplateDefinitionVersion templateDefinitionVersion = null;
        Set<QuickTemplateDefinitionVersion> templateDefinitionVersions = itemDefinitionVersion.findQuickTemplateDefinitionVersions();

        for (QuickTemplateDefinitionVersion templateDefVersion : templateDefinitionVersions) {

            if (templateDefVersion.getDefinition().getId().equals(quickTemplateId)) {
                templateDefinitionVersion = templateDefVersion;
            }
        }

        return templateDefinitionVersion;
    }

    /**
     * Prepares a new target item, without saving it here, whose linked fields are filled from the
     * source item according to the link type and the link control. The source version is the
     * ACTIVE version of the source item's definition, which may differ from the version the item
     * was stored with.
     */
    public AggregateDynamicItem processLinkedFieldsForCreateLinked(AggregateDynamicItem sourceAggregateDynamicItem, long targetItemDefinitionVersionId,
            long linkControlDefinitionVersionId, long linkTypeDefinitionVersionId) {

        Long sourceItemDefinitionId = sourceAggregateDynamicItem.getDefinitionId();
        ItemDefinitionVersion sourceItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                sourceItemDefinitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        ItemDefinitionVersion targetItemDefinitionVersion = _containerDefinitionService.getById(targetItemDefinitionVersionId,
                ItemDefinitionVersion.class);
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _containerDefinitionService.getById(linkTypeDefinitionVersionId,
                LinkTypeDefinitionVersion.class);
        LinkControlDefinitionVersion linkControlDefinitionVersion = _containerDefinitionService.getById(linkControlDefinitionVersionId,
                LinkControlDefinitionVersion.class);

        if (LOG.isDebugEnabled()) {
            LOG.debug("processLinkedFieldsForCreateLinked: by sourceItemDefinitionVersionId = {0}, targetItemDefinitionVersionId = {1}, linkControlDefinitionVersionId = {2}",
                    sourceItemDefinitionVersion.getId(), targetItemDefinitionVersionId, linkControlDefinitionVersionId);
        }

        // build a target dynamic item for target item version id
        AggregateDynamicItem targetDynamicItem = buildEmptyDynamicItem(targetItemDefinitionVersion, false);

        // The target starts with every field null, because default values are off, so only the
        // values the helper sets are carried.
        _linkProcessorHelper.updateLinkedFields(sourceItemDefinitionVersion, targetItemDefinitionVersion, sourceAggregateDynamicItem, targetDynamicItem,
                linkTypeDefinitionVersion, linkControlDefinitionVersion);

        return targetDynamicItem;
    }

    /**
     * Counterpart of the create-linked case: a new empty item of the given version receives linked
     * fields copied from linkToDynamicItem. Unlike the create case, both versions are resolved
     * directly from the ids passed in.
     */
    public AggregateDynamicItem processLinkedFieldsForLinkTo(AggregateDynamicItem linkToDynamicItem, long linkToItemDefinitionVersionId,
            long itemDefinitionVersionId, long linkControlId, long linkTypeDefinitionVersionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("processLinkedFieldsForLinkTo: by itemDefinitionVersionId = {0}, linkToItemDefinitionVersionId = {1}, linkControlId = {2}", itemDefinitionVersionId,
                    linkToItemDefinitionVersionId, linkControlId);
        }

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        ItemDefinitionVersion linkToItemDefinitionVersion = _containerDefinitionService.getById(linkToItemDefinitionVersionId,
                ItemDefinitionVersion.class);
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _containerDefinitionService.getById(linkTypeDefinitionVersionId,
                LinkTypeDefinitionVersion.class);
        LinkControlDefinitionVersion linkControlDefinitionVersion = _containerDefinitionService.getById(linkControlId,
                LinkControlDefinitionVersion.class);

        AggregateDynamicItem dynamicItem = buildEmptyDynamicItem(itemDefinitionVersion, false);

        _linkProcessorHelper.copyLinkedFields(linkToItemDefinitionVersion, itemDefinitionVersion, linkToDynamicItem, dynamicItem, linkTypeDefinitionVersion,
                linkControlDefinitionVersion);

        return dynamicItem;

    }

    /**
     * depth is passed unchanged to the impact analysis processor, which returns the result as a
     * grid.
     */
    public SearchResult getImpactAnalisysForItem(long dynamicItemId, long itemDefinitionVersionId, int depth) {
        return _impactAnalysisProcessor.asGrid(dynamicItemId, itemDefinitionVersionId, depth);
    }

    /**
     * Requires CREATE on the subscribing version and SUBSCRIBE_TO_GLOBAL on the global version.
     * The work then runs as the SYSTEM component on behalf of the caller.
     */
    @ValidatePermissionAnd({ @ValidatePermission(item = ItemPermission.CREATE, definitionVersionIdExpression = "#linkedItemVersionId"),
            @ValidatePermission(item = ItemPermission.SUBSCRIBE_TO_GLOBAL, definitionVersionIdExpression = "#globalItemVersionId") })
    public void subscribeToGlobal(final Long globalItemVersionId, final Long globalDynamicItemId, final Long linkedItemVersionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("subscribeToGlobal: by globalItemVersionId = {0}, globalDynamicItemId = {1}, linkedItemVersionId = {2}", globalItemVersionId,
                    globalDynamicItemId, linkedItemVersionId);
        }
        // Permissions are checked for the caller before the work is switched to run under the
        // SYSTEM component, on behalf of the caller, whom the validator checks.
        final Long callerId = SystemSessionContext.getUser().getId();
        // The callback only wraps subscribeToGlobalImpl and returns null, because the subscription
        // produces no result.
        SessionContextExecutionCallback<Object> callBack = new SessionContextExecutionCallback<Object>() {
            @Override
            public Object execute() {
                subscribeToGlobalImpl(globalItemVersionId, globalDynamicItemId, linkedItemVersionId);
                return null;
            }
        };
        // The SYSTEM component context is entered first, and the on-behalf-of context is opened
        // inside it, so both are in place while the callback runs.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                () -> SessionContextExecutionCallbackUtils.executeWithOnBehalfOfContext(callerId, callBack));
    }

    /**
     * Builds a copy of the global item for the linked version and links it back to the global item
     * with the GLOBAL_LINK type in the NODE2_TO_NODE1 direction. It then saves the copy through
     * copyInternal, which also updates the global item with the ON_COPY trigger.
     */
    private void subscribeToGlobalImpl(final Long globalItemVersionId, final Long globalDynamicItemId, final Long linkedItemVersionId) {
        ItemDefinitionVersion globalItemVersion = _containerDefinitionService.getById(globalItemVersionId, ItemDefinitionVersion.class);
        ItemDefinitionVersion linkedItemVersion = _containerDefinitionService.getById(linkedItemVersionId, ItemDefinitionVersion.class);

        AggregateDynamicItem globalDynamicItem = getById(globalItemVersionId, globalDynamicItemId, DynamicItemDependencies.COPY.getFilter());
        // If validation throws, nothing has been built or saved yet.
        _subscribeToglobalValidator.validate(globalItemVersion, globalDynamicItem);

        DynamicItemsMatchingResult result = buildDynamicItemFromExisting(globalDynamicItem, globalItemVersion, linkedItemVersion);
        AggregateDynamicItem targetDynamicItem = result.getTargetDynamicItem();

        LinkTypeDefinitionVersion globalLinkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.GLOBAL_LINK);
        // The last argument is null. The link is added to targetDynamicItem before that item is
        // saved.
        _ruleLinkHelper.updateLinks(targetDynamicItem, globalDynamicItem, linkedItemVersion, globalItemVersion, globalLinkType.getId(),
                Directionality.NODE2_TO_NODE1, null);

        // Uses all rules, is not time-based and uses the COPY filter; the saved copy that is
        // returned is discarded.
        copyInternal(globalDynamicItemId, globalItemVersionId, linkedItemVersionId, targetDynamicItem, RuleExecutionScope.ALL_RULES, false,
                DynamicItemDependencies.COPY.getFilter());
    }

    @Override
    public List<AggregateDynamicItem> findByIds(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter filter, Set<Long> dynamicItemIds,
            boolean validateFieldPermissions) {
        List<AggregateDynamicItem> aggregateDynamicItemsList = _aggregateDynamicItemPersistence.findByIds(itemDefinitionVersion, filter, dynamicItemIds);

        // Field filtering runs only when the caller asks for it and the current user has field
        // permissions defined for this version; an empty permission set skips it.
        if (validateFieldPermissions && !SecurityUtils.getCurrentUserItemFieldsPermissions(itemDefinitionVersion).isEmpty()) {
            validateAggregateFieldPermissionsOnGet(itemDefinitionVersion, aggregateDynamicItemsList);
        }

        return aggregateDynamicItemsList;
    }

    private AggregateDynamicItem buildEmptyDynamicItem(ItemDefinitionVersion targetItemVersion, boolean doPopulateWithDefaultEmptyValues) {
        // The new item is tied to the version's item definition id and gets one map entry per
        // field, keyed by internal name.
        AggregateDynamicItem targetDynamicItem = new AggregateDynamicItem(targetItemVersion.getItemDefinitionId());
        Map<String, Object> fieldNamesWithEmptyValues = buildFieldsWithEmptyValues(targetItemVersion, doPopulateWithDefaultEmptyValues);
        targetDynamicItem.setDynamicFieldValuesByFieldName(fieldNamesWithEmptyValues);
        return targetDynamicItem;
    }

    /**
     * For example, for fields a and b with the flag off, the map is a=null and b=null. With the
     * flag on, each value is whatever ItemDefinitionVersionUtils gives as that field's empty
     * value.
     */
    private Map<String, Object> buildFieldsWithEmptyValues(ItemDefinitionVersion targetItemVersion, boolean doPopulateWithDefaultEmptyValues) {
        Map<String, Object> fieldNamesWithEmptyValues = Maps.newHashMap();
        Set<FieldDefinitionVersion> fields = targetItemVersion.findFieldDefinitionVersions();
        for (FieldDefinitionVersion field : fields) {
            if (doPopulateWithDefaultEmptyValues) {
                fieldNamesWithEmptyValues.put(field.getInternalName(), ItemDefinitionVersionUtils.getEmptyValueForField(field));
            } else {
                fieldNamesWithEmptyValues.put(field.getInternalName(), null);
            }
        }
        return fieldNamesWithEmptyValues;
    }

    @Override
    public List<BigInteger> findContactByPrimaryKey(ItemDefinitionVersion itemDefinitionVersion, String primaryKeyFieldInternalName, String primaryKeyValue) {
        return _aggregateDynamicItemPersistence.findContactByPrimaryKey(itemDefinitionVersion, primaryKeyFieldInternalName, primaryKeyValue);
    }

    @Override
    public List<String> findValuesByFieldNameAndLinkedToDynamicItem(Long dynamicItemId, ItemDefinitionVersion sourceDefinitionVersion,
            ItemDefinitionVersion targetDefinitionVersion, String internalName) {
        return _aggregateDynamicItemPersistence.findValuesByFieldNameAndLinkedToDynamicItem(dynamicItemId, sourceDefinitionVersion, targetDefinitionVersion,
                internalName);
    }

    @Override
    public void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion) {
        // Removes all items of the version through persistence. No permission annotation is
        // declared, and the manager is not called.
        _aggregateDynamicItemPersistence.deleteAllByDefinitionVersion(itemDefinitionVersion);
    }

    /**
     * Same as {@link ContainerDynamicItemService#add(long, AggregateDynamicItem, RuleExecutionScope, boolean, DependencyFilter)}
     * except that it runs without the transactional advice.
     */
    @Override
    @SkipTransactionalAdvice
    public AggregateDynamicItem addFromImports(long itemDefinitionVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            boolean isTimeBased,
            DependencyFilter filter) {
        // Ends in the five-argument add, so the first-run flag is true and the StackOverflowError
        // mapping applies.
        return add(itemDefinitionVersionId, aggregateDynamicItem, rulesScope, isTimeBased, filter);
    }

    @Override
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#itemVersionId", dynamicItemIdExpression = "#aggregateDynamicItem.id")
    @SkipTransactionalAdvice
    public AggregateDynamicItem updateFromImports(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope,
            Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter) {
        // Calls the six-argument update, so the agenda group is AllRulesAgendaGroup and the same
        // lock key is used.
        return update(itemVersionId, aggregateDynamicItem, rulesScope, ruleTriggers, isTimeBased, filter);
    }

    public void setProcessingContext(DynamicItemProcessingContext context) {
        // Null is rejected with NullPointerException. A context already set for this thread is
        // replaced, and the old one is logged at debug level.
        Validate.notNull(context);
        DynamicItemProcessingContext existedContext = DYNAMIC_ITEM_PROCESSING_CONTEXT.get();
        if (existedContext != null) {
            LOG.debug("Override DynamicItemProcessingContext with another one. " + "Previous context: {0}. New context {1}", existedContext, context);
        }
        DYNAMIC_ITEM_PROCESSING_CONTEXT.set(context);
        LOG.debug("Init DynamicItemProcessingContext " + "with context: {0}", context);
    }

    @Override
    public DynamicItemProcessingContext getProcessingContext() {
        // Creates and stores a default context on first use, so this never returns null and later
        // calls on the same thread get the same object.
        DynamicItemProcessingContext context = DYNAMIC_ITEM_PROCESSING_CONTEXT.get();
        if (context == null) {
            context = new DynamicItemProcessingContext();
            DYNAMIC_ITEM_PROCESSING_CONTEXT.set(context);
            LOG.debug("Init DynamicItemProcessingContext " + "with default context: {0}", context);
        }
        return context;
    }

    /**
     * Get dynamic item by id.
     *
     * @param itemDefinitionVersionId
     *            item definition version id
     * @param itemId
     *            item id
     * @param filter
     *            dynamic item dependencies filter
     * @return dynamic item
     */
    private AggregateDynamicItem getAggregateDynamicItemById(long itemDefinitionVersionId, long itemId, DependencyFilter filter) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting dynamic item by id for itemDefinitionVersionId = {0}, dynamic item id = {1}, filter = {2}", itemDefinitionVersionId, itemId, filter);
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        // The filter decides which dependencies persistence loads. The item is then filtered by
        // field permissions for the same version; the two getById variants share this path and
        // differ only in the permission they require.
        AggregateDynamicItem dynamicItem = _aggregateDynamicItemPersistence.getById(itemDefinitionVersion, itemId, filter);
        dynamicItem = validateFieldPermissions(itemDefinitionVersion, dynamicItem);
        return dynamicItem;
    }
}

/*
 * Turns per-item access rules into search conditions over dynamic items, and either runs them or
 * compiles them to native query strings. Each rule has a builder that returns an ItemQuery holding
 * one combined condition. The rules are assignment to the user, to a team or to an org unit,
 * creator, approver, link to the user's own contact record, global flag, workflow state and
 * category tree. Thin wrappers expose that condition as a list or collection, wrap it into a
 * SearchQuery for given ids, or execute it to answer a yes/no check for one item.
 * getBusinessConditions and processItemBusinessCondition merge the rule conditions into one AND/OR
 * tree. addCommonConditions is the shared last step: it ORs a rule's conditions and can restrict
 * them to given ids. Definition ids are resolved to their active version through the definition
 * service, and every SearchQuery created here targets the internal database.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.rule.RuleDefinitionSearchQueryTransformer;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.search.CategoryTreeBusinessCondition;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.ItemBusinessCondition;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.WorkflowStateBusinessCondition;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.LinkedWith;
import com.lorlarix.footprints.core.search.query.NotLinkedWith;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OrNotQueryCondition;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryConditionCollection;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds search query conditions for the business conditions that decide whether the user may
 * access an item (assignment, creator, approver, linked contact, workflow state, category tree and
 * global flag), and checks whether a specific dynamic item satisfies each of them.
 */
@Service
public class DefaultBusinessPermissionsSearchQuery implements BusinessPermissionsSearchQuery {

	/**
	 * Used for the debug output of defining-criteria conditions and for the warning when a
	 * workflow has several defining criteria rules.
	 */
	private static final Log LOG = LogFactory.getLog();

	/**
	 * Executes the built queries and compiles them to native query strings.
	 */
	@Autowired
	private SearchService _searchService;

	/**
	 * Used only to find the definitions associated with an item when looking for contact links.
	 */
	@Autowired
	private RelationshipHelper _relationshipHelper;

	/**
	 * Supplies the schema name passed into the contact link conditions.
	 */
	@Autowired
	private DataAccessService _dataAccessService;

	/**
	 * Resolves active definition versions for items and workflows, and the link types of an item
	 * version.
	 */
	@Autowired
	private ContainerDefinitionService _definitionService;

	/**
	 * Supplies the permission-based conditions used by the compile methods instead of this class's
	 * own combination logic.
	 */
	@Autowired
	private SearchSecurityHelper _searchSecurityHelper;

	/**
	 * Source of the team ids used by the team assignment rule; it is asked again on every call.
	 */
	@Autowired
	private BusinessPermissionsHelper _businessPermissionsHelper;

	/**
	 * Translates a workflow's defining criteria rule into query conditions.
	 */
	@Autowired
	private RuleDefinitionSearchQueryTransformer _ruleDefinitionSearchQueryTransformer;

	/**
	 * Builds the org unit assignment conditions in both positive and negative form.
	 */
	@Autowired
	private OrgUnitQueryHelper _orgUnitQueryHelper;

	/**
	 * Gets default schema name
	 * 
	 * @return - schema name
	 */
	private String getDefaultSchemaName() {
		// Only consumer is the contact link builder, which hands the schema to LinkedWith and
		// NotLinkedWith.
		return _dataAccessService.getDefaultSchemaName();
	}

	/**
	 * Filters the given dynamic items down to those that satisfy the business conditions. If the
	 * business conditions produce no query condition, all given dynamic items are returned.
	 * 
	 * @param businessConditions
	 * @param itemDefnId
	 * @param dynamicItemIds
	 */
	@Override
	public List<Long> getDynamicItemsThatSatisfyBusinessConditions(List<BusinessCondition> businessConditions, Long itemDefnId,
	        List<Long> dynamicItemIds) {
		// Filled only when a condition is built; otherwise the input list itself is returned.
		List<Long> filteredDynamicItems = Lists.newArrayList();
		// Both checks run before any lookup, so an empty id list or a missing definition id fails
		// through Validate before the definition service is called.
		Validate.notEmpty(dynamicItemIds, "DynamicItemIds should be set");
		Validate.notNull(itemDefnId, "ItemDefnId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// getItemDefinitionVersion yields null when the active version is missing or is not an
		// item definition; this turns that case into a validation error.
		Validate.notNull(item, "item definition version should be set");
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		searchQuery.add(itemQuery);
		// The combined condition already ANDs in "id IN dynamicItemIds", so the query can only
		// return a subset of the given ids.
		PersistableQueryCondition condition = getBusinessConditions((Lists.newArrayList(businessConditions)), dynamicItemIds, item);
		// No condition means no rule restricts access, and the given list is handed back as the
		// same object.
		if (condition == null) {
			return dynamicItemIds;
		} else {
			itemQuery.add(condition);
		}
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		for (RowData rowData : result.getRowsData()) {
			// The first value of each row is read through its string form and parsed as the id, so
			// a non-numeric value would throw NumberFormatException.
			filteredDynamicItems.add(Long.valueOf(rowData.getRowValues().get(0).toString()));
		}
		return filteredDynamicItems;
	}

	/**
	 * Compiles a query for one item definition without executing it. The conditions come from
	 * SearchSecurityHelper for the given permission, not from the combination logic below.
	 * dynamicItemIds may be null, as the two-argument overload passes.
	 */
	public String getCompiledSearchQueryThatSatisfyBusinessConditions(Long itemDefnId, ItemPermission permission,
	        List<Long> dynamicItemIds) {
		Validate.notNull(itemDefnId, "ItemDefnId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		searchQuery.add(itemQuery);
		PersistableQueryCondition condition = _searchSecurityHelper.getBusinessConditions(item, dynamicItemIds, permission);
		// When the helper returns no condition, the item query is compiled without one.
		if (condition != null) {
			itemQuery.add(condition);
		}
		return _searchService.compileToNativeQuery(searchQuery);
	}

	public String getCompiledSearchQueryThatSatisfyBusinessConditions(Long itemDefnId, ItemPermission permission) {
		// Delegates with no id restriction.
		return getCompiledSearchQueryThatSatisfyBusinessConditions(itemDefnId, permission, null);
	}

	/**
	 * Builds one ItemQuery per item definition the permission allows and silently skips the
	 * others, then compiles all of them into a single native query string.
	 */
	public String getCompiledSearchQueryThatSatisfyBusinessConditions(Multimap<Long, Long> itemDefnDynamicIdsMap,
	        ItemPermission permission) {
		Validate.notNull(itemDefnDynamicIdsMap, "ItemDefnIds should be set");
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (Map.Entry<Long, Collection<Long>> entry : itemDefnDynamicIdsMap.asMap().entrySet()) {
			ItemDefinitionVersion item = getItemDefinitionVersion(entry.getKey());
			if (SecurityUtils.hasItemDefinitionPermission(permission, item)) {
				ItemQuery itemQuery = ItemQuery.build(item, -1);
				List<Long> dynamicItemIds = null;
				// Only a non-empty value collection whose first element is not null counts as an
				// id restriction. Maps from getMapOfItemDefnIds hold a single null per key, so
				// definitions coming from the list overloads are never restricted by id.
				if (CollectionUtils.isNotEmpty(entry.getValue()) && entry.getValue().iterator().next() != null) {
					dynamicItemIds = Lists.newArrayList(entry.getValue());
				}
				PersistableQueryCondition condition = _searchSecurityHelper.getBusinessConditions(item, dynamicItemIds, permission);
				if (condition != null) {
					itemQuery.add(condition);
				}
				searchQuery.add(itemQuery);
			}
		}
		return _searchService.compileToNativeQuery(searchQuery);
	}

	@Override
	public String getCompiledSearchQueryThatSatisfyBusinessConditions(List<Long> itemDefnIds, ItemPermission permission) {
		// The list overload and the Iterable overload both go through the same null-valued
		// multimap.
		Multimap<Long, Long> itemDefnDynamicIdsMap = getMapOfItemDefnIds(itemDefnIds);
		return getCompiledSearchQueryThatSatisfyBusinessConditions(itemDefnDynamicIdsMap, permission);
	}

	public String getCompiledSearchQueryThatSatisfyBusinessConditions(Iterable<Long> itemDefnIds, ItemPermission permission) {
		// Same path as the list overload, for any Iterable of definition ids.
		Multimap<Long, Long> itemDefnDynamicIdsMap = getMapOfItemDefnIds(itemDefnIds);
		return getCompiledSearchQueryThatSatisfyBusinessConditions(itemDefnDynamicIdsMap, permission);
	}

	/**
	 * Generates map of item definitions without dynamic item ids (each value is null)
	 * 
	 * @param itemDefnIds
	 */
	private Multimap<Long, Long> getMapOfItemDefnIds(Iterable<Long> itemDefnIds) {
		// HashMultimap accepts null values and ignores a repeated key/value pair, so a duplicate
		// definition id still yields one entry and one item query.
		Multimap<Long, Long> itemDefnDynamicIdsMap = HashMultimap.create();
		for (Long itemDefnId : itemDefnIds) {
			itemDefnDynamicIdsMap.put(itemDefnId, null);
		}
		return itemDefnDynamicIdsMap;
	}

	/**
	 * Combines the item, workflow state and category tree business conditions into a single query
	 * condition, restricted to the given dynamic items.
	 * 
	 * @param businessConditions
	 * @param dynamicItems
	 * @param item
	 */
	public PersistableQueryCondition getBusinessConditions(List<BusinessCondition> businessConditions, List<Long> dynamicItems,
	        ItemDefinitionVersion item) {
		// Conditions accumulate in the order of the business conditions. Item rules add
		// alternatives to the list, while the workflow and category steps return a new list that
		// wraps what came before in an AND.
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		for (BusinessCondition businessCondition : businessConditions) {
			// isAssignableFrom is called on the runtime class, so the branch runs when that class
			// is ItemBusinessCondition itself or one of its supertypes.
			if (businessCondition.getClass().isAssignableFrom(ItemBusinessCondition.class)) {
				processItemBusinessCondition(item, conditions, businessCondition);
			}
			if (businessCondition.getClass().isAssignableFrom(WorkflowStateBusinessCondition.class)) {
				// The returned list replaces the current one, so later rules see the
				// workflow-wrapped tree.
				conditions = addWorkflowCondition((WorkflowStateBusinessCondition) businessCondition, item, conditions);
			}
			if (businessCondition.getClass().isAssignableFrom(CategoryTreeBusinessCondition.class)) {
				conditions = addCategoryCondition((CategoryTreeBusinessCondition) businessCondition, item, conditions);
			}
		}
		// Passing true applies the id restriction. With null or empty dynamicItems the result is
		// just the OR of the gathered conditions, or null when nothing was gathered.
		return addCommonConditions(dynamicItems, conditions, true);
	}

	private void processItemBusinessCondition(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions,
	        BusinessCondition businessCondition) {
		ItemBusinessCondition itemCondition = (ItemBusinessCondition) businessCondition;
		// A null allowedAll counts as false and takes the plain branch, where each flag set to
		// TRUE adds an alternative.
		boolean allowedAll = Boolean.TRUE.equals(itemCondition.getAllowedAll());
		if (allowedAll) {
			// With allowedAll and no global setting, the result is: not global, OR (global AND one
			// of the conditions already in the list or added from TRUE flags). Example with an
			// empty list and only assignedToTheUser TRUE: OR(global != Yes, AND(assigned, global =
			// Yes)).
			if (itemCondition.getAllowedToSeeGlobal() == null) {
				// The global builder adds one condition to its item query, which is a false
				// condition when the item has no IS_GLOBAL field. This list is that query's
				// conditions, here in negated (NOT_EQUALS) form.
				List<PersistableQueryCondition> notGlobalConditions = getGlobalTicketConditions(item, false);
				if (CollectionUtils.isNotEmpty(notGlobalConditions)) {
					OrQueryCondition orCondition = OrQueryCondition.build(notGlobalConditions);
					List<PersistableQueryCondition> globalConditions = getGlobalTicketConditions(item, true);
					processNonGlobalConditions(item, conditions, itemCondition);
					// get(0) takes the positive global condition, built the same way with EQUALS.
					PersistableQueryCondition queryCondition = globalConditions.get(0);
					if (CollectionUtils.isNotEmpty(conditions)) {
						AndQueryCondition andCondition = new AndQueryCondition();
						if (conditions.size() > 1) {
							andCondition.add(OrQueryCondition.build(conditions));
						} else {
							// A single entry is added as is, without an OR wrapper.
							andCondition.add(conditions);
						}
						andCondition.add(queryCondition);
						orCondition.add(andCondition);
					}
					// Earlier entries were folded into the OR above, so the list is replaced by
					// that single OR.
					conditions.clear();
					conditions.add(orCondition);
				}
				// Flags left null become negative conditions that every match must also satisfy.
				// For example, a null approver flag adds "user is not an approver" to an AND
				// around the current conditions.
				if (checkOnNullsForNonGlobalConditions(itemCondition)) {
					AndQueryCondition andConditions = new AndQueryCondition();
					processNullNonGlobalConditions(item, itemCondition, andConditions);
					generateAndConditions(conditions, andConditions);
				}
			} else {
				// With allowedToSeeGlobal set to TRUE or FALSE, nothing is added unless some flag
				// is null. In that case the TRUE flags and, if allowed, the global condition are
				// ORed and then ANDed with the negatives of the null flags.
				if (checkOnNullsForNonGlobalConditions(itemCondition)) {
					AndQueryCondition andConditions = new AndQueryCondition();
					processNullNonGlobalConditions(item, itemCondition, andConditions);
					processConditions(item, conditions, itemCondition);
					generateAndConditions(conditions, andConditions);
				}
			}
		} else {
			// Plain case: the TRUE flags and, when allowedToSeeGlobal is TRUE, the global
			// condition are appended as alternatives.
			processConditions(item, conditions, itemCondition);
		}
	}

	/**
	 * Folds the current list into the given AND, as one OR when it has several entries and as is
	 * when it has one, and leaves that AND as the list's only entry. An empty list leaves the AND
	 * holding only the negatives the caller put in.
	 */
	private void generateAndConditions(List<PersistableQueryCondition> conditions, AndQueryCondition andConditions) {
		if (CollectionUtils.isNotEmpty(conditions)) {
			if (conditions.size() > 1) {
				andConditions.add(OrQueryCondition.build(conditions));
			} else {
				andConditions.add(conditions);
			}
		}
		conditions.clear();
		conditions.add(andConditions);
	}

	/**
	 * Each flag that is null adds its negative condition, and TRUE and FALSE flags add nothing
	 * here. Example: approver and submitted null add NOT_APPROVER and created-by NOT_EQUALS, which
	 * must both hold.
	 */
	private void processNullNonGlobalConditions(ItemDefinitionVersion item, ItemBusinessCondition itemCondition,
	        AndQueryCondition andConditions) {
		if (itemCondition.getApprover() == null) {
			andConditions.add(getViewingByApproverConditions(item, true));
		}
		if (itemCondition.getLinkedToContact() == null) {
			andConditions.add(getLinkedToOwnContactRecordConditions(item, true));
		}
		if (itemCondition.getSubmitted() == null) {
			andConditions.add(getCreatedByTheUserConditions(item, true));
		}
		if (itemCondition.getAssignedToTheUser() == null) {
			andConditions.add(getAssignedToTheUserConditions(item, true));
		}
		if (itemCondition.isOrgUnit() == null) {
			andConditions.add(_orgUnitQueryHelper.getAssignedToOrgUnitConditions(item, true));
		}
		if (itemCondition.getAssignedToTheTeam() == null) {
			andConditions.add(getAssignedToTheTeamConditions(item, true));
		}
	}

	/**
	 * True when at least one of the six flags is unset, which is exactly when
	 * processNullNonGlobalConditions has something to add.
	 */
	private boolean checkOnNullsForNonGlobalConditions(ItemBusinessCondition itemCondition) {
		return itemCondition.getApprover() == null || itemCondition.getLinkedToContact() == null
		        || itemCondition.getSubmitted() == null || itemCondition.getAssignedToTheUser() == null
		        || itemCondition.isOrgUnit() == null || itemCondition.getAssignedToTheTeam() == null;
	}

	/**
	 * TRUE flags first, then the global condition only when allowedToSeeGlobal is exactly TRUE.
	 */
	private void processConditions(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions,
	        ItemBusinessCondition itemCondition) {
		processNonGlobalConditions(item, conditions, itemCondition);
		if (Boolean.TRUE.equals(itemCondition.getAllowedToSeeGlobal())) {
			conditions.addAll(getGlobalTicketConditions(item, true));
		}
	}

	/**
	 * Only flags that are exactly TRUE add conditions here, while null and FALSE add none. The
	 * five builders in this class each return one condition and fall back to a false condition
	 * when the item lacks the fields or contact links they need.
	 */
	private void processNonGlobalConditions(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions,
	        ItemBusinessCondition itemCondition) {
		if (Boolean.TRUE.equals(itemCondition.getAssignedToTheUser())) {
			conditions.addAll(getAssignedToTheUserConditions(item, false));
		}

		if (Boolean.TRUE.equals(itemCondition.isOrgUnit())) {
			conditions.addAll(_orgUnitQueryHelper.getAssignedToOrgUnitConditions(item, false));
		}

		if (Boolean.TRUE.equals(itemCondition.getAssignedToTheTeam())) {
			conditions.addAll(getAssignedToTheTeamConditions(item, false));
		}

		if (Boolean.TRUE.equals(itemCondition.getApprover())) {
			conditions.addAll(getViewingByApproverConditions(item, false));
		}
		if (Boolean.TRUE.equals(itemCondition.getLinkedToContact())) {
			conditions.addAll(getLinkedToOwnContactRecordConditions(item, false));
		}
		if (Boolean.TRUE.equals(itemCondition.getSubmitted())) {
			conditions.addAll(getCreatedByTheUserConditions(item, false));
		}
	}

	/**
	 * Returns a new list that the caller swaps in. The category conditions are ANDed with whatever
	 * was gathered: a lone AND gets them appended, a lone OR is wrapped as AND(OR, category), and
	 * anything else is ORed first and then ANDed. With nothing gathered, the category conditions
	 * stand alone.
	 */
	private List<PersistableQueryCondition> addCategoryCondition(CategoryTreeBusinessCondition businessCondition,
	        ItemDefinitionVersion item, List<PersistableQueryCondition> conditions) {
		List<PersistableQueryCondition> newConditions = Lists.newArrayList();
		if (businessCondition.getAllowedTreeNodeDefinitionIds() != null) {
			List<PersistableQueryCondition> categoryTreeConditions = getCategoryTreePermissionsConditions(
			        businessCondition.getAllowedTreeNodeDefinitionIds(), businessCondition.getAllowEmptyCategoryTreeField(), item);
			if (CollectionUtils.isNotEmpty(conditions)) {
				// The existing AND is changed in place, and the same object moves into the new
				// list.
				if (conditions.size() == 1 && conditions.get(0) instanceof AndQueryCondition) {
					((AndQueryCondition) conditions.get(0)).add(categoryTreeConditions);
					newConditions.addAll(conditions);
				} else {
					if (conditions.size() == 1 && conditions.get(0) instanceof OrQueryCondition) {
						AndQueryCondition andCondition = new AndQueryCondition();
						andCondition.add(conditions);
						andCondition.add(categoryTreeConditions);
						newConditions.add(andCondition);
					} else {
						AndQueryCondition andCondition = new AndQueryCondition();
						andCondition.add(OrQueryCondition.build(conditions));
						andCondition.add(categoryTreeConditions);
						newConditions.add(andCondition);
					}
				}
			} else {
				// No earlier restriction exists, so the category conditions become the whole list.
				newConditions.addAll(categoryTreeConditions);
			}
		}
		return newConditions;
	}

	private List<PersistableQueryCondition> addWorkflowCondition(WorkflowStateBusinessCondition businessCondition,
	        ItemDefinitionVersion item, List<PersistableQueryCondition> conditions) {
		// A new list that the caller puts in place of its current one.
		List<PersistableQueryCondition> newConditions = Lists.newArrayList();
		if (businessCondition.getWorkflowStatuses() != null) {
			List<PersistableQueryCondition> workflowConditions = getHasWorkflowStatusConditions(item,
			        businessCondition.getWorkflowStatuses());
			// Passing false groups with AND, so the workflow state narrows what earlier rules
			// allowed. For example, [assigned, creator] becomes AND(OR(assigned, creator),
			// workflow conditions).
			addConditionWithAndOperator(conditions, newConditions, workflowConditions, false);
		}
		return newConditions;
	}

	/**
	 * The orCondition flag switches the group node to OR. The only caller in this class passes
	 * false.
	 */
	private void addConditionWithAndOperator(List<PersistableQueryCondition> conditions,
	        List<PersistableQueryCondition> newConditions, List<PersistableQueryCondition> foundConditions, boolean orCondition) {
		if (CollectionUtils.isNotEmpty(conditions)) {
			QueryCondition groupCondition = new AndQueryCondition();
			if (orCondition) {
				groupCondition = new OrQueryCondition();
			}
			if (conditions.size() > 1) {
				// Several gathered conditions are ORed into one alternative before being grouped
				// with the found conditions.
				groupCondition.add(OrQueryCondition.build(conditions));
			} else {
				groupCondition.add(conditions.get(0));
			}
			groupCondition.add(foundConditions);
			newConditions.add((PersistableQueryCondition) groupCondition);
		} else {
			// With nothing gathered, the found conditions are used unwrapped.
			newConditions.addAll(foundConditions);
		}
	}

	/*
	 * ITEM ASSIGNED TO THE USER
	 */

	/**
	 * Boolean check to see if this item is assigned to the user
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemAssignedToTheUser(Long itemDefnId, Long dynamicItemId) {
		// Runs the id-restricted query for one item and reports true when any row comes back.
		// itemDefnId itself is not validated here: an unknown id leaves item null, and the
		// Validate in the SQ method rejects it.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemAssignedToTheUserSQ(item, Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items assigned to the user
	 * 
	 * @param itemDefnId
	 */
	public PersistableQueryConditionCollection getAssignedToTheUserConditions(Long itemDefnId) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// Null team ids and false for the id restriction: the collection holds the OR of user
		// assignment operations only.
		ItemQuery itemQuery = buildItemQueryForAssignmentField(null, item, null, false, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getAssignedToTheUserConditions(ItemDefinitionVersion item, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		// Private form used when combining rules; negative switches to NOT_ASSIGNED.
		ItemQuery itemQuery = buildItemQueryForAssignmentField(null, item, null, false, negative);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items that are assigned to the
	 * user
	 * 
	 * @param item
	 * @param dynamicItemIds
	 */
	public SearchQuery dynamicItemAssignedToTheUserSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(item, "item definition version should be set");
		// Null team ids distinguish the user check from the team check, which passes the helper's
		// team ids.
		return findItemsAssignedToTheUserOrTeam(null, Lists.newArrayList(item), dynamicItemIds, false);
	}

	private SearchQuery findItemsAssignedToTheUserOrTeam(List<Long> teamIds, List<ItemDefinitionVersion> items,
	        List<Long> dynamicItemIds, boolean negative) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			// Each item query gets the id restriction turned on, so only the listed dynamic items
			// can match.
			ItemQuery itemQuery = buildItemQueryForAssignmentField(teamIds, item, dynamicItemIds, true, negative);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	/**
	 * Adds one assigned-user operation per ASSIGNMENTFIELD, all sharing the pairs SearchHelper
	 * builds from teamIds. They are ORed, so a match on any assignment field is enough.
	 */
	private ItemQuery buildItemQueryForAssignmentField(List<Long> teamIds, ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        boolean addCommonConditions, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		Long itemDefnId = item.getDefinition().getId();
		Collection<FieldDefinitionVersion> assignmentFields = item.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD);
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		List<Pair> userIdsTeamIds = SearchHelper.fillUserIdsAndTeamIds(teamIds);
		ConstraintType operation = ConstraintType.IS_ASSIGNED;
		if (negative) {
			operation = ConstraintType.NOT_ASSIGNED;
		}
		for (FieldDefinitionVersion assignmentField : assignmentFields) {
			conditions.add(Operation.buildAssignedUserOperation(assignmentField, itemDefnId, operation, userIdsTeamIds));
		}
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addCommonConditions);
		// Reached when the item has no assignment fields and no id restriction applied. The false
		// condition makes the rule match nothing, rather than adding no condition.
		if (condition == null) {
			condition = FieldQueryCondition.buildFalseCondition();
		}
		itemQuery.add(condition);
		return itemQuery;
	}

	/*
	 * ITEM ASSIGNED TO THE TEAM
	 */

	/**
	 * Boolean check to see if this item is assigned to the team
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemAssignedToTheTeam(Long itemDefnId, Long dynamicItemId) {
		// Same pattern as the user check, but the team ids are looked up when the query is built.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemAssignedToTheTeamSQ(item, Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items assigned to one of the user's teams
	 * 
	 * @param itemDefnId
	 */
	public PersistableQueryConditionCollection getAssignedToTheTeamConditions(Long itemDefnId) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// Team ids come from the helper, and the id restriction is off.
		List<Long> teamIds = _businessPermissionsHelper.getTeamIds();
		ItemQuery itemQuery = buildItemQueryForAssignmentField(teamIds, item, null, false, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getAssignedToTheTeamConditions(ItemDefinitionVersion item, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		// Private form for the combination logic; negative gives NOT_ASSIGNED against the team
		// pairs.
		List<Long> teamIds = _businessPermissionsHelper.getTeamIds();
		ItemQuery itemQuery = buildItemQueryForAssignmentField(teamIds, item, null, false, negative);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items that are assigned to one
	 * of the user's teams
	 * 
	 * @param item
	 * @param dynamicItemIds
	 */
	public SearchQuery dynamicItemAssignedToTheTeamSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(item, "Item definition version should be set");
		List<Long> teamIds = _businessPermissionsHelper.getTeamIds();
		// The team ids are fetched again here rather than passed in.
		return findItemsAssignedToTheUserOrTeam(teamIds, Lists.newArrayList(item), dynamicItemIds, false);
	}

	/*
	 * ITEM CREATED BY THE USER
	 */

	/**
	 * Boolean check to see if this item is created by the user
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemCreatedByTheUser(Long itemDefnId, Long dynamicItemId) {
		// True when the one listed item has a created-by field holding the current user or
		// component id.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemCreatedByTheUserSQ(item, Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items created by the user
	 * 
	 * @param itemDefnId
	 */
	public PersistableQueryConditionCollection getCreatedByTheUserConditions(Long itemDefnId) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// No id restriction, positive form: one EQUALS per created-by field, ORed.
		ItemQuery itemQuery = buildItemQueryForCreatedByCondition(item, null, false, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getCreatedByTheUserConditions(ItemDefinitionVersion item, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = buildItemQueryForCreatedByCondition(item, null, false, negative);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items that were created by the
	 * user
	 * 
	 * @param item
	 * @param dynamicItemIds
	 */
	public SearchQuery dynamicItemCreatedByTheUserSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(item, "item definition version should be set");
		// Positive form with the id restriction turned on.
		return findItemsCreatedByTheUser(Lists.newArrayList(item), dynamicItemIds, false);
	}

	/**
	 * Returns a search query which returns items that were created by the user, or items that were
	 * not created by the user when negative
	 * 
	 * @param items
	 * @param dynamicItemIds
	 * @param negative
	 */
	private SearchQuery findItemsCreatedByTheUser(List<ItemDefinitionVersion> items, List<Long> dynamicItemIds, boolean negative) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForCreatedByCondition(item, dynamicItemIds, true, negative);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	/**
	 * Builds an {@link ItemQuery} for items created by the user/component
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param addObviousConditions
	 * @param negative
	 * @return - item query
	 */
	private ItemQuery buildItemQueryForCreatedByCondition(ItemDefinitionVersion item, List<Long> dynamicItemIds, boolean addObviousConditions,
	        boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		// Fields are chosen by role, not by field type. An item with no such field produces the
		// false condition below.
		List<FieldDefinitionVersion> createdByFields = getCreatedByFields(item);
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		for (FieldDefinitionVersion createdByField : createdByFields) {
			// The value of getUserIdOrComponentId is compared as a string, with NOT_EQUALS in the
			// negative form.
			if (negative) {
				conditions.add(
				        FieldQueryCondition.build(createdByField, ConstraintType.NOT_EQUALS, SystemSessionContext.getUserIdOrComponentId().toString()));
			} else {
				conditions.add(
				        FieldQueryCondition.build(createdByField, ConstraintType.EQUALS, SystemSessionContext.getUserIdOrComponentId().toString()));
			}

		}
		// With several created-by fields, matching any one of them is enough.
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addObviousConditions);
		if (condition == null) {
			condition = FieldQueryCondition.buildFalseCondition();
		}
		itemQuery.add(condition);
		return itemQuery;
	}

	/**
	 * Returns a list of all fields with the created-by role
	 * 
	 * @param item
	 * @return - List of created-by fields
	 */
	private List<FieldDefinitionVersion> getCreatedByFields(ItemDefinitionVersion item) {
		// Selects fields whose role is ATTRIBUTE_CREATED_BY; a null role is skipped, not compared.
		List<FieldDefinitionVersion> createdByFields = Lists.newArrayList();
		FieldRole fieldRole = null;
		for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
			fieldRole = field.getFieldRole();
			if (fieldRole != null && fieldRole.equals(FieldRole.ATTRIBUTE_CREATED_BY)) {
				createdByFields.add(field);
			}
		}
		return createdByFields;
	}

	/*
	 * ITEM IS LINKED TO A CONTACT RECORD WHOSE PRIMARY KEY EQUALS THE CURRENT LOGIN
	 */

	public boolean isDynamicItemLinkedToOwnContactRecord(Long itemDefnId, Long dynamicItemId) {
		// True when the one listed item is linked to a contact record whose primary key equals the
		// current login.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemLinkedToOwnContactRecordSQ(item, Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	public PersistableQueryConditionCollection getLinkedToOwnContactRecordConditions(Long itemDefnId) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// No id restriction, positive form, wrapped as a collection.
		ItemQuery itemQuery = buildItemQueryForLinkedToOwnContactRecordCondition(item, null, false, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getLinkedToOwnContactRecordConditions(ItemDefinitionVersion item, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = buildItemQueryForLinkedToOwnContactRecordCondition(item, null, false, negative);
		return itemQuery.getConditions();
	}

	public SearchQuery dynamicItemLinkedToOwnContactRecordSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(item, "Item definition version should be set");
		// Positive form with the id restriction turned on.
		return findItemsLinkedToOwnContactRecord(Lists.newArrayList(item), dynamicItemIds, false);
	}

	private SearchQuery findItemsLinkedToOwnContactRecord(List<ItemDefinitionVersion> items, List<Long> dynamicItemIds, boolean negative) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForLinkedToOwnContactRecordCondition(item, dynamicItemIds, true, negative);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	private ItemQuery buildItemQueryForLinkedToOwnContactRecordCondition(ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        boolean addCommonConditions, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		String defaultSchemaName = getDefaultSchemaName();
		// The login or component name is matched against each contact definition's primary key
		// field.
		String primaryKeyValue = SystemSessionContext.getUserLoginOrComponentName();
		Collection<ItemDefinitionVersion> associatedItems = _relationshipHelper.findAllFromAndToAssociatedItemVersions(item).values();
		// Keeps only associated definitions whose definition subtype name is exactly CONTACT. The
		// filter runs on the values collection returned by the relationship helper.
		CollectionUtils.filter(associatedItems, new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				ItemDefinitionVersion itemDefnVer = (ItemDefinitionVersion) object;
				return itemDefnVer.getDefinition().getDefinitionSubtype().getName().equals("CONTACT");
			}
		});
		if (CollectionUtils.isNotEmpty(associatedItems)) {
			Map<LinkTypeDefinitionVersion, Collection<Directionality>> linkTypes = _definitionService
			        .findLinkTypesByItemDefinitionVersionId(item.getId());
			// UNDIRECTED is used when no link type qualifies.
			Directionality direction = Directionality.UNDIRECTED;
			// use the direction of the last contact link type
			for (Map.Entry<LinkTypeDefinitionVersion, Collection<Directionality>> entry : linkTypes.entrySet()) {
				LinkTypeDefinitionVersion linkType = entry.getKey();
				// A link type qualifies when either end is the CONTACT item type
				// (case-insensitive) and its external name contains CONTACT. When several qualify,
				// the one visited last in the map's iteration wins, and only the first
				// directionality in its collection is used.
				if ((linkType.getItemTypeNode1().equalsIgnoreCase("CONTACT")
				        || linkType.getItemTypeNode2().equalsIgnoreCase("CONTACT"))
				        && linkType.getExternalName().toUpperCase().contains("CONTACT")) {
					direction = entry.getValue().iterator().next();
				}
			}

			// The sub-query holds one item query per contact definition, each selecting the
			// contact whose primary key equals the login. LINKING_ANY lets a link to any of them
			// count.
			SearchQuery subContactQuery = new SearchQuery();
			subContactQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
			for (ItemDefinitionVersion contactVersion : associatedItems) {
				ItemQuery contactQuery = ItemQuery.build(contactVersion, -1);
				FieldDefinitionVersion field = contactVersion.getPrimaryKeyField();
				contactQuery.add(FieldQueryCondition.build(field, ConstraintType.EQUALS, primaryKeyValue));
				subContactQuery.add(contactQuery);
			}
			// generate linked or not linked condition depending on negative
			if (negative) {
				// Negative form asks for items not linked to such a contact, with the same
				// direction and sub-query.
				conditions.add(new NotLinkedWith(true, null, null, direction, null, defaultSchemaName, item.getDefinition().getId(),
				        subContactQuery, ConstraintType.LINKING_ANY));
			} else {
				conditions.add(new LinkedWith(true, null, null, direction, null, defaultSchemaName, item.getDefinition().getId(),
				        subContactQuery, ConstraintType.LINKING_ANY));
			}
		}
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addCommonConditions);
		// With no associated contact definition the list stays empty, which falls back to the
		// false condition unless ids restrict it.
		if (condition == null) {
			condition = FieldQueryCondition.buildFalseCondition();
		}
		itemQuery.add(condition);
		return itemQuery;
	}

	/*
	 * ITEM VIEWING BY THE APPROVER
	 */

	/**
	 * Boolean check to see if this item is viewed by the approver
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemViewingByApprover(Long itemDefnId, Long dynamicItemId) {
		// True when the current user or component is an approver of the one listed item.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemViewingByApproverSQ(item, Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items where the user is an approver
	 * 
	 * @param itemDefnId
	 */
	public PersistableQueryConditionCollection getViewingByApproverConditions(Long itemDefnId) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// No id restriction, positive form, wrapped as a collection.
		ItemQuery itemQuery = buildItemQueryForViewingByApproverCondition(item, null, false, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getViewingByApproverConditions(ItemDefinitionVersion item, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = buildItemQueryForViewingByApproverCondition(item, null, false, negative);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items where the user is an
	 * approver
	 * 
	 * @param item
	 * @param dynamicItemIds
	 */
	public SearchQuery dynamicItemViewingByApproverSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(item, "Item definition version should be set");
		// Positive form with the id restriction turned on.
		return findItemsViewingByApprover(Lists.newArrayList(item), dynamicItemIds, false);
	}

	/**
	 * Returns search query, which returns items where the user is an approver, or is not an
	 * approver when negative
	 * 
	 * @param items
	 * @param dynamicItemIds
	 * @param negative
	 */
	private SearchQuery findItemsViewingByApprover(List<ItemDefinitionVersion> items, List<Long> dynamicItemIds, boolean negative) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForViewingByApproverCondition(item, dynamicItemIds, true, negative);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	/**
	 * Builds an {@link ItemQuery} for items where the current user/component is an approver
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param addCommonConditions
	 * @param negative
	 * @return - item query
	 */
	private ItemQuery buildItemQueryForViewingByApproverCondition(ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        boolean addCommonConditions, boolean negative) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		ConstraintType operation = ConstraintType.IS_APPROVER;
		if (negative) {
			operation = ConstraintType.NOT_APPROVER;
		}
		// One condition carrying the user or component id, IS_APPROVER or NOT_APPROVER, and the
		// item query's definition id as a string. No field of the item is involved, so unlike the
		// field-based rules there is always exactly one alternative.
		List<PersistableQueryCondition> conditions = Lists.newArrayList(
		        (PersistableQueryCondition) FieldQueryCondition.build(SystemSessionContext.getUserIdOrComponentId().toString(), null, null,
		                false, operation, itemQuery.getDefinitionId().toString(), null));
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addCommonConditions);
		if (condition == null) {
			condition = FieldQueryCondition.buildFalseCondition();
		}
		itemQuery.add(condition);
		return itemQuery;
	}

	/*
	 * ITEM HAS WORKFLOW STATUS
	 */

	/**
	 * Boolean check to see if this item has certain workflow status
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 * @param workFlowValueGuids
	 */
	public boolean isDynamicItemHasWorkflowStatus(Long itemDefnId, Long dynamicItemId, Multimap<Long, String> workFlowValueGuids) {
		// The multimap maps workflow definition ids to the value guids of the allowed states.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		Validate.notNull(workFlowValueGuids, "WorkFlowValueGuids should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemHasWorkflowStatusSQ(item, Lists.newArrayList(dynamicItemId), workFlowValueGuids);
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items in one of the allowed workflow states
	 * 
	 * @param itemDefnId
	 * @param workFlowValueGuids
	 */
	public PersistableQueryConditionCollection getHasWorkflowStatusConditions(Long itemDefnId,
	        Multimap<Long, String> workFlowValueGuids) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// Same conditions as the private form, wrapped as a collection.
		List<PersistableQueryCondition> conditions = getHasWorkflowStatusConditions(item, workFlowValueGuids);
		return new PersistableQueryConditionCollection(conditions);
	}

	private List<PersistableQueryCondition> getHasWorkflowStatusConditions(ItemDefinitionVersion item,
	        Multimap<Long, String> workFlowValueGuids) {
		Validate.notNull(item, "item definition version should be set");
		// No id restriction; the list is empty when no state is disallowed.
		ItemQuery itemQuery = buildItemQueryForHasWorkflowStatus(item, null, workFlowValueGuids, false);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items that are in one of the
	 * allowed workflow states
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param workFlowValueGuids
	 */
	public SearchQuery dynamicItemHasWorkflowStatusSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        Multimap<Long, String> workFlowValueGuids) {
		Validate.notNull(item, "item definition version should be set");
		// The id restriction is turned on for the given dynamic items.
		return findItemsHasWorkflowStatus(Lists.newArrayList(item), dynamicItemIds, workFlowValueGuids);
	}

	/**
	 * Returns SearchQuery to find items that have certain workflowstate
	 * 
	 * @param items
	 * @param dynamicItemIds
	 * @param workFlowValueGuids
	 */
	private SearchQuery findItemsHasWorkflowStatus(List<ItemDefinitionVersion> items, List<Long> dynamicItemIds,
	        Multimap<Long, String> workFlowValueGuids) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForHasWorkflowStatus(item, dynamicItemIds, workFlowValueGuids, true);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	/**
	 * Builds an {@link ItemQuery} for workflow statuses of an item
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param workFlowValueGuids
	 * @param addCommonConditions
	 * @return - item query
	 */
	ItemQuery buildItemQueryForHasWorkflowStatus(ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        Multimap<Long, String> workFlowValueGuids, boolean addCommonConditions) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		AndQueryCondition workflowCondition = new AndQueryCondition();
		// Each key is a workflow definition id and its values are the allowed state guids. The
		// allowed set is turned into a NOT_IN over the states that remain.
		for (Map.Entry<Long, Collection<String>> allowedWorkflowStates : workFlowValueGuids.asMap().entrySet()) {
			DefinitionVersion workflowDefinition = _definitionService
			        .findActiveVersionByDefinitionId(allowedWorkflowStates.getKey().longValue());
			// A key that does not resolve to an active workflow definition is skipped.
			if (workflowDefinition == null || !(workflowDefinition instanceof WorkflowDefinitionVersion)) {
				// A key that is not the id of an active workflow definition adds no condition; the
				// other workflows and the dynamic-item restriction still apply.
				continue;
			}
			FieldDefinitionVersion fieldDefnVersion = ((WorkflowDefinitionVersion) workflowDefinition)
			        .getParentFieldDefinitionVersion();
			// The workflow's states are the possible values of its parent field.
			Set<ValueDefinitionVersion> fieldValues = fieldDefnVersion.getPossibleValues();
			if (CollectionUtils.isNotEmpty(fieldValues)) {
				// Sets.filter returns a live view of the values whose guid is not allowed, and
				// null entries are left out. Example: with values Open, Pending and Closed and
				// only Open's guid allowed, Pending and Closed remain, and the condition becomes
				// field NOT_IN [Pending, Closed].
				Set<ValueDefinitionVersion> disallowedFieldValues = Sets.filter(fieldValues,
				        new com.google.common.base.Predicate<ValueDefinitionVersion>() {

					        @Override
					        public boolean apply(ValueDefinitionVersion valueDefn) {
						        if (valueDefn == null) {
							        return false;
						        }
						        return !allowedWorkflowStates.getValue().contains(valueDefn.getDefinitionGuid());
					        }
				        });
				// When every state is allowed, this workflow adds no condition.
				if (CollectionUtils.isNotEmpty(disallowedFieldValues)) {
					Iterator<ValueDefinitionVersion> iterator = disallowedFieldValues.iterator();
					List<String> stringValues = Lists.newArrayList();
					while (iterator.hasNext()) {
						// The values themselves, not their guids, go into the NOT_IN condition.
						stringValues.add(iterator.next().getValue().toString());
					}
					FieldQueryCondition disallowedStatesCondition = FieldQueryCondition.build(fieldDefnVersion, ConstraintType.NOT_IN,
					        stringValues);

					// process defining criteria
					RuleDefinitionVersion definingCriteria = findDefiningCriteria((WorkflowDefinitionVersion) workflowDefinition);
					// With a defining criteria rule, the NOT_IN and the rule's translated
					// conditions go together into one OrNotQueryCondition. Its SQL is logged only
					// at debug level.
					if (definingCriteria != null) {
						List<PersistableQueryCondition> definingCriteriaConditions = _ruleDefinitionSearchQueryTransformer
						        .fromRuleConditionsToQueryConditions(definingCriteria, item.getItemDefinitionId());
						OrNotQueryCondition definingCondition = new OrNotQueryCondition();
						definingCondition.add(disallowedStatesCondition);
						definingCondition.add(definingCriteriaConditions);
						if (LOG.isDebugEnabled()) {
							LOG.debug("Defining criteria condition {0}", definingCondition.toSql());
						}
						workflowCondition.add(definingCondition);
					} else {
						// Without defining criteria, only the disallowed-states condition is
						// added.
						workflowCondition.add(disallowedStatesCondition);
					}
				}
			}
		}
		// Conditions from all workflows are ANDed, and an empty AND is left out so it never
		// reaches the query.
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(workflowCondition.getConditions())) {
			conditions.add(workflowCondition);
		}
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addCommonConditions);
		// Unlike most builders there is no false fallback here: with no disallowed states and no
		// id restriction, the item query gets no condition and this rule filters nothing.
		if (condition != null) {
			itemQuery.add(condition);
		}
		return itemQuery;
	}

	/**
	 * Finds the first enabled defining criteria rule of the workflow
	 * 
	 * @param workflowDefinition
	 */
	private RuleDefinitionVersion findDefiningCriteria(WorkflowDefinitionVersion workflowDefinition) {
		// Collects the enabled rules of type DEFINING_CRITERIA and returns null when there are
		// none.
		Set<RuleDefinitionVersion> definingCriteria = new HashSet<RuleDefinitionVersion>();
		Set<RuleDefinitionVersion> ruleDefinitionVersions = workflowDefinition.findRuleDefinitionVersions();
		for (RuleDefinitionVersion ruleDefinitionVersion : ruleDefinitionVersions) {
			if (ruleDefinitionVersion.getRuleType() == RuleActionGroup.DEFINING_CRITERIA && ruleDefinitionVersion.getEnabled()) {
				definingCriteria.add(ruleDefinitionVersion);
			}
		}
		if (CollectionUtils.isEmpty(definingCriteria)) {
			return null;
		}
		// The set is a HashSet, so with several rules the one returned is whichever its iterator
		// yields first. The others are only reported in the warning.
		RuleDefinitionVersion ruleDVId = definingCriteria.iterator().next();
		if (definingCriteria.size() > 1) {
			LOG.warn("More than one defining criteria specified, using only the first Rule Definition Version ID={0}", ruleDVId);
		}
		return ruleDVId;
	}

	/*
	 * ITEM HAS CATEGORY TREE PERMISSIONS
	 */

	/**
	 * Boolean check to see if this item has certain category tree permissions
	 * 
	 * @param allowedCategoryIds
	 * @param allowEmptyCategoryTreeField
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemHasCategoryTreePermissions(List<Long> allowedCategoryIds, boolean allowEmptyCategoryTreeField,
	        Long itemDefnId, Long dynamicItemId) {
		// True when the one listed item passes the category tree check for the allowed ids.
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		SearchQuery searchQuery = dynamicItemHasCategoryTreePermissionsSQ(allowedCategoryIds, allowEmptyCategoryTreeField, item,
		        Lists.newArrayList(dynamicItemId));
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for items whose category tree fields hold an allowed category
	 * 
	 * @param allowedCategoryIds
	 * @param allowEmptyCategoryTreeField
	 * @param itemDefnId
	 */
	public PersistableQueryConditionCollection getCategoryTreePermissionsConditions(List<Long> allowedCategoryIds,
	        boolean allowEmptyCategoryTreeField, Long itemDefnId) {
		Validate.notNull(allowedCategoryIds, "Category ids collection should be set");
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// No id restriction; the caller must supply a non-null id list.
		ItemQuery itemQuery = buildItemQueryForCategoryTreeCondition(allowedCategoryIds, allowEmptyCategoryTreeField, item, null, false);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getCategoryTreePermissionsConditions(List<Long> allowedCategoryIds,
	        boolean allowEmptyCategoryTreeField, ItemDefinitionVersion item) {
		Validate.notNull(allowedCategoryIds, "Category ids collection should be set");
		Validate.notNull(item, "item definition version should be set");
		// Private form used by addCategoryCondition; it fails through Validate if the allowed ids
		// are null.
		ItemQuery itemQuery = buildItemQueryForCategoryTreeCondition(allowedCategoryIds, allowEmptyCategoryTreeField, item, null, false);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items whose category tree fields
	 * hold an allowed category
	 * 
	 * @param allowedCategoryIds
	 * @param allowEmptyCategoryTreeField
	 * @param item
	 * @param dynamicItemIds
	 */
	public SearchQuery dynamicItemHasCategoryTreePermissionsSQ(List<Long> allowedCategoryIds, boolean allowEmptyCategoryTreeField,
	        ItemDefinitionVersion item, List<Long> dynamicItemIds) {
		Validate.notNull(allowedCategoryIds, "Category ids collection should be set");
		Validate.notNull(item, "Item definition version should be set");
		// Builds a SearchQuery with a single item query that has the id restriction turned on.
		return findItemsWithCategoryTreePermissions(allowedCategoryIds, allowEmptyCategoryTreeField,
		        Lists.newArrayList(item), dynamicItemIds);
	}

	private SearchQuery findItemsWithCategoryTreePermissions(List<Long> allowedCategoryIds, boolean allowEmptyCategoryTreeField,
	        List<ItemDefinitionVersion> items, List<Long> dynamicItemIds) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForCategoryTreeCondition(allowedCategoryIds, allowEmptyCategoryTreeField, item,
			        dynamicItemIds, true);
			if (itemQuery != null) {
				searchQuery.add(itemQuery);
			}
		}
		return searchQuery;
	}

	/**
	 * Builds an {@link ItemQuery} for category tree of an item
	 * 
	 * @param allowedCategoryIds
	 * @param allowEmptyCategoryTreeField
	 * @param item
	 * @param dynamicItemIds
	 * @param addCommonConditions
	 * @return - item query
	 */
	private ItemQuery buildItemQueryForCategoryTreeCondition(List<Long> allowedCategoryIds, boolean allowEmptyCategoryTreeField,
	        ItemDefinitionVersion item, List<Long> dynamicItemIds, boolean addCommonConditions) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		Collection<FieldDefinitionVersion> categoryTreeFields = item.findFieldsByFieldType(FieldType.CATEGORYTREEFIELD);
		List<PersistableQueryCondition> categoryTreeConditions = Lists.newArrayList();
		// The item has category tree fields, but no category is allowed.
		if (CollectionUtils.isNotEmpty(categoryTreeFields) && CollectionUtils.isEmpty(allowedCategoryIds)) {
			// Means user doesn't have permissions to view anything for Category Tree
			List<PersistableQueryCondition> oneCategoryTreeConditions = Lists.newArrayList();
			for (FieldDefinitionVersion categoryTreeField : categoryTreeFields) {
				if (allowEmptyCategoryTreeField) {
					oneCategoryTreeConditions.add(FieldQueryCondition.build(categoryTreeField, ConstraintType.IS_EMPTY, null));
				}
			}
			// With empty fields allowed, each category field must be empty, and several of these
			// are ANDed below. Otherwise a single false condition matches no item.
			if (allowEmptyCategoryTreeField) {
				categoryTreeConditions.addAll(oneCategoryTreeConditions);
			} else {
				categoryTreeConditions.add(FieldQueryCondition.buildFalseCondition());
			}
		} else {
			// This branch also covers items with no category fields, which add nothing. Example:
			// two category fields, allowed [5, 7] and empty allowed give AND(OR(f1 IN [5, 7], f1
			// empty), OR(f2 IN [5, 7], f2 empty)).
			for (FieldDefinitionVersion categoryTreeField : categoryTreeFields) {
				List<PersistableQueryCondition> oneCategoryTreeConditions = Lists.newArrayList();
				oneCategoryTreeConditions.add(FieldQueryCondition.build(categoryTreeField, ConstraintType.IN, allowedCategoryIds));
				if (allowEmptyCategoryTreeField) {
					oneCategoryTreeConditions.add(FieldQueryCondition.build(categoryTreeField, ConstraintType.IS_EMPTY, null));
				}
				categoryTreeConditions.add(OrQueryCondition.build(oneCategoryTreeConditions));
			}
		}
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		// Per-field conditions are ANDed so that every category field must pass. The OR applied
		// next in addCommonConditions then sees at most one entry.
		if (categoryTreeConditions.size() > 1) {
			conditions.add(AndQueryCondition.build(categoryTreeConditions));
		} else {
			conditions.addAll(categoryTreeConditions);
		}
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addCommonConditions);
		// With no category fields and no id restriction, the item query gets no condition.
		if (condition != null) {
			itemQuery.add(condition);
		}
		return itemQuery;
	}

	/*
	 * ITEM IS GLOBAL TICKET
	 */

	/**
	 * Boolean check to see if this item is global ticket
	 * 
	 * @param itemDefnId
	 * @param dynamicItemId
	 */
	public boolean isDynamicItemGlobalTicket(Long itemDefnId, Long dynamicItemId) {
		Validate.notNull(dynamicItemId, "DynamicItemId should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// Passing true checks the positive form: a global field equal to Yes.
		SearchQuery searchQuery = dynamicItemGlobalTicketSQ(item, Lists.newArrayList(dynamicItemId), true);
		SearchResult result = executeQueryWithoutPermissions(searchQuery);
		return result.getRowsData().size() > 0;
	}

	/**
	 * Builds the query conditions for global items, or non-global items when allowGlobal is false
	 * 
	 * @param itemDefnId
	 * @param allowGlobal
	 */
	public PersistableQueryConditionCollection getGlobalTicketConditions(Long itemDefnId, boolean allowGlobal) {
		Validate.notNull(itemDefnId, "item definition version should be set");
		ItemDefinitionVersion item = getItemDefinitionVersion(itemDefnId);
		// No id restriction; allowGlobal false gives the NOT_EQUALS form.
		ItemQuery itemQuery = buildItemQueryForGlobalTicketCondition(item, null, false, allowGlobal);
		return new PersistableQueryConditionCollection(itemQuery.getConditions());
	}

	private List<PersistableQueryCondition> getGlobalTicketConditions(ItemDefinitionVersion item, boolean allowGlobal) {
		Validate.notNull(item, "item definition version should be set");
		// processItemBusinessCondition calls this in both forms, so it can describe global and
		// non-global items.
		ItemQuery itemQuery = buildItemQueryForGlobalTicketCondition(item, null, false, allowGlobal);
		return itemQuery.getConditions();
	}

	/**
	 * Builds a search query that finds those of the given dynamic items that are global (or not
	 * global when allowGlobal is false)
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param allowGlobal
	 */
	public SearchQuery dynamicItemGlobalTicketSQ(ItemDefinitionVersion item, List<Long> dynamicItemIds, boolean allowGlobal) {
		Validate.notNull(item, "item definition version should be set");
		// The id restriction is turned on for the given dynamic items.
		return findGlobalTickets(Lists.newArrayList(item), dynamicItemIds, allowGlobal);
	}

	/**
	 * Returns search query, which returns items that are global(true)or not(false)
	 * 
	 * @param items
	 * @param dynamicItemIds
	 * @param allowGlobal
	 */
	private SearchQuery findGlobalTickets(List<ItemDefinitionVersion> items, List<Long> dynamicItemIds, boolean allowGlobal) {
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		for (ItemDefinitionVersion item : items) {
			ItemQuery itemQuery = buildItemQueryForGlobalTicketCondition(item, dynamicItemIds, true, allowGlobal);
			searchQuery.add(itemQuery);
		}
		return searchQuery;
	}

	/**
	 * Builds an {@link ItemQuery} for global items
	 * 
	 * @param item
	 * @param dynamicItemIds
	 * @param addObviousConditions
	 * @param allowGlobal
	 * @return - item query
	 */
	private ItemQuery buildItemQueryForGlobalTicketCondition(ItemDefinitionVersion item, List<Long> dynamicItemIds,
	        boolean addObviousConditions, boolean allowGlobal) {
		Validate.notNull(item, "item definition version should be set");
		ItemQuery itemQuery = ItemQuery.build(item, -1);
		List<FieldDefinitionVersion> globalFields = getGlobalFields(item);
		List<PersistableQueryCondition> conditions = Lists.newArrayList();
		// Each IS_GLOBAL field is compared with the literal Yes, using EQUALS when allowGlobal and
		// NOT_EQUALS otherwise. Several global fields are ORed, so any one of them matching is
		// enough.
		ConstraintType constraintType = ConstraintType.NOT_EQUALS;
		if (allowGlobal) {
			constraintType = ConstraintType.EQUALS;
		}
		for (FieldDefinitionVersion globalField : globalFields) {
			conditions.add(FieldQueryCondition.build(globalField, constraintType, "Yes"));
		}
		PersistableQueryCondition condition = addCommonConditions(dynamicItemIds, conditions, addObviousConditions);
		// An item without an IS_GLOBAL field gets the false condition in both forms, unless ids
		// restrict it.
		if (condition == null) {
			condition = FieldQueryCondition.buildFalseCondition();
		}
		itemQuery.add(condition);
		return itemQuery;
	}

	/**
	 * Returns a list of all Global Fields
	 * 
	 * @param item
	 * @return - List of Global fields
	 */
	private List<FieldDefinitionVersion> getGlobalFields(ItemDefinitionVersion item) {
		// Same role scan as getCreatedByFields, but selecting IS_GLOBAL.
		List<FieldDefinitionVersion> createdByFields = Lists.newArrayList();
		FieldRole fieldRole = null;
		for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
			fieldRole = field.getFieldRole();
			if (fieldRole != null && fieldRole.equals(FieldRole.IS_GLOBAL)) {
				createdByFields.add(field);
			}
		}
		return createdByFields;
	}

	/**
	 * Public way to OR a list with no id restriction. A null list is treated as empty, and the
	 * result is null when there is nothing to combine.
	 */
	public PersistableQueryCondition addCommonConditions(List<PersistableQueryCondition> conditions) {
		List<PersistableQueryCondition> actualConditions = conditions;
		if (conditions == null) {
			actualConditions = Lists.newArrayList();
		}
		return addCommonConditions(null, actualConditions, true);
	}

	/**
	 * Combines the conditions with 'or' and, if requested, restricts them to the given dynamic
	 * items
	 * 
	 * @param dynamicItemIds
	 * @param conditions
	 * @param addCommonConditions
	 * @return - Persistable query condition
	 */
	private PersistableQueryCondition addCommonConditions(List<Long> dynamicItemIds, List<PersistableQueryCondition> conditions,
	        boolean addCommonConditions) {
		// Example: conditions [c1, c2] with ids [10, 11] and the flag set give AND(OR(c1, c2), id
		// IN [10, 11]). With no conditions the id restriction stands alone. With the flag off, or
		// null or empty ids, the ids are ignored.
		PersistableQueryCondition condition = generateCommonCondition(conditions);
		if (CollectionUtils.isNotEmpty(dynamicItemIds) && addCommonConditions) {
			FieldQueryCondition dynamicItemEqualsCondition = createDynamicItemEqualsCondition(dynamicItemIds);
			if (condition != null) {
				condition = AndQueryCondition.build(Lists.newArrayList(condition, dynamicItemEqualsCondition));
			} else {
				condition = dynamicItemEqualsCondition;
			}
		}
		return condition;
	}

	/**
	 * Returns condition that is wrapped with 'or' condition, if there is more than one condition
	 * 
	 * @param conditions
	 */
	private PersistableQueryCondition generateCommonCondition(List<PersistableQueryCondition> conditions) {
		// A single condition is returned as is, without an OR wrapper. The result is null for a
		// null or empty list.
		PersistableQueryCondition condition = null;
		if (CollectionUtils.isNotEmpty(conditions)) {
			if (conditions.size() > 1) {
				condition = OrQueryCondition.build(conditions);
			} else {
				condition = conditions.get(0);
			}
		}
		return condition;
	}

	private FieldQueryCondition createDynamicItemEqualsCondition(List<Long> dynamicItemIds) {
		// Matches the item's id column against the whole list with IN, typed as a LONG number
		// field.
		return FieldQueryCondition.build("id", LogicalDataType.LONG, FieldType.NUMBERFIELD, false, ConstraintType.IN,
		        dynamicItemIds, null);
	}

	private SearchResult executeQueryWithoutPermissions(SearchQuery searchQuery) {
		// Runs through the search service's executeWithoutTotal. The only filters on the query are
		// the ones built in this class.
		return _searchService.executeWithoutTotal(searchQuery);
	}

	private ItemDefinitionVersion getItemDefinitionVersion(Long itemDefnId) {
		// Returns null both when no active version exists and when the active version is not an
		// item definition. Callers that skip their own check pass that null on.
		DefinitionVersion activeVersion = _definitionService.findActiveVersionByDefinitionId(itemDefnId);
		if (activeVersion instanceof ItemDefinitionVersion) {
			return (ItemDefinitionVersion) activeVersion;
		}
		return null;
	}
}

/*
 * Declares the operations on item records (AggregateDynamicItem): fetching, adding, updating,
 * deleting, paging, linking, finding assignees, building one item from another of a different
 * definition, and creating items from quick templates or imports. Items are addressed by an item
 * definition version id plus an item id, though some methods take the definition id instead. Most
 * methods take a DependencyFilter, which the signatures pass through unchanged. The add and update
 * overloads grow step by step, each longer one adding rule execution settings to the shorter one.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemProcessingContext;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ContainerDynamicItemService {

	AggregateDynamicItem getById(long itemDefinitionVersionId, long itemId, DependencyFilter filter);

	AggregateDynamicItem getByIdWithViewOrEditPermission(long itemDefinitionVersionId, long itemId, DependencyFilter filter);

	/**
	 * Shortest add overload; the longer ones add a rule execution scope and a time-based flag, and
	 * the last also adds a first-run flag.
	 */
	AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, DependencyFilter filter);

	AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, boolean isTimeBased, DependencyFilter filter);

	AggregateDynamicItem add(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, boolean isTimeBased, boolean isFirstRun, DependencyFilter filter);

	/**
	 * Shortest update overload; the longer ones add a rule scope, a set of rule triggers, a
	 * time-based flag and, last, a rule agenda group.
	 */
	AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, DependencyFilter filter);

	AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter);

	AggregateDynamicItem update(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup);

	/**
	 * Same parameters as the longest update overload; the two differ only by name.
	 */
	AggregateDynamicItem updateWithoutUnlock(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter, RuleAgendaGroup ruleAgendaGroup);

	void delete(long itemDefinitionVersionId, long dynamicItemId);

	/**
	 * One page of items, given by offset and limit.
	 */
	List<AggregateDynamicItem> findAll(long itemDefinitionVersionId, DependencyFilter filter, int offset, int limit);

	/**
	 * Takes neither a filter nor page bounds, only the definition version id.
	 */
	int countAll(long itemDefinitionVersionId);

	/**
	 * The result pairs the built target item with the source values that no target field matched.
	 */
	DynamicItemsMatchingResult buildDynamicItemFromExisting(AggregateDynamicItem sourceDynamicItem, ItemDefinitionVersion sourceItemVersion, ItemDefinitionVersion targetItemVersion);

	DynamicItemsMatchingResult buildDynamicItemFromExistingWithDefaultFieldValues(AggregateDynamicItem sourceDynamicItem, ItemDefinitionVersion sourceItemVersion, ItemDefinitionVersion targetItemVersion);

	/**
	 * Takes the item definition id, not the version id that most other methods take.
	 */
	List<Assignment> findAssigneesByItem(long itemDefinitionId, long itemId);

	List<Assignment> findAssigneesByItemAndField(long itemDefinitionId, long itemId, long fieldId);

	/**
	 * Same parameters as findAssigneesByItemAndField.
	 */
	List<Assignment> findAssigneesByItemAndFieldWithoutCache(long itemDefinitionId, long itemId, long fieldId);

	List<AggregateDynamicItem> getByField(long itemDefinitionVersionId, String fieldInternalName, Object value, DependencyFilter filter);

	List<AggregateDynamicItem> findLinkedDynamicItemsByLinkTypeDefinitionId(long linkTypeDefinitionId, long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter);

	/**
	 * Five long ids in a row: both definition ids come first, then both item ids, then the link
	 * type. Since every argument is a long, swapped arguments still compile.
	 */
	void createAndPersistDynamicItemLink(long fromItemDefinitionId, long toItemDefinitionId, long fromDynamicItemId, long toDynamicItemId, long linkTypeDefinitionId);

	List<AggregateDynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> mapItemDefnsDynItemIds, DependencyFilter filter);

	/**
	 * Same parameters as findLinkedDynamicItemsByLinkTypeDefinitionId, but returns the items keyed
	 * by a Long instead of as a list.
	 */
	Map<Long, AggregateDynamicItem> findLinkedDynamicItems(long linkTypeDefinitionId, long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter);

	AggregateDynamicItem createFromQuickTemplate(long itemDefinitionId, long templateDefinitionId, DependencyFilter filter);

	List<AggregateDynamicItem> findByIds(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter filter, Set<Long> dynamicItemIds, boolean validateFieldPermissions);

	/**
	 * Returns BigInteger values, unlike the long ids used elsewhere.
	 */
	List<BigInteger> findContactByPrimaryKey(ItemDefinitionVersion itemDefinitionVersion, String primaryKeyFieldInternalName, String primaryKeyValue);

	/**
	 * The item id here is a boxed Long, unlike the primitive ids of the other methods.
	 */
	List<String> findValuesByFieldNameAndLinkedToDynamicItem(Long dynamicItemId, ItemDefinitionVersion sourceDefinitionVersion, ItemDefinitionVersion targetDefinitionVersion, String internalName);

	void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion);

	/**
	 * Has the same shape as the five-argument add overload.
	 */
	AggregateDynamicItem addFromImports(long itemDefinitionVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, boolean isTimeBased, DependencyFilter filter);

	/**
	 * Has the same shape as the six-argument update overload.
	 */
	AggregateDynamicItem updateFromImports(long itemVersionId, AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope rulesScope, Set<RuleTrigger> ruleTriggers, boolean isTimeBased, DependencyFilter filter);

	DynamicItemProcessingContext getProcessingContext();

}

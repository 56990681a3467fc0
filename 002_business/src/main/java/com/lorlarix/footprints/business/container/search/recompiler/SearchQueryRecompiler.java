/*
 * Rewrites a saved search query so that it matches the current item definitions and the current
 * user's view permissions before it runs. recompile works on a clone and rebuilds its item query
 * list through selectedItemsRecompile or allItemsRecompile. Both of those pass each item query to
 * processItemQuery, which drops items that cannot be viewed, fills in schema, limit and order
 * metadata, and prunes conditions through the recursive processCondition. After that, the display
 * columns of each search view are given unique aliases. Unless the query has no conditions, the
 * result is finally handed to SearchConditionsTransformer.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder;
import com.lorlarix.footprints.business.container.search.GlobalQueryBuilder;
import com.lorlarix.footprints.business.container.search.SearchHelper;
import com.lorlarix.footprints.business.container.search.SearchSecurityHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.AdvancedQueryCondition;
import com.lorlarix.footprints.core.search.query.Field;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemOrderMetadata;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchColumn;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchQueryRecompiler
{
  @Autowired private SearchSecurityHelper _searchSecurityHelper;
  @Autowired private SearchHelper _searchHelper;
  @Autowired private AdvancedQueryBuilder _advancedQueryBuilder;
  @Autowired private GlobalQueryBuilder _globalQueryBuilder;
  /**
   * Applied last in recompile, and only when the query carries conditions or the first item query
   * has fields.
   */
  @Autowired private SearchConditionsTransformer _searchConditionsTransformer;

  /**
   * Returns null for a null query; otherwise returns a recompiled clone. When light is true,
   * per-item condition pruning and business conditions are skipped, and light is also passed on to
   * the transformer.
   */
  public SearchQuery recompile(SearchQuery searchQuery, boolean light)
  {
    if (searchQuery == null)
    {
      return null;
    }
    List<ItemQuery> itemQueries = Lists.newArrayList();
    SearchQuery recompiledSearchQuery = searchQuery.clone();
    // In all-items mode, item queries may not carry their own conditions. The whole query is
    // rejected before any item is processed.
    if (Boolean.TRUE.equals(searchQuery.getSearchInAllItems()))
    {
      for (ItemQuery itemQuery : searchQuery.getItemQueries())
      {
        if (CollectionUtils.isNotEmpty(itemQuery.getConditions()))
        {
          throw new UnsupportedOperationException("System can't garantee correct recompile behavior for 'all items' case, when items have conditions. Use SearchCriteriaCondition to create all items query.");
        }
      }
      allItemsRecompile(recompiledSearchQuery, itemQueries, light);
    }
    else
    {
      selectedItemsRecompile(recompiledSearchQuery, itemQueries, light);
    }
    // The processed list replaces the cloned list, so items that were dropped for missing
    // definitions or permissions disappear from the result.
    recompiledSearchQuery.getItemQueries().clear();
    recompiledSearchQuery.getItemQueries().addAll(itemQueries);

    for (SearchView searchView : recompiledSearchQuery.getSearchViews())
    {
      updateSearchViewDisplayFields(searchView);
    }

    //If search query has no conditions
    if (!CollectionUtils.isNotEmpty(searchQuery.getConditions()) &&
            (!CollectionUtils.isNotEmpty(recompiledSearchQuery.getItemQueries()) ||
                    !CollectionUtils.isNotEmpty(recompiledSearchQuery.getItemQueries().get(0).getFields())))
    {
      return recompiledSearchQuery;
    }
    return _searchConditionsTransformer.transform(recompiledSearchQuery, light);
  }

  /**
   * Each non-null column's alias is reset to its name, then replaced by the unique alias when the
   * name matches a non-role field of an item in the view's own query. For example, a column named
   * with a plain field's internal name ends up carrying that field's unique alias.
   */
  private void updateSearchViewDisplayFields(SearchView searchView)
  {
    Map<String, String> fieldAliasToName = generateFieldNames(searchView.getSearchQuery().getItemQueries());
    for (SearchColumn displayField : searchView.getShowFields())
    {
      if (displayField != null)
      {
        displayField.setAlias(displayField.getName());
        if (fieldAliasToName.containsKey(displayField.getName()))
        {
          displayField.setAlias(fieldAliasToName.get(displayField.getName()));
        }
      }
    }
  }

  /**
   * Maps each field's internal name to its unique alias. Fields that have a role are skipped, and
   * item queries whose definition cannot be resolved add nothing. When two items share an internal
   * name, the later item's alias wins.
   */
  private Map<String, String> generateFieldNames(List<ItemQuery> itemQueries)
  {
    Map<String, String> fieldFieldNameToAlias = Maps.newHashMap();
    for (ItemQuery itemQuery : itemQueries)
    {
      ItemDefinitionVersion item = _searchHelper.getItemDefinitionVersion(itemQuery);
      if (item != null)
      {
        for (FieldDefinitionVersion field : item.findFieldDefinitionVersions())
        {
          if (field.getFieldRole() != null)
          {
            continue;
          }
          fieldFieldNameToAlias.put(field.getInternalName(), _globalQueryBuilder.getUniqueAlias(field));
        }
      }
    }
    return fieldFieldNameToAlias;
  }

  /**
   * Keeps the original order of item queries and drops the ones processItemQuery rejects.
   */
  private void selectedItemsRecompile(SearchQuery searchQuery, List<ItemQuery> itemQueries, boolean light)
  {
    for (ItemQuery itemQuery : searchQuery.getItemQueries())
    {
      ItemDefinitionVersion item = _searchHelper.getItemDefinitionVersion(itemQuery);
      ItemQuery recompiledItemQuery = processItemQuery(searchQuery, itemQuery, item, light);
      if (recompiledItemQuery != null)
      {
        itemQueries.add(recompiledItemQuery);
      }
    }

  }

  /**
   * Queried items are removed from the accessible map as they are handled. Any accessible items
   * left over get default item queries built for them, so every accessible item ends up searched.
   * A queried item that is not accessible resolves to null and is dropped.
   */
  private void allItemsRecompile(SearchQuery searchQuery, List<ItemQuery> itemQueries, boolean light)
  {
    Map<Long, ItemDefinitionVersion> accessibleItems = _searchHelper.retrieveAllAccessibleItems();
    for (ItemQuery itemQuery : searchQuery.getItemQueries())
    {
      ItemDefinitionVersion item = accessibleItems.remove(itemQuery.getDefinitionId());
      ItemQuery recompiledItemQuery = processItemQuery(searchQuery, itemQuery, item, light);
      if (recompiledItemQuery != null)
      {
        itemQueries.add(recompiledItemQuery);
      }
    }
    if (accessibleItems.size() > 0)
    {
      // The query-wide limit is applied to each generated item query; it stays null when the query
      // has no limit.
      Integer limit = getLimit(searchQuery);
      itemQueries.addAll(_searchHelper.buildItemQueries(accessibleItems.values(), limit, searchQuery.getSearchSource()));
    }

  }

  /**
   * Narrows the query limit to an Integer and passes null through unchanged.
   */
  private Integer getLimit(SearchQuery searchQuery)
  {
    if (searchQuery.getLimit() != null)
    {
      return searchQuery.getLimit().intValue();
    }
    return null;
  }

  /**
   * Returns null, and flags the whole query as keeping forbidden items, when the item is unknown,
   * not viewable, or an external item inside an internal query. The caller then leaves it out of
   * the item list.
   */
  private ItemQuery processItemQuery(SearchQuery searchQuery, ItemQuery itemQuery, ItemDefinitionVersion item, boolean light)
  {
    if ((item == null) || (!_searchSecurityHelper.hasViewingPermission(item)) || _searchHelper.isExternalItemInInternalQuery(searchQuery, item))
    {
      searchQuery.setKeepsForbiddenItems(true);
      //If user has no permission to access to this item -> remove this item from query.
      return null;
    }
    itemQuery.setMetaId(item.getId());
    _searchHelper.setCategoryTreeIds(item, itemQuery);
    itemQuery.setSchemaName(item.getSchemaName());
    itemQuery.setItemName(item.getInternalName());
    // A limit already set on the item query takes precedence over the query-wide limit.
    if (itemQuery.getLimit() == null)
    {
      itemQuery.setLimit(getLimit(searchQuery));
    }
    itemQuery.countTextFields(item);
    ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
    if (container != null)
    {
      // Order metadata is only set when the item belongs to a container.
      itemQuery.setOrderData(new ItemOrderMetadata(container.getExternalName(), item.getExternalName()));
    }

    if (!light && CollectionUtils.isNotEmpty(itemQuery.getConditions()))
    {
      List<PersistableQueryCondition> conditions = Lists.newArrayList();
      // Passing true builds the map from all of the item's field definitions, without filtering by
      // view permission.
      Map<String, FieldDefinitionVersion> fieldMap = generateFieldMap(item, true);
      for (PersistableQueryCondition condition : itemQuery.getConditions())
      {
        // Nested conditions are pruned in place inside processCondition; the top-level condition
        // itself is always kept.
        PersistableQueryCondition recompiledCondition = processQueryCondition(condition, fieldMap, item);
        if (recompiledCondition != null)
        {
          conditions.add(condition);
        }
      }
      // The list is cleared and refilled, so the item query keeps the same list instance.
      itemQuery.getConditions().clear();
      if (CollectionUtils.isNotEmpty(conditions))
      {
        itemQuery.getConditions().addAll(conditions);
      }
    }

    if (!light)
    {
      // Business conditions are added after pruning, so processCondition never sees them.
      _searchHelper.addBusinessCondition(item, itemQuery);
    }
    return itemQuery;
  }

  /**
   * Runs processCondition with no parent and returns the same condition object, whatever
   * processCondition reports about dropping it.
   */
  private PersistableQueryCondition processQueryCondition(PersistableQueryCondition condition, Map<String, FieldDefinitionVersion> fieldMap, ItemDefinitionVersion item)
  {
    processCondition(null, condition, fieldMap, item);
    return condition;
  }

  /**
   * Returns the condition the parent should drop, or null to keep it. A composite whose children
   * were all pruned is returned, so its parent drops it.
   */
  private PersistableQueryCondition processCondition(PersistableQueryCondition parentCondition, PersistableQueryCondition condition, Map<String, FieldDefinitionVersion> fieldMap,
                                                     ItemDefinitionVersion item)
  {
    NopUtils.unused(parentCondition);
    // Composites (QueryCondition, Operation, Field) are walked depth-first. Children reported for
    // removal are collected and removed only after the loop, so the list is not changed while it
    // is being iterated.
    if (condition instanceof QueryCondition || condition instanceof Operation || condition instanceof Field)
    {
      List<PersistableQueryCondition> conditions;
      if (condition instanceof QueryCondition)
        conditions = ((QueryCondition) condition).getConditions();
      else conditions = ((AdvancedQueryCondition) condition).getConditions();
      List<PersistableQueryCondition> conditionsToRemove = Lists.newArrayList();

      for (PersistableQueryCondition subCondition : conditions)
      {
        PersistableQueryCondition conditionToRemove = processCondition(condition, subCondition, fieldMap, item);
        if (conditionToRemove != null)
        {
          conditionsToRemove.add(conditionToRemove);
        }
      }
      conditions.removeAll(conditionsToRemove);
      if (CollectionUtils.isEmpty(conditions))
      {
        // An empty list that was already empty keeps the composite (null is returned). If pruning
        // emptied it, the composite itself is returned so its parent removes it. For example, an
        // Operation whose only child names an unknown field is removed one level up.
        return conditionsToRemove.isEmpty() ? null : condition;
      }
    }
    else if (condition instanceof FieldQueryCondition)
    {
      // A field condition naming a field that is not in the map is reported for removal. A known
      // one gets its logical data type stamped.
      FieldDefinitionVersion field = fieldMap.get(((FieldQueryCondition) condition).getFieldName());
      if (field == null)
      {
        return condition;
      }
      ((FieldQueryCondition) condition).setFieldLogicalDataType(field.getLogicalDataType());
    }
    else if (condition instanceof OperationFieldCondition)
    {
      OperationFieldCondition operationFieldCondition = (OperationFieldCondition) condition;
      String fieldName = operationFieldCondition.getFieldName();
      // Reserved names are rewritten before the field lookup, and a GENERIC_LINKING name aborts
      // recompilation here.
      checkConditionsForReservedNames(item, operationFieldCondition, fieldName);
      FieldDefinitionVersion field = fieldMap.get(fieldName);
      // When the field name is unknown, the field value is tried as a field name.
      if (field == null && operationFieldCondition.getFieldValue() != null)
      {
        field = fieldMap.get(operationFieldCondition.getFieldValue());
      }
      if (field != null)
      {
        operationFieldCondition.setFieldLogicalDataType(field.getLogicalDataType());
        operationFieldCondition.setIsJournalingField(field.getIsJournalingField());
        operationFieldCondition.setDefinition(field.getDefinition());
      }
      else
      {
        //Unknown non-reserved field -> mark this condition for removal
        if (!ReservedFieldName.getReservedNames().contains(fieldName))
        {
          return condition;
        }
      }
    }
    return null;
  }

  /**
   * Only acts on reserved field names. The first nested QueryCondition or FieldQueryCondition
   * child is removed, then the condition is rebuilt as a keyword or contains condition.
   */
  private void checkConditionsForReservedNames(ItemDefinitionVersion item, OperationFieldCondition operationFieldCondition, String fieldName)
  {
    if (ReservedFieldName.getReservedNames().contains(fieldName))
    {
      PersistableQueryCondition conditionToRemove = null;
      for (PersistableQueryCondition reservedCondition : operationFieldCondition.getConditions())
      {
        if (reservedCondition instanceof QueryCondition || reservedCondition instanceof FieldQueryCondition)
        {
          conditionToRemove = reservedCondition;
          // Stops at the first match, so at most one child is removed per call.
          break;
        }
      }
      if (conditionToRemove != null)
      {
        operationFieldCondition.getConditions().remove(conditionToRemove);
      }
      if (fieldName.equals(ReservedFieldName.KEYWORD.toString()))
      {
        _advancedQueryBuilder.addKeywordCondition(item, operationFieldCondition);
      }
      else if (operationFieldCondition.getConstraintType().equals(ConstraintType.CONTAINS.getGenericOperator()) ||
              operationFieldCondition.getConstraintType().equals(ConstraintType.NOT_CONTAINS.getGenericOperator()))
      {
        _advancedQueryBuilder.addContainsCondition(item, fieldName, operationFieldCondition);
      }
      // This check runs after the child removal and the contains handling, so the condition has
      // already been modified when the exception is thrown.
      if (fieldName.equals(ReservedFieldName.GENERIC_LINKING.toString()))
      {
        throw new UnsupportedOperationException("System can't garantee correct recompile behavior for GENERIC LINKING condition. Use SearchCriteriaCondition to create Linking condition.");
      }
    }
  }

  /**
   * When fieldsForSystemUser is false, only fields the user may view are used. Keys are internal
   * names; a duplicate internal name overwrites the earlier entry.
   */
  private Map<String, FieldDefinitionVersion> generateFieldMap(ItemDefinitionVersion itemDefinitionVersion, boolean fieldsForSystemUser)
  {
    Map<String, FieldDefinitionVersion> nameToDefinitionMap = new HashMap<>();
    Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
    if (!fieldsForSystemUser)
    {
      fields = _searchSecurityHelper.filterFieldsByViewingPermissions(itemDefinitionVersion);
    }
    for (FieldDefinitionVersion fieldDefVersion : fields)
    {
      String key = fieldDefVersion.getInternalName();
      // The field with the created-on role is also registered under the AGE_OF_TICKET reserved
      // name. A condition on that name therefore resolves to the created-on field's data type and
      // definition.
      if (fieldDefVersion.getFieldRole() != null && fieldDefVersion.getFieldRole().equals(FieldRole.ATTRIBUTE_CREATED_ON))
      {
        nameToDefinitionMap.put(ReservedFieldName.AGE_OF_TICKET.name(), fieldDefVersion);
      }
      nameToDefinitionMap.put(key, fieldDefVersion);
    }
    return nameToDefinitionMap;
  }
}

/*
 * Rewrites a SearchQuery so that each item query carries conditions built for its own item type.
 * transform returns null for null, returns the input unchanged when there is nothing to rewrite,
 * and otherwise works on a clone. For each item query, transformItemQueries first resolves the
 * item definition. Item queries that have no definition, are not permitted or do not belong in the
 * query are dropped, or set to a false condition if they carry field values. For the rest, it
 * builds a field-name map and a set of viewable names, turns field values into an AND condition,
 * and runs each top-level criterion through QueryConditionTransformer. Field values are cleared
 * after processing, and item queries marked for removal are removed only after the loop.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.search.SearchHelper;
import com.lorlarix.footprints.business.container.search.SearchSecurityHelper;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchConditionsTransformer {

    @Autowired
    private SearchSecurityHelper _securitySearchHelper;
    @Autowired
    private SearchHelper _searchHelper;
    @Autowired
    private QueryConditionTransformer _queryConditionTransformer;
    @Autowired
    private FieldConditionTransformer _fieldConditionTransformer;

    public SearchQuery transform(SearchQuery searchQuery) {
        return transform(searchQuery, false, false);
    }

    public SearchQuery transform(SearchQuery searchQuery, boolean light) {
        return transform(searchQuery, light, false);
    }

    public SearchQuery transform(SearchQuery searchQuery, boolean light, boolean skipBusinessPermissions) {

        if (searchQuery == null) {
            return null;
        }

        // There is nothing to rewrite when there are no criteria and either there are no item
        // queries or the first item query has no field values. Only the first item query's fields
        // are checked, and the original object is returned, not a clone.
        if (CollectionUtils.isEmpty(searchQuery.getConditions()) && (CollectionUtils.isEmpty(searchQuery.getItemQueries())
                                                                     || (CollectionUtils.isEmpty(searchQuery.getItemQueries().get(0).getFields())))) {
            return searchQuery;
        }

        // Always false on this path, so fields with an ordinary role are keyed by role name alone
        // in generateFieldMap; callers of the public transformItemQueries may pass true.
        boolean genericLinkingSubCondition = false;
        SearchQuery transformedQuery = searchQuery.clone();
        // Criteria are read from the original query, while the changes are made to the clone that
        // is returned.
        transformItemQueries(searchQuery.getConditions(), genericLinkingSubCondition, transformedQuery, light, skipBusinessPermissions);

        return transformedQuery;
    }

    public void transformItemQueries(List<SearchCriteriaCondition> conditions, boolean genericLinkingSubCondition, SearchQuery transformedQuery, boolean light, boolean skipBusinessPermissions) {
        // Item queries to drop are collected here and removed after the loop, because removing
        // them while the for-each runs over the same list would break the iteration.
        List<ItemQuery> itemQueryToRemove = Lists.newArrayList();

        // Boolean.TRUE.equals treats a null flag as false.
        if (Boolean.TRUE.equals(transformedQuery.getSearchInAllItems())) {
            processAndMergeAllItemsItemQueries(transformedQuery);
        }

        for (ItemQuery itemQuery : transformedQuery.getItemQueries()) {
            ItemDefinitionVersion itemDefinitionVersion = _searchHelper.getItemDefinitionVersion(itemQuery);
            // The null check comes first so that the permission and external-item checks always
            // receive a definition.
            if (itemDefinitionVersion == null ||
                !_securitySearchHelper.hasViewingPermission(itemDefinitionVersion) ||
                _searchHelper.isExternalItemInInternalQuery(transformedQuery, itemDefinitionVersion)) {
                //Drop item queries that cannot be searched here; those carrying field values match nothing
                if (CollectionUtils.isEmpty(itemQuery.getFields())) {
                    itemQueryToRemove.add(itemQuery);
                } else {
                    itemQuery.setConditions(Lists.newArrayList(new PersistableQueryCondition[]{FieldQueryCondition.buildFalseCondition()}));
                }
            } else {
                // The map and the name set are rebuilt for each item query because every item type
                // has its own fields.
                Map<String, FieldDefinitionVersion> nameToDefinitionMap = generateFieldMap(itemDefinitionVersion, genericLinkingSubCondition);
                Set<String> filteredFieldNames = generateFilteredFields(itemDefinitionVersion, genericLinkingSubCondition);
                // Must run before the criteria are merged: it can replace the item query's
                // conditions with a single AND, and the criteria are then combined with that
                // result.
                processFieldValues(itemDefinitionVersion, itemQuery);

                // Serves only as a holder. Its child list is what gets copied onto the item query,
                // so the OR node itself never appears in the result.
                OrQueryCondition queryCondition = new OrQueryCondition();
                if (CollectionUtils.isNotEmpty(conditions)) {
                    for (SearchCriteriaCondition condition : conditions) {
                        // The definition id is passed, not the version id, and every criterion is
                        // appended to the same holder.
                        _queryConditionTransformer.transform(transformedQuery, condition, queryCondition, itemDefinitionVersion.getDefinition().getId(), nameToDefinitionMap, filteredFieldNames, light, skipBusinessPermissions);
                    }

                    if (CollectionUtils.isNotEmpty(queryCondition.getConditions())) {
                        // When field values already produced a condition, both lists go under one
                        // AND that becomes the only entry. For example, [AND(f1)] plus criteria
                        // [c1, c2] becomes one AND over both lists.
                        if (CollectionUtils.isNotEmpty(itemQuery.getConditions())) {
                            AndQueryCondition condition = new AndQueryCondition();
                            condition.add(itemQuery.getConditions());
                            condition.add(queryCondition.getConditions());
                            itemQuery.getConditions().clear();
                            itemQuery.add(condition);
                        } else {
                            itemQuery.setConditions(queryCondition.getConditions());
                        }
                    }
                    // Text fields are counted only on the path where criteria exist.
                    itemQuery.countTextFields(itemDefinitionVersion);
                } else if (CollectionUtils.isEmpty(itemQuery.getFields())) {
                    itemQueryToRemove.add(itemQuery);
                }
            }
            // Runs for every item query, including dropped ones. Field values survive only as
            // conditions, and this comes after every check that reads them.
            itemQuery.getFields().clear();
        }

        transformedQuery.getItemQueries().removeAll(itemQueryToRemove);
    }

    /**
     * Each field of the item type is matched by external name first, then by internal name. Values
     * that name no field are ignored. If at least one value matches, the result is a single AND
     * that also holds any existing conditions. If none match, the conditions become a single false
     * condition. For example, values for "Status" and "Foo" on a type that has only Status give
     * AND(Status condition).
     */
    private void processFieldValues(ItemDefinitionVersion itemDefinitionVersion, ItemQuery itemQuery) {
        if (CollectionUtils.isNotEmpty(itemQuery.getFields())) {
            Map<String, FieldQueryConditionInfo> fieldInfoNameMap = generateFieldInfoNameMap(itemQuery.getFields());

            AndQueryCondition allConditions = new AndQueryCondition();
            for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldDefinitionVersions()) {
                FieldQueryConditionInfo fieldInfo = fieldInfoNameMap.get(field.getExternalName());
                if (fieldInfo == null) {
                    fieldInfo = fieldInfoNameMap.get(field.getInternalName());
                }
                if (fieldInfo != null) {
                    FieldQueryCondition fieldCondition = _fieldConditionTransformer.transform(fieldInfo, itemQuery, field);
                    allConditions.add(fieldCondition);
                }
            }

            if (!CollectionUtils.isEmpty(allConditions.getConditions())) {
                if (CollectionUtils.isNotEmpty(itemQuery.getConditions())) {
                    allConditions.add(itemQuery.getConditions());
                }
                itemQuery.setConditions(Lists.newArrayList(new PersistableQueryCondition[]{allConditions}));
            } else {
                itemQuery.setConditions(Lists.newArrayList(new PersistableQueryCondition[]{FieldQueryCondition.buildFalseCondition()}));
            }
        }
    }

    /**
     * The explicit item queries are kept first. Accessible types already covered by one of them
     * are taken out of the map by definition id, and generated queries are appended only for the
     * types that remain, so no type is queried twice.
     */
    private void processAndMergeAllItemsItemQueries(SearchQuery transformedQuery) {
        List<ItemQuery> itemQueries = Lists.newArrayList();
        Map<Long, ItemDefinitionVersion> accessibleItems = _searchHelper.retrieveAllAccessibleItems();
        for (ItemQuery itemQuery : transformedQuery.getItemQueries()) {
            // A definition id is required; without it the type could not be removed from the
            // accessible map.
            Validate.notNull(itemQuery.getDefinitionId(), "item query definition id field is obvious in order to perform query transform");
            accessibleItems.remove(itemQuery.getDefinitionId());
            itemQueries.add(itemQuery);
        }
        if (accessibleItems.size() > 0) {
            itemQueries.addAll(_searchHelper.buildItemQueries(accessibleItems.values(), getLimit(transformedQuery), transformedQuery.getSearchSource()));
        }
        transformedQuery.getItemQueries().clear();
        transformedQuery.getItemQueries().addAll(itemQueries);
    }

    /**
     * A null limit stays null; any other value is narrowed to an int.
     */
    private Integer getLimit(SearchQuery transformedQuery) {
        if (transformedQuery.getLimit() != null) {
            return transformedQuery.getLimit().intValue();
        }
        return null;
    }

    /**
     * A field without a role is keyed by its internal name. ATTRIBUTE_CREATED_BY and
     * ATTRIBUTE_UPDATED_BY are keyed by the matching special-field name and by the role name. Any
     * other role is keyed by the role name alone when genericLinkingSubCondition is false, or by
     * both the internal name and the role name when it is true. ATTRIBUTE_CREATED_ON also adds
     * AGE_OF_TICKET. A later field with the same key replaces an earlier one.
     */
    private Map<String, FieldDefinitionVersion> generateFieldMap(ItemDefinitionVersion itemDefinitionVersion, boolean genericLinkingSubCondition) {
        Map<String, FieldDefinitionVersion> nameToDefinitionMap = new HashMap<>();
        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
        for (FieldDefinitionVersion fieldDefVersion : fields) {
            String key = fieldDefVersion.getInternalName();
            FieldRole fieldRole = fieldDefVersion.getFieldRole();

            if (fieldRole != null) {
                if (fieldRole.equals(FieldRole.ATTRIBUTE_CREATED_ON)) {
                    nameToDefinitionMap.put(ReservedFieldName.AGE_OF_TICKET.name(), fieldDefVersion);
                }
                switch (fieldRole) {
                    case ATTRIBUTE_CREATED_BY:
                        key = SpecialFieldArgument.SpecialField.CREATED_BY.name();
                        nameToDefinitionMap.put(fieldRole.name(), fieldDefVersion);
                        break;
                    case ATTRIBUTE_UPDATED_BY:
                        key = SpecialFieldArgument.SpecialField.UPDATED_BY.name();
                        nameToDefinitionMap.put(fieldRole.name(), fieldDefVersion);
                        break;
                    default:
                        if (!genericLinkingSubCondition) {
                            key = fieldRole.name();
                        } else {
                            nameToDefinitionMap.put(fieldRole.name(), fieldDefVersion);
                        }
                        break;
                }
            }

            nameToDefinitionMap.put(key, fieldDefVersion);
        }

        return nameToDefinitionMap;
    }

    /**
     * Applies the same key rules as generateFieldMap, but only to fields with viewing permission;
     * the flag it receives is genericLinkingSubCondition. Both methods must keep the same rules so
     * that the names in this set match the keys in the map.
     */
    private Set<String> generateFilteredFields(ItemDefinitionVersion itemDefinitionVersion, boolean onlyInternalNames) {
        Set<String> names = Sets.newHashSet();
        Set<FieldDefinitionVersion> fields = _securitySearchHelper.filterFieldsByViewingPermissions(itemDefinitionVersion);
        for (FieldDefinitionVersion fieldDefVersion : fields) {
            String key = fieldDefVersion.getInternalName();
            FieldRole fieldRole = fieldDefVersion.getFieldRole();

            if (fieldRole != null) {
                if (fieldRole.equals(FieldRole.ATTRIBUTE_CREATED_ON)) {
                    names.add(ReservedFieldName.AGE_OF_TICKET.name());
                }
                switch (fieldRole) {
                    case ATTRIBUTE_CREATED_BY:
                        key = SpecialFieldArgument.SpecialField.CREATED_BY.name();
                        names.add(fieldRole.name());
                        break;
                    case ATTRIBUTE_UPDATED_BY:
                        key = SpecialFieldArgument.SpecialField.UPDATED_BY.name();
                        names.add(fieldRole.name());
                        break;
                    default:
                        if (!onlyInternalNames) {
                            key = fieldRole.name();
                        } else {
                            names.add(fieldRole.name());
                        }
                        break;
                }
            }

            names.add(key);
        }

        return names;
    }

    /**
     * When two entries share a name, the later one wins.
     */
    private Map<String, FieldQueryConditionInfo> generateFieldInfoNameMap(List<FieldQueryConditionInfo> fields) {
        Map<String, FieldQueryConditionInfo> fieldValueMap = new HashMap<>();
        for (FieldQueryConditionInfo field : fields) {
            fieldValueMap.put(field.getName(), field);
        }
        return fieldValueMap;
    }
}

/*
 * Builds SearchQuery objects for advanced searches over item definition versions. The linked-with
 * and not-linked-with paths create one ItemQuery per item, each with an optional linking condition
 * and cloned field conditions. The keyword and contains paths ask GlobalQueryBuilder for a
 * one-item query and graft its unwrapped condition into a caller-supplied OperationFieldCondition.
 * The link-to path splits the associated items into internal and external ones and builds item
 * queries for either the internal database or one chosen external item. It also builds the
 * selectable external-object entries and can add an is-global field condition. No state is kept
 * between calls beyond the injected services.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.ExternalObjectData;
import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.LinkedWith;
import com.lorlarix.footprints.core.search.query.LinkingCondition;
import com.lorlarix.footprints.core.search.query.LinkingToObject;
import com.lorlarix.footprints.core.search.query.NotLinkedWith;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchQueryType;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.search.query.Value;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**Constructs ItemQueries.
 * @see AdvancedQueryBuilder for more documentation.
 */
@Component
public class DefaultAdvancedQueryBuilder implements AdvancedQueryBuilder {

	/////////////////////
	// constructors
	/////////////////////
	
	public DefaultAdvancedQueryBuilder(){
		//nothing to do
	}
	
	/////////////////////
	// methods
	/////////////////////
	
	/**@see com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder#buildNotLinkedWithCondition(com.lorlarix.footprints.core.search.query.LinkingToObject, java.util.Map, java.lang.Long)
	 */
	@Override
	public NotLinkedWith buildNotLinkedWithCondition(LinkingToObject linkingToObj, 
			Map<Long, Set<Long>> definitionIdItemsMap, Long itemDefnId){
		// The condition is built with the opposite of the given object's direction, so the link is
		// tested from the other end.
		return new NotLinkedWith(linkingToObj.getLinkTypeDefnVerId(), null, 
				getOppositeDirection(linkingToObj.getDirection()), definitionIdItemsMap,
				getDefaultSchemaName(), itemDefnId);
	}
	
	/**@see com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder#buildLinkedWithCondition(java.lang.Long, com.lorlarix.footprints.core.domain.business.Directionality, java.util.Map, java.lang.Long)
	 */
	@Override
	public LinkedWith buildLinkedWithCondition(Long linkTypeDefnVerId, Directionality direction,
			Map<Long, Set<Long>> definitionIdItemsMap, Long itemDefnId){
		return new LinkedWith(linkTypeDefnVerId, null, direction, definitionIdItemsMap, getDefaultSchemaName(), itemDefnId);
	}

	/**
	 * This overload takes a set of link type ids instead of one and passes no null placeholder
	 * argument.
	 */
	public LinkedWith buildLinkedWithCondition(Set<Long> linkTypeDefnVerIds, Directionality direction,
			Map<Long, Set<Long>> definitionIdItemsMap, Long itemDefnId){
		return new LinkedWith(linkTypeDefnVerIds, direction, definitionIdItemsMap, getDefaultSchemaName(), itemDefnId);
	}
	/**
	 * NODE1_TO_NODE2 and NODE2_TO_NODE1 are swapped, and any other value comes back unchanged; a
	 * null direction throws at the first equals call.
	 */
	private Directionality getOppositeDirection(Directionality direction){
		Directionality oppositeDirection = direction;
		if (direction.equals(Directionality.NODE1_TO_NODE2)){
			oppositeDirection = Directionality.NODE2_TO_NODE1;
		}
		else if (direction.equals(Directionality.NODE2_TO_NODE1)){
			oppositeDirection = Directionality.NODE1_TO_NODE2;
		}		
		return oppositeDirection;
	}
	
	/**
	 * Delegates to build with isLinkedWith set to true; buildNotLinkedWithQuery differs only in
	 * passing false.
	 */
	public SearchQuery buildLinkedWithQuery(List<ItemDefinitionVersion> items, Map<String, 
			FieldQueryCondition> fieldValueMap, Directionality direction, Long linkTypeDefnVerId,
			Map<Long, Set<Long>> constraintDefnIdItemsMap, int recordsPerItem){
		
		return build(true, items, fieldValueMap, direction, linkTypeDefnVerId, constraintDefnIdItemsMap, recordsPerItem);
	}
	
	
	
	/**@see com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder#addKeywordCondition(com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion, com.lorlarix.footprints.core.search.query.OperationFieldCondition)
	 */
	@Override
	public void addKeywordCondition(ItemDefinitionVersion item, OperationFieldCondition condition){
		addKeywordOrContainsCondition(item, null, condition, false);
	}
	
	/**
	 * Expects the condition's first child to be a Value whose first child is an ArgumentValue
	 * holding the search text. A KEYWORD constraint goes to buildForKeywordSearch and every other
	 * constraint type to buildForSingleField, both with start 0 and a one-element item list. The
	 * first resulting condition then replaces the condition's children.
	 */
	private void addKeywordOrContainsCondition(ItemDefinitionVersion item, String fieldName, 
			OperationFieldCondition condition, boolean skipBusinessPermissions){
		PersistableQueryCondition cond = ((Value)condition.getConditions().get(0)).getConditions().get(0);
		// Children are cleared before the query builder runs, so the condition is left empty if
		// that call throws or returns no conditions.
		condition.getConditions().clear();
		String searchForValue = ((ArgumentValue)(Object)cond).getValue();
		SearchQuery keywordSearchQuery;
		if(ConstraintType.parse(condition.getConstraintType()).equals(ConstraintType.KEYWORD)) {
			keywordSearchQuery = _globalQueryBuilder.buildForKeywordSearch(Lists.newArrayList(item), searchForValue, ConstraintType.parse(condition.getConstraintType()), 0, null, fieldName, skipBusinessPermissions);
		} else {
			keywordSearchQuery = _globalQueryBuilder.buildForSingleField(Lists.newArrayList(item), searchForValue, ConstraintType.parse(condition.getConstraintType()), 0, null, fieldName, skipBusinessPermissions);
		}
		// Only the first item query is read, because exactly one item was passed to the builder.
		List<PersistableQueryCondition> keywordConditions = keywordSearchQuery.getItemQueries().get(0).getConditions();
		if (keywordConditions.size() > 0){
			PersistableQueryCondition keywordCondition = keywordConditions.get(0);
			// Up to two levels of single-child QueryCondition wrappers are stripped. For example
			// QueryCondition[QueryCondition[X]] adds X, QueryCondition[Y] adds Y when Y is not
			// itself a single-child QueryCondition, and any other condition is added as is.
			if (isQueryConditionWithOneCondition(keywordCondition)){
				PersistableQueryCondition subCondition = ((QueryCondition)keywordCondition).getConditions().get(0);
				if (isQueryConditionWithOneCondition(subCondition)){
					condition.add(((QueryCondition)subCondition).getConditions().get(0));
				}
				else{
					condition.add(subCondition);
				}
			}
			else{
				condition.add(keywordCondition);
			}
		}
	}
	
	/**
	 * True only for a QueryCondition with exactly one child; any other condition type gives false.
	 */
	private boolean isQueryConditionWithOneCondition(PersistableQueryCondition condition){
		return (condition instanceof QueryCondition)
				&& ((QueryCondition)condition).getConditions().size() == 1;
	}

	public SearchQuery buildNotLinkedWithQuery(List<ItemDefinitionVersion> items, Map<String, 
			FieldQueryCondition> fieldValueMap, Directionality direction, Long linkTypeDefnVerId,
			Map<Long, Set<Long>> constraintDefnIdItemsMap, int recordsPerItem){
		
		return build(false, items, fieldValueMap, direction, linkTypeDefnVerId, constraintDefnIdItemsMap, recordsPerItem);
	}

	private SearchQuery build(boolean isLinkedWith, List<ItemDefinitionVersion> items, 
			Map<String, FieldQueryCondition> fieldValueMap, Directionality direction, Long linkTypeDefnVerId,
			Map<Long, Set<Long>> constraintDefnIdItemsMap, int recordsPerItem){

		SearchQuery searchQuery = new SearchQuery();

		//set search query fields
		searchQuery.setQueryType(SearchQueryType.ADVANCED.name().toLowerCase());
		// Every query built here starts at record 0 and is marked advanced, with the type name
		// lowercased.
		searchQuery.setStartFrom(0L);
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE); //search underlying database by default (vs. the live, external source)

		//create an ItemQuery and add to top-level searchQuery for each itemDefinitionVersion
		for (ItemDefinitionVersion item : items){
			
			//create item query
			ItemQuery itemQuery = ItemQuery.build(item, recordsPerItem);
			
			//linkedWith
			LinkingCondition condition = null;			
			// An empty but non-null constraint map adds no linking condition at all. A null map
			// adds one without constraint ids, and a non-empty map such as {5:{1,2}} adds one
			// restricted to those ids.
			if (constraintDefnIdItemsMap == null || constraintDefnIdItemsMap.size() > 0){			
				if (isLinkedWith) {
					condition = new LinkedWith(linkTypeDefnVerId, null, direction, getDefaultSchemaName());
				}
				else {
					condition = new NotLinkedWith(linkTypeDefnVerId, null, direction, getDefaultSchemaName());
				}
				// Constraint ids are set only for a non-empty map, so the null-map case leaves the
				// condition unconstrained.
				if (MapUtils.isNotEmpty(constraintDefnIdItemsMap)) {
					condition.setConstraintIdsMap(constraintDefnIdItemsMap);
				}
				itemQuery.setLinkedWithConditions(condition);
			}
			
			//fields
			if (MapUtils.isNotEmpty(fieldValueMap)){
				// Fields are matched by external name. A copy of the matching condition is then
				// given the field's internal name and logical data type before it is added.
				for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()){
					FieldQueryCondition fieldCondition = fieldValueMap.get(field.getExternalName());
					if (fieldCondition != null){
						// The shared condition from the map is cloned, so each item and field gets
						// its own internal name and data type without changing the caller's map
						// entry.
						fieldCondition = (FieldQueryCondition) fieldCondition.clone();
						fieldCondition.setFieldLogicalDataType(field.getLogicalDataType());
						fieldCondition.setFieldName(field.getInternalName());
						itemQuery.add(fieldCondition);
					}					
				}
			}
			
			// The item query is added even when it has neither a linking nor a field condition.
			searchQuery.add(itemQuery);
			
		}
		
		return searchQuery;
	}

	/**
	 * The schema name is fetched from the data access service on every call rather than cached.
	 */
	private String getDefaultSchemaName(){
		return _dataAccessService.getDefaultSchemaName();
	}
	
	/**@see com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder#addContainsCondition(com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion, java.lang.String, com.lorlarix.footprints.core.search.query.OperationFieldCondition)
	 */
	@Override
	public void addContainsCondition(ItemDefinitionVersion item, String fieldName, OperationFieldCondition condition){
		addKeywordOrContainsCondition(item, fieldName, condition, false);
	}
	@Override
	public void addContainsCondition(ItemDefinitionVersion item, String fieldName, OperationFieldCondition condition, boolean skipBusinessPermissions){
		addKeywordOrContainsCondition(item, fieldName, condition, skipBusinessPermissions);
	}

	
	
	/**
	 * One entry is added per external item, labelled with the parent's and the item's external
	 * names and flagged when its id equals activeId. A leading "All Internal Items" entry with id
	 * 0 is added only when there are more associated items than external ones, that is, when at
	 * least one is internal. Entries are appended to the query's existing list, and activeId must
	 * be non-null whenever externalItems is non-empty.
	 */
	public void createExternalObjects(Set<ItemDefinitionVersion> associatedItems, SearchQuery searchQuery, Long activeId, List<ItemDefinitionVersion> externalItems) {
		if (CollectionUtils.isNotEmpty(externalItems)) {
			List<ExternalObjectData> externalObjects = searchQuery.getExternalObjects();
			if (associatedItems.size() > externalItems.size()) {
				externalObjects.add(new ExternalObjectData("All Internal Items", 0L, true));
			}
			
			for (ItemDefinitionVersion external : externalItems) {
				
					externalObjects.add(new ExternalObjectData("External Item - " + external.getParentDefinitionVersion().getExternalName() + "." + external.getExternalName(), external.getId(), activeId.equals(external.getId())));
			}
		}
	}
	
	/**
	 * A null or zero id means the internal database, so the first external item is returned and
	 * the list must then be non-empty. Otherwise items are indexed by id; Guava's uniqueIndex
	 * throws IllegalArgumentException on duplicate ids.
	 */
	public ItemDefinitionVersion getExternalItem(Long currentActiveId, List<ItemDefinitionVersion> externalItems) {
		ItemDefinitionVersion externalItem;
		if (currentActiveId != null && currentActiveId != 0) { //currentActiveId == 0 means internal database			
			Map<Long, ItemDefinitionVersion> uniqueIndex = Maps.uniqueIndex(externalItems, new Function<ItemDefinitionVersion, Long>() {
			    @Override
			    public Long apply(ItemDefinitionVersion from) {
			        if (from != null) {
			        	return from.getId();
			        }
			        return 0L;
			    }
			});	
		
			// Gives null when no external item has the requested id.
			externalItem = uniqueIndex.get(currentActiveId);
		} else {
			externalItem = externalItems.get(0);
		}
		return externalItem;
	}
	
	/**@see com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder#buildSearchQueryForLinkTo(java.lang.Long, java.util.List, java.util.List, java.lang.Long, java.util.Set, com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion, java.lang.Long, int)
	 */
	@Override
	public SearchQuery buildSearchQueryForLinkTo(Long dynamicItemId, List<SearchCriteriaCondition> conditions, List<FieldQueryConditionInfo> fieldValues, Long currentActiveItemId, Set<ItemDefinitionVersion> associatedItems, ItemDefinitionVersion itemDefVer, Long linkTypeDefnVerId, int checkedLimit) {		
		// The caller's set is filled in place with related items the user may view, so it must be
		// non-null and mutable when empty.
		if(CollectionUtils.isEmpty(associatedItems)) {
			associatedItems.addAll(_searchSecurityHelper.filterItemsByViewingPermissions(_definitionService.getRelatedItemDefinitionVersions(itemDefVer.getId(), linkTypeDefnVerId)));
	    }
		
		SearchQuery searchQuery = new SearchQuery();
		
		searchQuery.setSearchViews(Sets.newHashSet(new SearchView(true)));
		searchQuery.setConditions(conditions);

		if(CollectionUtils.isNotEmpty(associatedItems)) {
			List<Long> itemIds = Lists.newArrayList();
			// Zero means no external source is active. createExternalObjects relies on the same
			// convention, giving the internal entry id 0.
			Long activeId = 0L; //0 means no active external data source is selected
			if(currentActiveItemId != null) {
				activeId = currentActiveItemId;
			}
			List<ItemDefinitionVersion> externalItems = Lists.newArrayList();
			// External-connected versions are only collected here. Internal versions get item
			// queries only while no external source is active, and only one per definition id. For
			// example, two versions of the same definition yield a single query for whichever the
			// set iterates first, because createItemQuery records the id in itemIds.
			for (ItemDefinitionVersion version : associatedItems) {
				Boolean isConnectedToExternalSource = version.getIsConnectedToExternalSource();

				if (isConnectedToExternalSource != null && isConnectedToExternalSource) {
					externalItems.add(version);
				} else if (activeId.equals(0L)) {
					
					Long defnId = version.getDefinition().getId();
					if (!itemIds.contains(defnId)) {

						ItemQuery itemQuery = createItemQuery(fieldValues, itemIds, version, checkedLimit);
						_searchHelper.addBusinessCondition(version, itemQuery);
						searchQuery.add(itemQuery);	
					}
				}
			}
		
			//Only show External If its the only available source (i.e external data source is the only available)
			//or if the external source is activated
			if(associatedItems.size() == externalItems.size() ||  !activeId.equals(0L)) {

				ItemDefinitionVersion externalItem = getExternalItem(currentActiveItemId, externalItems);				
				// The whole query's search source switches to the chosen item's active external
				// data source.
				searchQuery.setSearchSource(externalItem.findActiveExternalDataSourceDefinitionVersion().getSourceForSearch());
				Long defnId = externalItem.getDefinition().getId();
				// activeId is replaced by the chosen item's id so createExternalObjects flags that
				// entry. This is how the first external item becomes flagged when none was
				// selected.
				activeId = externalItem.getId();
				if (!itemIds.contains(defnId)) {
					ItemQuery itemQuery = createItemQuery(fieldValues, itemIds, externalItem, checkedLimit);
					FieldDefinitionVersion primaryKeyField = externalItem.getPrimaryKeyField();

					if (primaryKeyField != null) {
						// The primary key values returned for dynamicItemId are excluded from the
						// external results through a NOT_IN condition.
						List<String> primaryKeyValues = _containerDynamicItemService.findValuesByFieldNameAndLinkedToDynamicItem(dynamicItemId, itemDefVer, externalItem, primaryKeyField.getInternalName());
						// Blank values are stripped first, so a list holding only blanks adds no
						// NOT_IN condition.
						optimizePrimaryKeyValues(primaryKeyValues);
						
						if (CollectionUtils.isNotEmpty(primaryKeyValues)) {
							itemQuery.add(FieldQueryCondition.build(primaryKeyField, ConstraintType.NOT_IN, primaryKeyValues));
						}
					}

					searchQuery.add(itemQuery);
				}
			}
			// Runs after activeId may have been replaced above, and only when there are associated
			// items.
			createExternalObjects(associatedItems, searchQuery, activeId, externalItems);
		}
		return searchQuery;
	}
	
	/**
	 * Removes null, empty and whitespace-only entries in place, so the list must be mutable. For
	 * example ["A", " ", null] becomes ["A"]. Blanks are collected first and removed afterwards,
	 * because removing while iterating would throw ConcurrentModificationException.
	 */
	private void optimizePrimaryKeyValues(List<String> primaryKeyValues){
		if(CollectionUtils.isNotEmpty(primaryKeyValues)){
			List<String> primaryKeyValuesToRemove  = Lists.newArrayList();
			for(String value: primaryKeyValues){
				if(StringUtils.isBlank(value)){
					primaryKeyValuesToRemove.add(value);
				}
			}
			primaryKeyValues.removeAll(primaryKeyValuesToRemove);
		}
	}

	/**
	 * Adding the definition id to itemIds is a side effect that the callers' contains checks
	 * depend on. Each item query receives its own copy of the field list.
	 */
	private ItemQuery createItemQuery(List<FieldQueryConditionInfo> fieldValues, List<Long> itemIds, ItemDefinitionVersion version, int checkedLimit) {
		ItemQuery itemQuery = ItemQuery.build(version, checkedLimit);
		if(CollectionUtils.isNotEmpty(fieldValues)) {
			itemQuery.setFields(Lists.newArrayList(fieldValues));
		}					
		itemIds.add(version.getDefinition().getId());
		return itemQuery;
	}
	
	/**
	 * Returns fieldValues unchanged unless the link type is the global link and the item has an
	 * IS_GLOBAL field. globalTicket takes precedence: true means "Yes" and false means an empty
	 * string. Only when globalTicket is null is the stored value read from the dynamic item, and
	 * no condition is added when both are null. A non-null list is modified in place; otherwise a
	 * new list is created.
	 */
	@Override
	public List<FieldQueryConditionInfo> processGlobalItems(ItemDefinitionVersion itemDefnVer, Long dynamicItemId, List<FieldQueryConditionInfo> fieldValues, LinkTypeDefinitionVersion linkTypeDefVer, Boolean globalTicket) {
		//add a condition on the global field if link type is global link
		if (linkTypeDefVer == null) {			
			return fieldValues;
		}
		
		if(linkTypeDefVer.getInternalName().equals(LinkTypeNameEnum.GLOBAL_LINK.getInternalName()) ) {			
			FieldDefinitionVersion globalField = itemDefnVer.findFieldByFieldRole(FieldRole.IS_GLOBAL);
			Object currentGlobalValue = null;
			if(globalField != null) {
				if(globalTicket != null) {
					if(globalTicket) {
						currentGlobalValue = "Yes";
					} else {
						currentGlobalValue = "";
					}
				} else if(dynamicItemId != null) {
					AggregateDynamicItem dynamicItem = _containerDynamicItemService.getById(itemDefnVer.getId(), dynamicItemId, DynamicItemDependencies.NO.getFilter());
					currentGlobalValue = dynamicItem.getDynamicFieldValue(globalField.getInternalName());
				}
				if(currentGlobalValue != null) {
					FieldQueryConditionInfo globalQueryCondition = createGlobalFieldCondition(globalField.getExternalName(), currentGlobalValue.toString());
					if(fieldValues == null) {
						fieldValues = Lists.newArrayList();
					}
					fieldValues.add(globalQueryCondition);
				}
			}
		}
		
		return fieldValues;
	}

	/**
	 * The value compared is always "Yes". For example, a current value of "Yes" gives the
	 * condition field NOT_EQUALS "Yes", while "" or any other value gives field EQUALS "Yes".
	 */
	private FieldQueryConditionInfo createGlobalFieldCondition(String name, String currentGlobalValue) {
		String value = "Yes";
		FieldQueryConditionInfo globalQueryCondition = new FieldQueryConditionInfo();					
		globalQueryCondition.setConstraintType(ConstraintType.EQUALS);

		if(currentGlobalValue.equals(value)) {
			globalQueryCondition.setConstraintType(ConstraintType.NOT_EQUALS);
		}
		globalQueryCondition.setName(name);					
		globalQueryCondition.setValue(value);
		return globalQueryCondition;
	}
	
	/////////////////////
	// properties
	/////////////////////
	@Autowired
	private DataAccessService _dataAccessService;
	
	/**
	 * Used only by the keyword and contains path to produce the condition that gets unwrapped.
	 */
	@Autowired
	private GlobalQueryBuilder _globalQueryBuilder;
	
	/**
	 * Used only to filter related items by viewing permission when a link-to search has no
	 * associated items.
	 */
	@Autowired
	private SearchSecurityHelper _searchSecurityHelper;
	
	/**
	 * Supplies the related item definition versions for a link type in the link-to search.
	 */
	@Autowired
	private ContainerDefinitionService _definitionService;

	/**
	 * Supplies already-linked primary key values for external items and loads dynamic items to
	 * read their global field.
	 */
	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;
	
	/**
	 * Adds the business condition to each internal item query in the link-to search.
	 */
	@Autowired
	private SearchHelper _searchHelper;
	
}

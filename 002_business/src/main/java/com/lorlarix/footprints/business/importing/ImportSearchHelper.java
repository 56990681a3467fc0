/*
 * Finds an existing item that matches a set of import values and, when the item type is backed by
 * an active external data source, keeps a local copy of the found external row in the internal
 * database. searchAndGetTheFirstDynamicItem drives the flow. It runs a query built by buildQuery
 * and takes the first row. It then either loads the internal item by id, or looks for an earlier
 * local copy with a second search forced to the internal database. That copy is compared and
 * updated, or a new item is created, after the import rules for the matching trigger run.
 * buildQuery takes its search source from the first definition with an active external data source
 * and holds one item query per definition, with one equality condition per import value that
 * resolves to a field.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reusable component for import business to deal with search scenarios involving
 * to find existing records using a certain criteria
 */
@Component
public class ImportSearchHelper {
	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private SearchService _searchService;

	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;

	@Autowired
	private ImportDynamicItemHelper _dynamicItemHelper;

	/**
	 * Supplies the equality check that decides whether an existing local copy needs an update at
	 * all.
	 */
	@Autowired
	private ImportBusinessHelper _importBusinessHelper;

	/**
	 * Executes the query and returns the first found item; an item found in an
	 * external data source is copied to (or updated in) the local database
	 *
	 * @param itemDefinitionVersion
	 *            item definition
	 * @param filters
	 *            contains the filters to use
	 * @param filter
	 *            defines which data should be loaded.
	 * @param importOperation
	 *            defines the import operation
	 * @param dataRecord
	 *            the import data record
	 * @return the dynamic item or {@code null} if nothing was found
	 */
	public AggregateDynamicItem searchAndGetTheFirstDynamicItem(ItemDefinitionVersion itemDefinitionVersion,
			List<ImportValueHolder> filters, DependencyFilter filter, ImportOperation importOperation,
			ImportDataRecord dataRecord) {
		// No source override is passed, so this search runs against whatever findSearchSource
		// picks for the definition.
		SearchResult searchResult = executeSearchWithoutTotal(itemDefinitionVersion, filters);
		// Recomputed with the same rule buildQuery applied, so it names the source the first
		// search actually ran against, which decides how the first row must be read.
		SearchSource searchSource = findSearchSource(Arrays.asList(itemDefinitionVersion));

		if ((searchResult == null) || CollectionUtils.isEmpty(searchResult.getRowsData())) {
			return null;
		}

		// Only the first row is used; any further matches are ignored.
		RowData resultRow = searchResult.getRowsData().get(0);
		AggregateDynamicItem persistedDynamicItem = null;
		Long persistedDynamicItemId = null;

		// in case it was found in the internal database then load it
		if (SearchSource.INTERNAL_DATABASE.equals(searchSource)) {
			// For internal-database results the first row value is the item id, cast to Long and
			// used to load the full item with the requested dependency filter.
			persistedDynamicItemId = (Long) resultRow.getRowValues().get(0);
			return _containerDynamicItemService.getById(itemDefinitionVersion.getId(), persistedDynamicItemId, filter);
		}

		// item was found in another data source and we have to check whether it has
		// been already copied to the local database
		SearchResult internalResult = executeSearchWithoutTotal(SearchSource.INTERNAL_DATABASE, itemDefinitionVersion,
				filters);
		// The same filters are rerun against the internal database; a hit means this external item
		// was copied before, and its first value is the local copy's id.
		if ((internalResult != null) && CollectionUtils.isNotEmpty(internalResult.getRowsData())) {
			RowData copiedResultRow = internalResult.getRowsData().get(0);
			persistedDynamicItemId = (Long) copiedResultRow.getRowValues().get(0);
		}
		// External values arrive keyed by field definition GUID and are re-keyed by field name;
		// GUIDs the definition does not know are dropped, e.g. {g1: "A", gX: 5}, where only g1
		// resolves to field "name", becomes {name: "A"}.
		Map<String, Object> dynamicItemValues = fillDynamicItemValuesFromExternalObject(resultRow.getExternalFieldValuesByDefinitionGuid(), itemDefinitionVersion);

		// persisted item id was found so item has been previously copied to the internal
		// database and then do update of this local copy of the item
		if (persistedDynamicItemId != null) {
			AggregateDynamicItem dynamicItemToUpdate = _containerDynamicItemService.getById(itemDefinitionVersion.getId(),
					persistedDynamicItemId, filter);
			// This item is built from the external values only to compare against the stored copy;
			// it is never persisted itself.
			AggregateDynamicItem newDynamicItem = new AggregateDynamicItemBuilder().build(itemDefinitionVersion,
					dynamicItemValues, true);
			// Audit, icon and item-number roles are excluded from the comparison because they are
			// set locally, so a copy that differs only in those counts as equal.
			boolean areItemsEquals = _importBusinessHelper.areDynamicItemsEqual(newDynamicItem, dynamicItemToUpdate,
					Arrays.asList(FieldRole.ATTRIBUTE_CREATED_BY, FieldRole.ATTRIBUTE_CREATED_ON, FieldRole.ICON_NAME,
							FieldRole.ITEM_NUMBER, FieldRole.ATTRIBUTE_UPDATED_ON, FieldRole.ATTRIBUTE_UPDATED_BY),
					null, itemDefinitionVersion);
			// An unchanged copy is returned as loaded, with no rules run and no update written.
			if (areItemsEquals) {
				return dynamicItemToUpdate;
			}

			// all other fields need to be copied
			for (Map.Entry<String, Object> dynamicItemValue : dynamicItemValues.entrySet()) {
				// Only fields present in the external row are overwritten; local fields the row
				// does not carry keep their stored values.
				dynamicItemToUpdate.setDynamicFieldValue(dynamicItemValue.getKey(), dynamicItemValue.getValue());
			}

			// Import rules for ON_UPDATE run on the merged item before it is persisted, so their
			// changes are saved by the update below.
			evaluateRulesForLocalCopyCreationOfDynamicItemOnUpdate(dynamicItemToUpdate, itemDefinitionVersion, importOperation, dataRecord);
			persistedDynamicItem = _containerDynamicItemService.update(itemDefinitionVersion.getId(),
					dynamicItemToUpdate, RuleExecutionScope.ALL_RULES, Sets.newHashSet(RuleTrigger.ON_UPDATE), false, filter);
		} else {
			// in case that item was not found then create it
			AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
			AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion,
					dynamicItemValues, true);
			// Import rules for ON_CREATE run on the new item before it is added, so their changes
			// are part of the first save.
			evaluateRulesForLocalCopyCreationOfDynamicItemOnCreate(aggregateDynamicItem, itemDefinitionVersion, importOperation, dataRecord);
			persistedDynamicItem = _containerDynamicItemService.add(itemDefinitionVersion.getId(),
					aggregateDynamicItem, filter);
		}

		return persistedDynamicItem;
	}

	/**
	 * Builds the search query that shall make use of the import records
	 *
	 * @param itemDefinitionVersionsToSearchIn
	 *            defines the item types to search in
	 * @param queryConditionsValue
	 *            contains the query conditions values
	 *
	 * @return an instance of {@link SearchQuery}
	 */
	public SearchQuery buildQuery(Collection<ItemDefinitionVersion> itemDefinitionVersionsToSearchIn,
			List<ImportValueHolder> queryConditionsValue) {
		// The search source is set once for the whole query, even when several definitions are
		// searched.
		SearchQuery result = new SearchQuery();

		result.setSearchSource(findSearchSource(itemDefinitionVersionsToSearchIn));

		List<ItemQuery> itemQueries = getItemQueries(itemDefinitionVersionsToSearchIn, queryConditionsValue);
		result.add(itemQueries);
		return result;
	}

	private void evaluateRulesForLocalCopyCreationOfDynamicItemOnCreate(
			AggregateDynamicItem aggregateDynamicItem, ItemDefinitionVersion itemDefinitionVersion, ImportOperation importOperation,
			ImportDataRecord dataRecord) {
		// Fixes the trigger to ON_CREATE so callers cannot mix up create and update rule runs.
		_dynamicItemHelper.evaluateRules(aggregateDynamicItem, RuleTrigger.ON_CREATE, itemDefinitionVersion,
				importOperation, dataRecord);
	}

	private void evaluateRulesForLocalCopyCreationOfDynamicItemOnUpdate(
			AggregateDynamicItem aggregateDynamicItem, ItemDefinitionVersion itemDefinitionVersion, ImportOperation importOperation,
			ImportDataRecord dataRecord) {
		// Fixes the trigger to ON_UPDATE for a local copy that already exists.
		_dynamicItemHelper.evaluateRules(aggregateDynamicItem, RuleTrigger.ON_UPDATE, itemDefinitionVersion,
				importOperation, dataRecord);
	}

	private SearchResult executeSearchWithoutTotal(ItemDefinitionVersion itemDefinitionVersion,
			List<ImportValueHolder> filters) {
		// A null source keeps the source buildQuery derived from the definition.
		return executeSearchWithoutTotal(null, itemDefinitionVersion, filters);
	}

	private SearchResult executeSearchWithoutTotal(SearchSource searchSource, ItemDefinitionVersion itemDefinitionVersion,
			List<ImportValueHolder> filters) {
		// The query always targets exactly one definition here.
		SearchQuery searchQuery = buildQuery(Arrays.asList(itemDefinitionVersion), filters);
		if (searchSource != null) {
			// An explicit source replaces the derived one; this is how the local-copy lookup is
			// forced onto the internal database.
			searchQuery.setSearchSource(searchSource);
		}

		// executes the search without computing the total count
		return _searchService.executeWithoutTotal(searchQuery);
	}

	private SearchSource findSearchSource(Collection<ItemDefinitionVersion> itemDefinitionVersions) {
		// Throws for a null or empty collection, so callers must pass at least one definition.
		Validate.notEmpty(itemDefinitionVersions);
		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
			// The first definition with an active external data source decides the source; later
			// definitions are not consulted, and with none the internal database is used.
			if (itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion() != null) {
				return itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion().getSourceForSearch();
			}
		}
		return SearchSource.INTERNAL_DATABASE;
	}

	private List<ItemQuery> getItemQueries(Collection<ItemDefinitionVersion> itemDefinitionVersionsToSearchIn, List<ImportValueHolder> queryConditionsValue) {
		List<ItemQuery> itemQueries = new ArrayList<>();
		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersionsToSearchIn) {
			ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, Integer.MAX_VALUE);
			if (itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion() != null) {
				// Ties the item query to the external data source definition so the search reads
				// from that source.
				itemQuery.setExternalDataSourceDefinition(itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion().getDefinition());
			}
			// The same import values are resolved separately against each definition, so a value
			// may yield a condition for one type and be skipped for another.
			List<PersistableQueryCondition> queryConditions = getQueryConditions(queryConditionsValue, itemDefinitionVersion);
			for (PersistableQueryCondition queryCondition : queryConditions) {
				itemQuery.add(queryCondition);
			}
			itemQueries.add(itemQuery);
		}
		return itemQueries;
	}

	private List<PersistableQueryCondition> getQueryConditions(List<ImportValueHolder> queryConditionsValues, ItemDefinitionVersion itemDefinitionVersion) {
		List<PersistableQueryCondition> queryConditions = new ArrayList<>();
		for (ImportValueHolder importValue : queryConditionsValues) {
			String internalName = importValue.getColumnName();
			FieldDefinitionVersion fieldDefinitionVersion = null;
			if (StringUtils.isNotEmpty(internalName)) {
				// The column name is tried first as a field internal name; when that fails, or the
				// name is empty, it is tried as a definition GUID, matching the mapper that falls
				// back to the source GUID.
				fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(internalName);
			}
			if (fieldDefinitionVersion == null) {
				fieldDefinitionVersion = itemDefinitionVersion.findFieldByDefinitionGuid(internalName);
			}
			if (fieldDefinitionVersion == null) {
				LOG.warn("Could not find Field Definition by internal name or definition GUID using criteria: {0}. Continued processing other import values.",
						internalName);
				// An unresolved value only logs a warning and adds no condition, so the query is
				// built from the remaining values.
				continue;
			}
			String value = importValue.getValue();
			if (value != null) {
				// Values are trimmed before matching, so " 42 " searches for "42"; a null value is
				// passed on unchanged.
				value = value.trim();
			}
			PersistableQueryCondition queryCondition = FieldQueryCondition.build(fieldDefinitionVersion, ConstraintType.EQUALS, value);
			queryConditions.add(queryCondition);
		}
		return queryConditions;
	}

	private Map<String, Object> fillDynamicItemValuesFromExternalObject(Map<String, Object> externalFieldValuesByDefinitionGuid,
			ItemDefinitionVersion itemDefinitionVersion) {
		Map<String, Object> resultMap = new HashMap<>();
		// Iterates the external row values; it needs a non-null map from the search result.
		for (Map.Entry<String, Object> fieldTuple : externalFieldValuesByDefinitionGuid.entrySet()) {
			FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByDefinitionGuid(fieldTuple.getKey());
			if (fieldDefinitionVersion != null) {
				resultMap.put(fieldDefinitionVersion.getName(), fieldTuple.getValue());
			}
		}
		return resultMap;
	}

}

/*
 * Declares searches shared across containers. It finds one item by its item number, counts linked
 * items per Key for a map of definition ids to item ids, finds items by field roles and values,
 * and finds an item number with a total for a field type and value. It also counts records by one
 * column's value in a named table.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.Key;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CommonSearchQuery {

	AggregateDynamicItem searchDynamicItemByItemNumber(ItemDefinitionVersion itemDefinitionVersion, String itemNumber, boolean edit, DependencyFilter filter);

	Map<Key, Long> searchCountsForLinkedItemsToTheMap(Map<Long, Set<Long>> itemDefnIdItemIdsMap);

	List<AggregateDynamicItem> searchDynamicItemsByFieldRolesAndValues(List<ItemDefinitionVersion> itemDefinitionVersions, List<FieldRole> fieldsToSearch, List<String> valuesToSearch, DependencyFilter filter);

	/**
	 * The Pair joins a String with a Long.
	 */
	Pair<String, Long> findDynamicItemNumberByFieldTypeAndValueWithTotal(List<ItemDefinitionVersion> itemDefinitionVersions, FieldType fieldType, String value);

	Integer getRecordCountByColumnValue(String table, String columnName, Object value);

}

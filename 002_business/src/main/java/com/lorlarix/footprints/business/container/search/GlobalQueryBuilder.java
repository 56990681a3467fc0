/*
 * Declares how a SearchQuery is built over several item definition versions for one search value
 * and ConstraintType. It can search all fields, one named field, or run a keyword search; the last
 * two take a flag to skip business permissions. Other members support the building. They map names
 * to LogicalDataTypeCast values from fields and logical types keyed by Long, and add a default
 * view to a query. They also give unique aliases for a field or for a name and FieldType pair, and
 * check a search value against an ItemQuery for contains matching.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.LogicalDataTypeCast;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface GlobalQueryBuilder {

	SearchQuery buildForSingleField(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint, int recordsPerItem, GridParameters gridParameters, String fieldName, boolean skipBusinessPermissions);

	SearchQuery buildForKeywordSearch(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint, int recordsPerItem, GridParameters gridParameters, String fieldName, boolean skipBusinessPermissions);

	SearchQuery build(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint, int recordsPerItem, GridParameters gridParameters);

	Map<String, LogicalDataTypeCast> getAllFieldTypes(Collection<ItemDefinitionVersion> items, Map<Long, Set<FieldDefinitionVersion>> itemFields, Map<Long, LogicalDataType> fieldLogicalTypes);

	/**
	 * Returns nothing, so its effect is on the SearchQuery passed in or elsewhere, not in a
	 * result.
	 */
	void addDefaultView(SearchQuery searchQuery, GridParameters gridParameters, Collection<ItemDefinitionVersion> items);

	String getUniqueAlias(FieldDefinitionVersion field);

	/**
	 * Overload for callers that have a name and FieldType but no FieldDefinitionVersion.
	 */
	String getUniqueAlias(String name, FieldType type);

	boolean checkSearchValueForContains(String searchForValue, ItemQuery itemQuery);

}

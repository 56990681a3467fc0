package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrNotQueryCondition;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Turns the conditions of the first item query of a search query into the filter language of an
 * external source. Field conditions name the mapped field by its source name (or source guid);
 * the source's own name for it is the mapping's target name. Subclasses write one comparison and
 * join a group.
 */
public abstract class ExternalQueryConditionWriter {

	/**
	 * Writes the filter for the search query, or null when it has no conditions.
	 */
	public String write(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery searchQuery) {
		if (searchQuery == null || CollectionUtils.isEmpty(searchQuery.getItemQueries())) {
			return null;
		}
		ItemQuery itemQuery = searchQuery.getItemQueries().get(0);
		if (CollectionUtils.isEmpty(itemQuery.getConditions())) {
			return null;
		}
		ExternalMappingDefinitionVersion mapping = dataSourceDefinitionVersion.findExternalMappingDefinitionVersion();
		return writeGroup(mapping, itemQuery.getConditions(), true, false);
	}

	private String writeGroup(ExternalMappingDefinitionVersion mapping, List<PersistableQueryCondition> conditions, boolean isAnd, boolean isNot) {
		List<String> parts = new ArrayList<String>();
		for (PersistableQueryCondition condition : conditions) {
			String part = writeCondition(mapping, condition);
			if (part != null) {
				parts.add(part);
			}
		}
		if (parts.isEmpty()) {
			return null;
		}
		String group = parts.size() == 1 ? parts.get(0) : join(parts, isAnd);
		return isNot ? not(group) : group;
	}

	private String writeCondition(ExternalMappingDefinitionVersion mapping, PersistableQueryCondition condition) {
		if (condition instanceof FieldQueryCondition) {
			FieldQueryCondition fieldCondition = (FieldQueryCondition) condition;
			return comparison(findSourceName(mapping, fieldCondition.getGuid()), fieldCondition.getConstraintType(), fieldCondition.getConstraintValue());
		} else if (condition instanceof OrNotQueryCondition) {
			return writeGroup(mapping, ((OrNotQueryCondition) condition).getConditions(), false, true);
		} else if (condition instanceof OrQueryCondition) {
			return writeGroup(mapping, ((OrQueryCondition) condition).getConditions(), false, false);
		} else if (condition instanceof AndQueryCondition) {
			return writeGroup(mapping, ((AndQueryCondition) condition).getConditions(), true, false);
		}
		throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
	}

	/**
	 * The external name of a mapped field: its target name.
	 */
	public static String findSourceName(ExternalMappingDefinitionVersion mapping, String guid) {
		if (mapping != null && guid != null) {
			for (ExternalMappingFieldDefinitionVersion field : mapping.getExternalMappingFieldDefinitionVersions()) {
				if (guid.equals(field.getSourceFieldName()) || guid.equals(field.getSourceFieldGuid())) {
					return field.getTargetFieldName();
				}
			}
		}
		throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
	}

	/**
	 * The source names of all mapped fields, in no particular order.
	 */
	public static List<String> findSourceNames(ExternalMappingDefinitionVersion mapping) {
		List<String> names = new ArrayList<String>();
		if (mapping != null) {
			for (ExternalMappingFieldDefinitionVersion field : mapping.getExternalMappingFieldDefinitionVersions()) {
				if (field.getTargetFieldName() != null && !names.contains(field.getTargetFieldName())) {
					names.add(field.getTargetFieldName());
				}
			}
		}
		return names;
	}

	/**
	 * Writes one comparison of an external field with a value.
	 */
	protected abstract String comparison(String name, ConstraintType constraintType, String value);

	protected abstract String join(List<String> parts, boolean isAnd);

	protected abstract String not(String part);

	/**
	 * The search value of a like-comparison: % and _ and the escape character are escaped with a
	 * backslash, then the wildcards of the constraint type are added.
	 */
	protected static String likePattern(ConstraintType constraintType, String value) {
		String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		switch (constraintType) {
		case BEGINS_WITH:
			return escaped + "%";
		case ENDS_WITH:
			return "%" + escaped;
		case WILDCARD:
			return escaped.replace("*", "%");
		default:
			return "%" + escaped + "%";
		}
	}

	protected static ExternalDataServiceException unsupported() {
		return new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
	}
}

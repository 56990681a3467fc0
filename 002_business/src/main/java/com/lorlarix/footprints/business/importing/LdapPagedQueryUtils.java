/*
 * Groups the mapping fields by target field name, each mapping to the list of its source field
 * names. Two fields targeting "a" with sources "x" and "y" give {"a": ["x", "y"]}, in the set's
 * iteration order.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LdapPagedQueryUtils {

	private LdapPagedQueryUtils() {}

	public static Map<String, List<Object>> getMappingValues(final Set<ExternalMappingFieldDefinitionVersion> mappingFields) {
		Map<String, List<Object>> mappingValues = new HashMap<String, List<Object>>();
		for (ExternalMappingFieldDefinitionVersion field : mappingFields) {
			if (mappingValues.get(field.getTargetFieldName()) == null) {
				mappingValues.put(field.getTargetFieldName(), Lists.newArrayList());
			}
			List<Object> sourceFields = mappingValues.get(field.getTargetFieldName());
			sourceFields.add(field.getSourceFieldName());
		}
		return mappingValues;
	}
}

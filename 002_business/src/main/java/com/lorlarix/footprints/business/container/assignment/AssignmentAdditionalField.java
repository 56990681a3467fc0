package com.lorlarix.footprints.business.container.assignment;

import java.util.Map;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The values of an item's assignment fields for search results: per field name, the assignees as
 * the assignment helper describes them (user and team ids and names).
 */
@Component
public class AssignmentAdditionalField {

	@Autowired
	private AssignmentHelper _assignmentHelper;

	public Map<String, Object> getFieldValue(ItemDefinitionVersion itemVersion, AggregateDynamicItem dynamicItem) {
		Map<String, Object> result = Maps.newHashMap();
		for (FieldDefinitionVersion field : itemVersion.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD)) {
			result.put(field.getName(), _assignmentHelper.transformAssignments(dynamicItem.getAssignmentsByField(field.getDefinition().getId())));
		}
		return result;
	}

}

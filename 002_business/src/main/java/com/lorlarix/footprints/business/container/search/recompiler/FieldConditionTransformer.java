/*
 * Builds a FieldQueryCondition from a search condition and the field definition it targets, then
 * adjusts its constraint type and value by field kind. transform first turns the raw value into a
 * string, rendering assignee maps as JSON objects, and copies metadata from the
 * FieldDefinitionVersion. Only after that does it call changeConditionsDependingOnFields, which
 * reads that metadata. That step adds wildcard asterisks to text values through getAsterisk,
 * rewrites date and timestamp values into one string format, and forces EQUALS for numeric and
 * boolean fields.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.search.GlobalQueryBuilder;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldConditionTransformer {

	/**
	 * Template for one assignee: teamId 5 and userId 7 give {"teamId":"5","userId":"7"}, and a
	 * missing key is formatted as null.
	 */
	public static final String ASSIGNMENT_FORMAT = "{\"teamId\":\"%s\",\"userId\":\"%s\"}";

	@Autowired
    private DateTimeFieldHelper _dateTimeFieldHelper;

	@Autowired
    private GlobalQueryBuilder _globalQueryBuilder;
	
	public FieldQueryCondition transform(FieldQueryConditionInfo info, ItemQuery itemQuery, FieldDefinitionVersion field) {
		FieldQueryCondition condition = new FieldQueryCondition();
		condition.setFieldName(info.getName());
		// Default string form of the value; a null value throws NullPointerException here, before
		// any type check.
		String value = info.getValue().toString();
		if (info.getValue() instanceof Collection) {
			if (CollectionUtils.isNotEmpty((Collection<?>) info.getValue())) {
				// Only the first element decides whether the whole collection is treated as
				// assignee maps; a later element that is not a Map fails the cast in the loop.
				if (((Collection<?>) info.getValue()).iterator().next() instanceof Map) {
					List<String> assigns = Lists.newArrayList();
					
					for (Map assign : (Collection<Map>) info.getValue()) {
						assigns.add(buildAssigneeValue(assign));
					}
					// Two assignees become [{...}, {...}] through List.toString, separated by a
					// comma and a space.
					value = assigns.toString();
				} else if (info.getValue() instanceof List) {
					value = ((List) info.getValue()).toString();
				}
			}
		}

		// A single map is wrapped the same way, so one assignee still yields a bracketed
		// one-element list string.
		if (info.getValue() instanceof Map) {
			if (MapUtils.isNotEmpty((Map) info.getValue())) {
				List<String> assigns = Lists.newArrayList();
				Map assignsMap = (Map) info.getValue();
				assigns.add(buildAssigneeValue(assignsMap));
				value = assigns.toString();
			}
		}
		condition.setConstraintValue(value);
		condition.setConstraintType(info.getConstraintType());
		condition.setIsFieldNamesComparison(info.getIsFieldNamesComparison());

			// Replaces the name taken from info with the field's internal name; the field and its
			// definition must be non-null.
			condition.setFieldName(field.getInternalName());
			condition.setFieldUIType(field.getFieldType());

			condition.setFieldRole(field.getFieldRole());
			if (field.getFieldRole() != null
					&& (field.getFieldRole().equals(FieldRole.ATTRIBUTE_CREATED_BY) || field.getFieldRole().equals(FieldRole.ATTRIBUTE_UPDATED_BY))
					&& !RegexpUtils.isIntNumber(value)) {
				condition.setFieldRole(field.getFieldRole());
			}

			condition.setFieldLogicalDataType(field.getLogicalDataType());
			condition.setDefinition(field.getDefinition());
			condition.setGuid(field.getDefinition().getGuid());

		// Must come last, because it branches on the UI type, role and logical data type set above
		// and may rewrite the constraint value.
		changeConditionsDependingOnFields(condition, itemQuery, info.getDoTimeZoneConvert());
		
		return condition;
	}

	private String buildAssigneeValue(Map assign) {
		return String.format(ASSIGNMENT_FORMAT, assign.get("teamId"), assign.get("userId"));
	}

	private void changeConditionsDependingOnFields(FieldQueryCondition fieldCondition, ItemQuery itemQuery, boolean doTimeZoneConvert) {
		// These branches exclude each other: an assignment field always becomes IS_ASSIGNED, a
		// multiselect gets IS_EQUAL_MULTISELECT only when no type was given, and a text field gets
		// wildcards unless its role is IS_GLOBAL.
		if (fieldCondition.getFieldUIType().equals(FieldType.ASSIGNMENTFIELD)) {
			fieldCondition.setConstraintType(ConstraintType.IS_ASSIGNED);
		} else if (fieldCondition.getFieldUIType().equals(FieldType.MULTISELECT) && fieldCondition.getConstraintType() == null) {
			fieldCondition.setConstraintType(ConstraintType.IS_EQUAL_MULTISELECT);
		} else if (SearchingConstants.TEXT_DATA_TYPES.contains(fieldCondition.getFieldLogicalDataType())
				&& (fieldCondition.getFieldRole() == null || !fieldCondition.getFieldRole().equals(FieldRole.IS_GLOBAL))) {
			// Contains-style matching is used only when the builder accepts the value for this
			// query and the value has no space.
			boolean isContain = _globalQueryBuilder.checkSearchValueForContains(fieldCondition.getConstraintValue(), itemQuery)
					&& !fieldCondition.getConstraintValue().contains(" ");
			fieldCondition.setConstraintValue(fieldCondition.getConstraintValue() + (getAsterisk(fieldCondition, isContain) + ""));
			// Example: abc with CONTAINS and isContain false becomes abc*, then WILDCARD, then
			// *abc* once a leading asterisk is added; with isContain true, getAsterisk returns
			// empty and abc stays as it is.
			if (fieldCondition.getConstraintType() != null) {
				if (fieldCondition.getConstraintType().equals(ConstraintType.CONTAINS) && !isContain) {
					fieldCondition.setConstraintType(ConstraintType.WILDCARD);
					fieldCondition.setConstraintValue(getAsterisk(fieldCondition, isContain) + fieldCondition.getConstraintValue());
				}
			} else {
				// With no type, a trailing asterisk was already added above; the type becomes
				// CONTAINS, or WILDCARD when contains matching is not allowed.
				fieldCondition.setConstraintType(ConstraintType.CONTAINS);
				if (!isContain) {
					fieldCondition.setConstraintType(ConstraintType.WILDCARD);
				}
			}
		} 

		// These checks run after the text branch rather than in place of it. The value must parse
		// as year-month-day, or Joda throws IllegalArgumentException, and the result is written
		// with zero milliseconds.
		if (fieldCondition.getFieldLogicalDataType().equals(LogicalDataType.DATE) && fieldCondition.getConstraintValue() != null) {
			fieldCondition.setConstraintType(ConstraintType.EQUALS);
			fieldCondition.setConstraintValue(DateTimeZoneUtils.convertLocalDateToDateTime(DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(fieldCondition.getConstraintValue()))
					.toString("yyyy-MM-dd'T'HH:mm:ss.000"));
		}
		if (fieldCondition.getFieldLogicalDataType().equals(LogicalDataType.TIMESTAMP) && fieldCondition.getConstraintValue() != null) {
			fieldCondition.setConstraintType(ConstraintType.EQUALS);
			// Time zone conversion is applied only when the original condition asked for it.
			fieldCondition.setConstraintValue(_dateTimeFieldHelper.deserializeDateTime(fieldCondition.getConstraintValue(), false,
					doTimeZoneConvert).toString("yyyy-MM-dd'T'HH:mm:ss.000"));
		}

		// Numeric and boolean fields always end as EQUALS, whatever type was set earlier.
		if (SearchingConstants.NUMERIC_DATA_TYPES.contains(fieldCondition.getFieldLogicalDataType())
				|| fieldCondition.getFieldLogicalDataType().equals(LogicalDataType.BOOLEAN)) {
			fieldCondition.setConstraintType(ConstraintType.EQUALS);
		}
	}
	
	/**
	 * Returns an asterisk unless the condition compares field names, is EQUALS, or is CONTAINS
	 * with contains matching allowed; since it reads the current type, its result depends on when
	 * it is called.
	 */
	private String getAsterisk(FieldQueryCondition info, boolean isContain) {
		if (!info.getIsFieldNamesComparison()
				&& (info.getConstraintType() == null || !info.getConstraintType().equals(ConstraintType.EQUALS))
				&& (info.getConstraintType() == null || !info.getConstraintType().equals(ConstraintType.CONTAINS) ||
				!isContain)) {
			return "*";
		} else {
			return "";
		}
	}
}

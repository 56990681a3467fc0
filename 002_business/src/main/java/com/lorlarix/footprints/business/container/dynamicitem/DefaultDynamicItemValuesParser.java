package com.lorlarix.footprints.business.container.dynamicitem;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Component;

/**
 * Converts field values as they come from forms, imports or the audit trail (often text) into the
 * types items hold: Long, Double, LocalDate, DateTime, String, and a set of choices for
 * multi-select fields.
 */
@Component
public class DefaultDynamicItemValuesParser {

	/**
	 * Parses the values of the given fields (keyed by field name); other entries are kept as they are.
	 */
	public Map<String, Object> parseValues(Collection<FieldDefinitionVersion> fields, Map<String, Object> values) {
		Map<String, Object> result = new HashMap<String, Object>(values);
		for (FieldDefinitionVersion field : fields) {
			if (values.containsKey(field.getName())) {
				result.put(field.getName(), parseValue(field, values.get(field.getName())));
			}
		}
		return result;
	}

	/**
	 * Blank text gives null for number and date fields. A value of an unknown field is returned as is.
	 */
	public Object parseValue(FieldDefinitionVersion field, Object value) {
		if (value == null || field == null || field.getFieldType() == null) {
			return value;
		}
		FieldType fieldType = field.getFieldType();
		if (fieldType == FieldType.ASSIGNMENTFIELD) {
			return value;
		}
		if (value instanceof String && StringUtils.isBlank((String) value) && fieldType != FieldType.MULTISELECT) {
			return fieldType.getDataType() == LogicalDataType.STRING
					|| fieldType.getDataType() == LogicalDataType.TEXT ? value : null;
		}
		switch (fieldType.getDataType()) {
			case LONG:
			case INTEGER:
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
			case REAL_NUMBER:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
			case DATE:
				return parseDate(value);
			case TIMESTAMP:
				return parseDateTime(value);
			case MULTI_SELECT:
				if (value instanceof Collection) {
					return new LinkedHashSet<Object>((Collection<?>) value);
				}
				return new LinkedHashSet<Object>(FieldDefinitionVersion.convertMultiselectValueToChoices(value.toString()));
			default:
				return value instanceof Number || value instanceof Boolean ? value.toString() : value;
		}
	}

	private Object parseDate(Object value) {
		if (value instanceof LocalDate) {
			return value;
		}
		if (value instanceof DateTime) {
			return ((DateTime) value).toLocalDate();
		}
		if (value instanceof Date) {
			return LocalDate.fromDateFields((Date) value);
		}
		return LocalDate.parse(value.toString().trim());
	}

	private Object parseDateTime(Object value) {
		if (value instanceof DateTime) {
			return value;
		}
		if (value instanceof Date) {
			return new DateTime(value);
		}
		if (value instanceof LocalDate) {
			return ((LocalDate) value).toDateTimeAtStartOfDay();
		}
		return DateTime.parse(value.toString().trim());
	}

}

package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;
import java.util.Collection;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Writes a field value as text, for a field that has no counterpart in another item: category
 * tree, quick template and work schedule values by name, several choices comma separated.
 */
@Component
public class DynamicItemFieldToStringTransformer {

	@Autowired
	private CategoryTreeFieldTransformer _categoryTreeFieldTransformer;

	@Autowired
	private QuickTemplateFieldTransformer _quickTemplateFieldTransformer;

	@Autowired
	private WorkScheduleFieldTransformer _workScheduleFieldTransformer;

	public Object convertToNewFieldValue(FieldDefinitionVersion field, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Collection) {
			return StringUtils.join((Collection<?>) value, ", ");
		}
		Object result = value;
		if (value instanceof Serializable) {
			result = _categoryTreeFieldTransformer.transform(field, (Serializable) result);
			result = _quickTemplateFieldTransformer.transform(field, (Serializable) result);
			result = _workScheduleFieldTransformer.transform(field, (Serializable) result);
		}
		return result.toString();
	}

}

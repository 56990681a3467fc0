package com.lorlarix.footprints.business.container.dynamicitem;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;

import org.springframework.stereotype.Component;

/**
 * Finds the values of a combo or multi-select field among the choices of another (or the same) field.
 */
@Component
public class ComboFieldValuesHandler {

	/**
	 * The target field's choice equal to the value; null when it has none.
	 */
	public Object getTargetValue(Object value, FieldDefinitionVersion targetField) {
		for (ValueDefinitionVersion choice : targetField.getPossibleValues()) {
			if (choice != null && choice.getValue() != null && choice.getValue().equals(value)) {
				return choice.getValue();
			}
		}
		return null;
	}

	/**
	 * For a single value, the matching target choice; for a collection (multi-select), the set of
	 * matching choices. Null when some value has no match in the target field.
	 */
	public Object findCorrespondingValueInTarget(Object value, FieldDefinitionVersion sourceField, FieldDefinitionVersion targetField) {
		if (!(value instanceof Collection)) {
			return getTargetValue(value, targetField);
		}
		Set<Object> result = new LinkedHashSet<Object>();
		for (Object each : (Collection<?>) value) {
			Object target = getTargetValue(each, targetField);
			if (target == null) {
				return null;
			}
			result.add(target);
		}
		return result;
	}

}

/*
 * Copies a COMBO or MULTISELECT value to a field of the same type. Only option values the target
 * field accepts are kept, and otherwise the target's default option is used.
 * ComboFieldValuesHandler decides whether a value maps to the target field, and findDefaultValue
 * supplies the fallback. copy returns false for any other pair of types.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.dynamicitem.ComboFieldValuesHandler;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MultiOptionFieldCopier implements FieldCopier {
	private static final Log LOG = LogFactory.getLog();
	/**
	 * The field types this copier handles; both fields must have the same one.
	 */
	private static final List<FieldType> SUITABLE_TYPES = Lists.newArrayList(FieldType.MULTISELECT, FieldType.COMBO);
	@Autowired private ComboFieldValuesHandler _comboFieldValueHandler;

	@Override
	public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem,
			FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		Validate.notNull(fromFieldDefinition, "fromFieldDefinition cannot be null");
		Validate.notNull(fromItem, "fromItem cannot be null");
		Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
		Validate.notNull(toItem, "toItem cannot be null");

		if (LOG.isDebugEnabled()) {
			LOG.debug("copy: fromFieldDefinitionVersionId = {0}, fromItemId = {1}, toFieldDefinitionVersionId = {2}, toItemId = {3}", new Object[]{fromFieldDefinition.getId(), fromItem.getId(), toFieldDefinition.getId(), toItem.getId()});
		}

		boolean isConverted = false;
		if (!isSuitable(fromFieldDefinition, toFieldDefinition)) {
			return false;
		}

		isConverted = true;
		if (fromFieldDefinition.getFieldType().equals(FieldType.COMBO)) {
			Object rawValue = fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName());
			// A null or blank source leaves the target untouched, yet the method still returns
			// true.
			if (rawValue != null && StringUtils.isNotBlank((String) rawValue)) {
				String fromValue = (String) rawValue;

				Object targetValue = _comboFieldValueHandler.getTargetValue(fromValue, toFieldDefinition);
				if (targetValue != null) {
					// The source text is stored, not the handler's result; the result is only
					// tested for null.
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), fromValue);
				} else {
					// When the target has no match for the value, its default option is written,
					// or null if it has none.
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), findDefaultValue(toFieldDefinition));
				}
			}

		} else if (fromFieldDefinition.getFieldType().equals(FieldType.MULTISELECT)) {
			Object rawValue = fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName());
			if (rawValue != null && CollectionUtils.isNotEmpty((Collection<?>) rawValue)) {
				@SuppressWarnings("unchecked")
				Collection<String> fromValue = (Collection<String>)rawValue;

				// Kept values go into a HashSet, so duplicates collapse and the source order is
				// lost. Example: source [A, B, A], where the handler finds only A for the target,
				// gives {A}.
				Set<Object> newValues = new HashSet<>();
				for (Object value : fromValue) {
					Object targetValue = _comboFieldValueHandler.getTargetValue(value, toFieldDefinition);
					if (targetValue != null) {
						newValues.add(value);
					}
				}

				// If no value survives, the field gets the default option's value instead of a
				// set.
				if (fromValue.isEmpty() || newValues.isEmpty()) {
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), findDefaultValue(toFieldDefinition));
				} else {
					toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(),newValues);
				}
			}
		} else {
			isConverted = false;
		}

		return isConverted;
	}

	private boolean isSuitable(FieldDefinitionVersion fromFieldDefinition, FieldDefinitionVersion toFieldDefinition) {
		FieldType fromFieldType = fromFieldDefinition.getFieldType();
		FieldType toFieldType = toFieldDefinition.getFieldType();
		// Both types must be equal, so for example COMBO to MULTISELECT is refused.
		return SUITABLE_TYPES.contains(fromFieldType) && SUITABLE_TYPES.contains(toFieldType)
				&& fromFieldType.equals(toFieldType);
	}

	/**
	 * Returns the first possible value flagged as default, in the collection's iteration order, or
	 * null when none is flagged.
	 */
	private Object findDefaultValue(FieldDefinitionVersion field) {
		for (ValueDefinitionVersion value : field.getPossibleValues()) {
			if (value.isDefault()) {
				return value.getValue();
			}
		}
		return null;
	}
}

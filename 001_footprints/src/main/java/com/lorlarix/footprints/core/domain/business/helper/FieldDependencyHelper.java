/*
 * Assigns defaults to dependent combo and multiselect fields by walking the dependency graph down
 * from its roots. For each field, the value currently on the item selects a DependencyValue. Empty
 * children listed by that value get their own default, but only when the parent value allows it.
 * The walk then descends into each child.
 */
package com.lorlarix.footprints.core.domain.business.helper;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.helper.entity.DependencyField;
import com.lorlarix.footprints.core.domain.business.helper.entity.DependencyValue;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FieldDependencyHelper
{
	public Set<String> getDependantFieldGuids(Set<DependencyField> comboFields)
	{
		return comboFields.stream()
			.map(DependencyField::getDependencyValues)
			.flatMap(Collection::stream)
			.map(i -> i.getFieldDependencies().keySet())
			.flatMap(Collection::stream)
			.collect(Collectors.toSet());
	}

	/**
	 * Field guids must be unique across fields, or Collectors.toMap throws IllegalStateException.
	 */
	public void setDefaultValuesForFieldsWithDependencies(
		Set<DependencyField> fields, AggregateDynamicItem dynamicItem
	)
	{
		Set<DependencyField> rootFields = getRootFields(fields);
		Map<String, DependencyField> fieldMap = fields.stream()
			.collect(Collectors.toMap(DependencyField::getFieldDefinitionGuid, i -> i));

		rootFields.forEach(i -> setDefaultValueForFieldDependencyLayer(i, dynamicItem, fieldMap));
	}

	private void setDefaultValueForFieldDependencyLayer(
		DependencyField field,
		AggregateDynamicItem dynamicItem,
		Map<String, DependencyField> fieldMap
	)
	{
		String fieldName = field.getFieldInternalName();
		Object dynamicItemValue = dynamicItem.getDynamicFieldValue(fieldName);

		//No knowing which option to choose if nothing selected in dynamic item
		if (dynamicItemValue != null)
		{
			Optional<DependencyValue> chosenValueOption = field.getDependencyValues()
				.stream()
				.filter(i -> dynamicItemValue.equals(i.getValue()))
				.findFirst();
			if (!chosenValueOption.isPresent())
			{
				//Returned value doesn't exist in the value map.
				return;
			}
			DependencyValue chosenValue = chosenValueOption.get();
			Set<DependencyField> childFields = chosenValue.getFieldDependencies()
				.keySet()
				.stream()
				.map(fieldMap::get)
				.collect(Collectors.toSet());
			// Only empty children are filled, but the recursion below visits every child,
			// including ones the item already set.
			childFields.stream()
				.filter(i -> dynamicItem.getDynamicFieldValue(i.getFieldInternalName()) == null)
				.forEach(i -> setChildFieldValue(dynamicItem, chosenValue, i));

			childFields.forEach(i -> setDefaultValueForFieldDependencyLayer(i, dynamicItem, fieldMap));
		}
	}

	/**
	 * Keeps the child's default only if it is among the values the parent's chosen value allows,
	 * matched by internal name. Otherwise the child stays empty. For example, if the parent value
	 * "Hardware" allows {"Laptop","Desktop"}, a child default of "Laptop" is set and "Phone" is
	 * not.
	 */
	private void setChildFieldValue(
		AggregateDynamicItem dynamicItem, DependencyValue parentValue, DependencyField childField
	)
	{
		Object defaultValue = childField.getDefaultValue();
		//Define selectable values of child field
		Set<DependencyValue> possibleValues = childField.getDependencyValues()
			.stream()
			.filter(i -> parentValue.getFieldDependencies()
				.get(childField.getFieldDefinitionGuid())
				.contains(i.getValueInternalName()))
			.collect(Collectors.toSet());
		if (possibleValues.stream().anyMatch(i -> i.getValue().equals(defaultValue)))
		{
			dynamicItem.setDynamicFieldValue(childField.getFieldInternalName(), defaultValue);
		}
	}

	/**
	 * A root is a field with at least one value that has dependencies, and that is itself listed
	 * as a dependent by no value. A field whose values have no dependencies is never a root.
	 */
	private Set<DependencyField> getRootFields(Set<DependencyField> comboFields)
	{
		Set<String> dependentFieldGuids = getDependantFieldGuids(comboFields);
		return comboFields.stream()
			.map(DependencyField::getDependencyValues)
			.flatMap(Collection::stream)
			.filter(i -> !i.getFieldDependencies().isEmpty())
			.filter(i -> !dependentFieldGuids.contains(i.getField().getFieldDefinitionGuid()))
			.map(DependencyValue::getField)
			.collect(Collectors.toSet());
	}
}

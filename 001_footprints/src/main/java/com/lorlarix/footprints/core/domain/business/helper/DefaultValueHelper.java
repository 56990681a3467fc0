/*
 * Fills a newly created dynamic item with starting field values taken from its item definition.
 * Fields that are still empty and that no combo or multiselect value lists as a dependent get
 * their initial value, and journaling fields also get a journal note. Combo and multiselect fields
 * are then turned into a DependencyField/DependencyValue graph. That graph is handed to
 * FieldDependencyHelper after the first pass, so parent values are already in place when dependent
 * fields are resolved.
 */
package com.lorlarix.footprints.core.domain.business.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.entity.DependencyField;
import com.lorlarix.footprints.core.domain.business.helper.entity.DependencyValue;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultValueHelper
{
	@Autowired
	private FieldDependencyHelper _fieldDependencyHelper;

	@Autowired
	private SystemTimeService _systemTimeService;

	/**
	 * Builds the initial value from the possible values marked as default. With none, it uses the
	 * field type's empty value. With exactly one, it uses that value, wrapped in a set for a
	 * multiselect field. With two or more, it always returns a Set of their values, whatever the
	 * field type. For example, a multiselect field with the single default "A" gives {"A"}, and a
	 * combo field with defaults "A" and "B" gives {"A","B"}.
	 */
	public Object getInitialValue(FieldDefinitionVersion fieldDefinitionVersion)
	{
		if (fieldDefinitionVersion == null)
		{
			return null;
		}

		// Check for the default value
		List<ValueDefinitionVersion> defaultValues = fieldDefinitionVersion.getPossibleValues()
			.stream()
			.filter(ValueDefinitionVersion::isDefault)
			.collect(Collectors.toList());
		Object returnValue;
		switch (defaultValues.size())
		{
			case 0:
				returnValue = ItemDefinitionVersionUtils.getEmptyValueForField(fieldDefinitionVersion);
				break;
			case 1:
				returnValue = defaultValues.get(0).getValue();
				// If defaultValues consists of one element but multiselect field
				// a returnValue must be modified to correspond with the field type.
				if(FieldType.MULTISELECT == fieldDefinitionVersion.getFieldType())
				{
					returnValue = Sets.newHashSet(returnValue);
				}
				break;
			default:
				returnValue = defaultValues.stream()
					.map(ValueDefinitionVersion::getValue)
					.collect(Collectors.toSet());
				break;
		}

		return returnValue;
	}

	public void setDynamicItemDefaultValues(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem newDynamicItem)
	{
		Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinitionVersion.findFieldDefinitionVersions();
		Set<DependencyField> selectFields = convertToSelectFields(fieldDefinitionVersions);
		// These are the guids of every field that appears as a key in any combo or multiselect
		// value's dependency map.
		Set<String> dependantFieldGuids = _fieldDependencyHelper.getDependantFieldGuids(selectFields);
		for (FieldDefinitionVersion field : fieldDefinitionVersions)
		{
			String fieldName = field.getInternalName();
			Object fieldValue = newDynamicItem.getDynamicFieldValue(fieldName);
			// Values already present on the item are kept. Dependent fields are skipped here,
			// because their value depends on which parent value is chosen and is assigned at the
			// next step.
			if (fieldValue == null && !dependantFieldGuids.contains(field.getDefinitionGuid()))
			{
				Object initValue = getInitialValue(field);
				newDynamicItem.setDynamicFieldValue(fieldName, initValue);
				addExternalData(field, newDynamicItem, initValue);
			}
		}
		// This must run after the loop, because it reads the parent values the loop has just
		// written onto the item.
		_fieldDependencyHelper.setDefaultValuesForFieldsWithDependencies(selectFields, newDynamicItem);
	}

	private void addExternalData(FieldDefinitionVersion field, AggregateDynamicItem newDynamicItem, Object value)
	{
		// A note is added only for journaling fields whose value is non-null and whose string form
		// is not empty.
		if (field.getIsJournalingField() && value != null && !String.valueOf(value).isEmpty())
		{
			JournalNote note = JournalFieldValueUtils.createJournalNote(SystemSessionContext.getUserIdOrComponentId(),
					_systemTimeService.getCurrentUtcDateTime(), field, value);
			newDynamicItem.addJournals(Lists.newArrayList(note));
		}
	}

	/**
	 * Only combo and multiselect fields take part in the dependency graph.
	 */
	private Set<DependencyField> convertToSelectFields(Set<FieldDefinitionVersion> fieldDefinitionVersions)
	{
		Set<FieldDefinitionVersion> comboFieldDefinitionVersions = fieldDefinitionVersions.stream()
			.filter(i -> i.getFieldType() == FieldType.COMBO || i.getFieldType() == FieldType.MULTISELECT)
			.collect(Collectors.toSet());

		return convertToFields(comboFieldDefinitionVersions);
	}

	private Set<DependencyField> convertToFields(Set<FieldDefinitionVersion> fieldDefinitionVersions)
	{
		Set<DependencyField> dependencyFields = new HashSet<>();
		for(FieldDefinitionVersion fieldDefinitionVersion:fieldDefinitionVersions)
		{
			// Each graph node stores the field's guid, its internal name and its initial value.
			// The initial value later decides whether a dependent field may take that default.
			DependencyField field = new DependencyField(
				fieldDefinitionVersion.getDefinitionGuid(), fieldDefinitionVersion.getInternalName(), getInitialValue(fieldDefinitionVersion)
			);
			Set<DependencyValue> values = convertToValues(fieldDefinitionVersion.getPossibleValues(), field);
			field.setDependencyValues(values);
			dependencyFields.add(field);
		}
		return dependencyFields;
	}

	private Set<DependencyValue> convertToValues(
		Set<ValueDefinitionVersion> valueDefinitionVersions, DependencyField field
	)
	{
		Set<DependencyValue> dependencyValues = new HashSet<>();
		for(ValueDefinitionVersion valueDefinitionVersion:valueDefinitionVersions)
		{
			// Parses the value's dependency text into a map from dependent field guid to the
			// internal names of that field's allowed values. FieldDependencyHelper reads the map
			// in that form.
			Map<String, Collection<String>> dependencies = ItemDefinitionVersionUtils.parseFieldDependencies(
				valueDefinitionVersion.getFieldDependencies()
			);
			// Each value keeps a back reference to its owning field, which getRootFields uses to
			// go from a value to its field.
			DependencyValue value = new DependencyValue(
				valueDefinitionVersion.getValue(), valueDefinitionVersion.getInternalName(), dependencies, field
			);
			dependencyValues.add(value);
		}

		return dependencyValues;
	}
}

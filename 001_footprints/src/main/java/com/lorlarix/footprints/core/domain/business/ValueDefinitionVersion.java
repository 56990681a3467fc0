/*
 * Represents one selectable value of a definition. Every property is kept as an entry keyed by a
 * string name through the inherited getValue and updateValue, and the plural display name goes
 * through the translated-value variants. Labels are not stored as a property; they are attached as
 * child definition versions and read back by type. Setting keys come from
 * ValueConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ValueConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ValueDefinitionVersion
extends DefinitionVersion
{
	private static final long serialVersionUID = -432227364802345232L;

	public ValueDefinitionVersion() {
	}

	/**
	 * The value must be non-null because its toString forms the internal name. A value of 42 gives
	 * "42_" followed by the string from UuidUtils.generateInternalNameUuid(), so two versions with
	 * the same value still get distinct internal names.
	 */
	public ValueDefinitionVersion(final Definition definition, final Object value) {
		setDefinition(definition);
		setValue(value);
		setInternalName(value.toString() + "_" + UuidUtils.generateInternalNameUuid());
	}
	
	public Long getSortOrder() {
		return getValue("sortOrder", Long.class, 0L);
	}

	public void setSortOrder(final Long sortOrder) {
		updateValue("sortOrder", sortOrder);
	}

	/**
	 * isDefault and the private getIsDefault read the same "isDefault" key with the same
	 * arguments, so they always agree.
	 */
	public Boolean isDefault() {
		return getValue("isDefault", Boolean.class, Boolean.FALSE);
	}
	
	private Boolean getIsDefault() {
		return getValue("isDefault", Boolean.class, Boolean.FALSE);
	}

	public void setIsDefault(final Boolean value) {
		updateValue("isDefault", value);
	}

	public String getExternalNamePlural() {
		return getTranslatedValue("externalNamePlural");
	}

	public void setExternalNamePlural(final String name) {
		updateTranslatedValue("externalNamePlural", name);
	}
	
	public String getFieldDependencies() {
		return getValue("fieldDependencies", String.class);
	}
	
	public void setFieldDependencies(final String dependencies) {
		updateValue("fieldDependencies", dependencies);
	}
	
	public boolean isDeletable() {
		return getValue("isDeletable", Boolean.class, true);
	}

	public void setDeletable(final boolean isDeletable) {
		updateValue("isDeletable", isDeletable);
	}

	public boolean isReorderable() {
		return getValue("isReorderable", Boolean.class, true);
	}

	public void setReorderable(final boolean isReorderable) {
		updateValue("isReorderable", isReorderable);
	}

	public boolean isRenamable() {
		return getValue("isRenamable", Boolean.class, true);
	}

	public void setRenamable(final boolean isRenamable) {
		updateValue("isRenamable", isRenamable);
	}

	public ValuePosition getPosition() {
		return getValue("position", ValuePosition.class);
	}

	public void setPosition(final ValuePosition position) {
		updateValue("position", position);
	}
	
	/**
	 * The raw option value lives under the key "optionValue", and ValueComparator sorts on its
	 * toString form.
	 */
	public Object getValue() {
		return getValue("optionValue", Object.class);
	}
	
	public void setValue(final Object value) {
		updateValue("optionValue", value);
	}
	
	public String getColor() {
		return getValue("color", String.class);
	}
	
	public void setColor(final String color) {
		updateValue("color", color);
	}
	
	public String getContentFieldReference() {
		return getValue("contentFieldReference", String.class);
	}
	
	public void setContentFieldReference(final String contentFieldReference) {
		updateValue("contentFieldReference", contentFieldReference);
	}

	/**
	 * Copies the child label set into a new ArrayList and sorts it by the labels' natural order,
	 * so changes to the returned list do not add or remove children.
	 */
	public List<LabelDefinitionVersion> getLabels() {
		final Set<LabelDefinitionVersion> valueLabels = findToDefinitionVersions(LabelDefinitionVersion.class);
		final List<LabelDefinitionVersion> sortedLabels = new ArrayList<LabelDefinitionVersion>(valueLabels);
		Collections.sort(sortedLabels);
		return sortedLabels;
	}
	
	/**
	 * Adds the given labels to any already present rather than replacing them.
	 */
	private void setLabels(final List<LabelDefinitionVersion> labels) {
		addLabels(labels);
	}
	
	public void addLabel(final LabelDefinitionVersion label) {
		addChildDefinitionVersion(label);
	}

	public void addLabels(final Iterable<LabelDefinitionVersion> labels) {
		for (final LabelDefinitionVersion currentLabel : labels) {
			addLabel(currentLabel);
		}
	}
	
	@Override
	public Class<ValueConfigurationSettings> getSettingKeyClass() {
		return ValueConfigurationSettings.class;
	}
}

/*
 * Describes one field of an item or share group in the versioned definition model, and also serves
 * as the column description of the item's table. Almost every property is a setting keyed by a
 * FieldConfigurationSettings constant, read through getValue or getValueOrDefaultValue and written
 * through updateValue from the superclass. Structure comes from definition relations:
 * findFromDefinitionVersion looks up to the parent item or share group, while
 * findToDefinitionVersions and getToDefinitionRelations look down to values, workflows and an
 * external data source. The static helper splits comma-joined multi-select text, and
 * getValueDefinitionVersionExternalNameListByValue uses it to turn stored choices into value
 * names.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.dataaccess.ColumnConstraintSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

/**
 * The field level of the definition model: a child of an item (or share group) definition version,
 * with its values and workflows as children. It is one column of the item's table.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class FieldDefinitionVersion extends DefinitionVersion implements DynamicColumnSpecification {

	private static final long serialVersionUID = 4117069925384612781L;

	/**
	 * Choices of a multi-select value written as text are separated by commas.
	 */
	private static final String MULTISELECT_SEPARATOR = ",";

	/**
	 * Splits a multi-select value written as text into its trimmed, non-blank choices.
	 */
	public static List<String> convertMultiselectValueToChoices(String value) {
		// A null value yields an empty list, never null; for example "a, ,b ,c" yields ["a", "b",
		// "c"], because the blank piece is dropped and the others are trimmed.
		List<String> choices = new ArrayList<String>();
		if (value != null) {
			for (String choice : value.split(MULTISELECT_SEPARATOR)) {
				if (StringUtils.isNotBlank(choice)) {
					choices.add(choice.trim());
				}
			}
		}
		return choices;
	}

	@Override
	public Class<FieldConfigurationSettings> getSettingKeyClass() {
		return FieldConfigurationSettings.class;
	}

	/**
	 * The column name is the field's internal name.
	 */
	@Override
	public String getName() {
		return getInternalName();
	}

	@Override
	public LogicalDataType getLogicalDataType() {
		// The column's data type is the stored FIELD_DATA_TYPE setting, read on its own and not
		// derived from getFieldType().
		return getValue(FieldConfigurationSettings.FIELD_DATA_TYPE, LogicalDataType.class);
	}

	/**
	 * Field columns carry no database constraints.
	 */
	@Override
	public Set<? extends ColumnConstraintSpecification> getColumnConstraintSpecifications() {
		return Collections.emptySet();
	}

	/**
	 * The reference id is the id of the field's definition, not of this version.
	 */
	@Override
	public Long getReferenceId() {
		// getDefinition() must be set, or this call throws a NullPointerException.
		return getDefinition().getId();
	}

	@Override
	public Boolean getIsJournalingField() {
		// Unlike plain getValue, this reads through getValueOrDefaultValue, as do the other
		// getters that use it below.
		return getValueOrDefaultValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, Boolean.class);
	}

	@Override
	public boolean isVirtualColumn() {
		return false;
	}

	/**
	 * The field's external name in the given locale (en_US when that locale has none), or its
	 * plain external name when it has no translation.
	 */
	public String getExternalName(String localeCode) {
		String externalName = getTranslatedValue(FieldConfigurationSettings.FIELD_EXTERNAL_NAME, localeCode);
		// When the translated lookup returns null, it falls back to the field's external name with
		// no locale.
		return externalName != null ? externalName : getExternalName();
	}

	public FieldType getFieldType() {
		return getValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.class);
	}

	public FieldRole getFieldRole() {
		return getValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.class);
	}

	public FieldClassification getFieldClassification() {
		return getValue(FieldConfigurationSettings.FIELD_CLASSIFICATION, FieldClassification.class);
	}

	public FieldValidationType getFieldValidationType() {
		return getValue(FieldConfigurationSettings.FIELD_VALIDATION_TYPE, FieldValidationType.class);
	}

	public FieldPermission getFieldPermission() {
		return getValue(FieldConfigurationSettings.FIELD_PERMISSION, FieldPermission.class);
	}

	public SortType getSortType() {
		return getValue(FieldConfigurationSettings.VALUES_SORT_TYPE, SortType.class);
	}

	public ItemDefinitionVersion getParentItemDefinitionVersion() {
		// Returns null when the field's parent is not an item, for example a field inside a share
		// group.
		return findFromDefinitionVersion(ItemDefinitionVersion.class);
	}

	/**
	 * The definition id of the item the field belongs to, or null outside an item.
	 */
	public Long getItemDefinitionId() {
		ItemDefinitionVersion item = getParentItemDefinitionVersion();
		// Uses the id of the item's definition, not of the item definition version.
		return item == null ? null : item.getDefinition().getId();
	}

	/**
	 * A shared field is one that belongs to a share group.
	 */
	public boolean isShared() {
		// True as soon as any parent relation leads to a share group, whether or not an item
		// parent also exists.
		return findFromDefinitionVersion(ShareGroupDefinitionVersion.class) != null;
	}

	/**
	 * A field copied from a shared field keeps the guid of that field as its owner id.
	 */
	public boolean isDerivedFromSharedField() {
		// Blank or whitespace-only owner ids count as not derived.
		return StringUtils.isNotBlank(getSharedFieldOwnerId());
	}

	public boolean isEnumeration() {
		FieldType fieldType = getFieldType();
		// Only COMBO and MULTISELECT count; ASSIGNMENTFIELD also has MULTI_SELECT data but is not
		// an enumeration here, and a null type gives false.
		return fieldType == FieldType.COMBO || fieldType == FieldType.MULTISELECT;
	}

	/**
	 * True when this is the primary key field of its item.
	 */
	public boolean isContactPrimaryKey() {
		ItemDefinitionVersion item = getParentItemDefinitionVersion();
		// A field outside an item is never a primary key; otherwise equals decides against the
		// item's primary key field, which may be null.
		return item != null && equals(item.getPrimaryKeyField());
	}

	public Set<ValueDefinitionVersion> getPossibleValues() {
		return findToDefinitionVersions(ValueDefinitionVersion.class);
	}

	public void addValueDefinitionVersion(ValueDefinitionVersion valueDefinitionVersion) {
		addChildDefinitionVersion(valueDefinitionVersion);
	}

	public ValueDefinitionVersion findValueByDefinitionGuid(String guid) {
		for (ValueDefinitionVersion value : getPossibleValues()) {
			// Returns the first match in the set's iteration order; a null guid matches nothing
			// and gives null, because equals(null) is false.
			if (value.getDefinitionGuid().equals(guid)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The external names of the possible values whose value is one of the choices of the given text.
	 */
	public List<String> getValueDefinitionVersionExternalNameListByValue(String value) {
		List<String> choices = convertMultiselectValueToChoices(value);
		List<String> externalNames = new ArrayList<String>();
		for (ValueDefinitionVersion possibleValue : getPossibleValues()) {
			// Matches on the value's toString; for stored text "1,3" and values 1, 2 and 3, the
			// names of 1 and 3 are returned in set iteration order, not in choice order, and
			// values that are null are skipped.
			if (possibleValue.getValue() != null && choices.contains(possibleValue.getValue().toString())) {
				externalNames.add(possibleValue.getExternalName());
			}
		}
		return externalNames;
	}

	public Set<WorkflowDefinitionVersion> findWorkflowDefinitionVersions() {
		return findToDefinitionVersions(WorkflowDefinitionVersion.class);
	}

	/**
	 * The field's external data source child (a database, LDAP or Salesforce connection), or null.
	 */
	public ExternalDataSourceDefinitionVersion getExternalDataSourceDefinitionVersion() {
		// Only the first relation whose child is an external data source is returned, in the
		// iteration order of getToDefinitionRelations.
		for (DefinitionRelation relation : getToDefinitionRelations()) {
			if (relation.getToDefinitionVersion() instanceof ExternalDataSourceDefinitionVersion) {
				return (ExternalDataSourceDefinitionVersion) relation.getToDefinitionVersion();
			}
		}
		return null;
	}

	public String getSharedFieldOwnerId() {
		return getValue(FieldConfigurationSettings.SHARED_FIELD_OWNER_ID, String.class);
	}

	public void setSharedFieldOwnerId(String sharedFieldOwnerId) {
		updateValue(FieldConfigurationSettings.SHARED_FIELD_OWNER_ID, sharedFieldOwnerId);
	}

	public String getDependencyParentGuid() {
		return getValue(FieldConfigurationSettings.DEPENDENCY_PARENT_GUID, String.class);
	}

	public void setDependencyParentGuid(String dependencyParentGuid) {
		updateValue(FieldConfigurationSettings.DEPENDENCY_PARENT_GUID, dependencyParentGuid);
	}

	public boolean getIsInternal() {
		// Returns a primitive boolean, with Boolean.FALSE handed to getValue as the fallback
		// argument.
		return getValue(FieldConfigurationSettings.IS_INTERNAL, Boolean.class, Boolean.FALSE);
	}

	public Boolean getIsGridColumn() {
		return getValue(FieldConfigurationSettings.IS_GRID_COLUMN, Boolean.class);
	}

	public Boolean getIsGloballySearched() {
		return getValueOrDefaultValue(FieldConfigurationSettings.IS_GLOBALLY_SEARCHED, Boolean.class);
	}

	public Integer getPrecision() {
		return getValue(FieldConfigurationSettings.PRECISION, Integer.class);
	}

	public Long getAutogeneratedStartValue() {
		return getValue(FieldConfigurationSettings.AUTOGENERATED_START_VALUE, Long.class);
	}

	public String getAutogeneratedPrefixValue() {
		return getValue(FieldConfigurationSettings.AUTOGENERATED_PREFIX_VALUE, String.class);
	}

	public Integer getAmountOfAssignee() {
		return getValue(FieldConfigurationSettings.AMOUNT_OF_ASSIGNEE, Integer.class);
	}

	public boolean getAllowTeamAssignment() {
		// Returns a primitive boolean with the same Boolean.FALSE fallback argument as
		// getIsInternal.
		return getValue(FieldConfigurationSettings.ALLOW_TEAM_ASSIGNMENT, Boolean.class, Boolean.FALSE);
	}

	public String getAssetCoreAttributeId() {
		return getValue(FieldConfigurationSettings.ASSET_CORE_ATTRIBUTE_ID, String.class);
	}

	public String getCategoryTreeValue() {
		return getValue(FieldConfigurationSettings.CATEGORY_TREE_VALUE, String.class);
	}

	public void setCategoryTreeValue(String categoryTreeValue) {
		updateValue(FieldConfigurationSettings.CATEGORY_TREE_VALUE, categoryTreeValue);
	}

	public Boolean getValuesSystemManaged() {
		return getValueOrDefaultValue(FieldConfigurationSettings.VALUES_SYSTEM_MANAGED, Boolean.class);
	}

	public void setValuesSystemManaged(Boolean valuesSystemManaged) {
		updateValue(FieldConfigurationSettings.VALUES_SYSTEM_MANAGED, valuesSystemManaged);
	}

	public boolean isOrgUnit() {
		// Boolean.TRUE.equals maps a null setting to false.
		return Boolean.TRUE.equals(getValueOrDefaultValue(FieldConfigurationSettings.ORG_UNIT, Boolean.class));
	}

	public void setOrgUnit(Boolean orgUnit) {
		updateValue(FieldConfigurationSettings.ORG_UNIT, orgUnit);
	}

	public Boolean getIsLookupField() {
		return getValueOrDefaultValue(FieldConfigurationSettings.IS_LOOKUP_FIELD, Boolean.class);
	}

	public void setIsLookupField(Boolean isLookupField) {
		updateValue(FieldConfigurationSettings.IS_LOOKUP_FIELD, isLookupField);
	}

	public Boolean getTriggerLookupWhenSaving() {
		return getValueOrDefaultValue(FieldConfigurationSettings.TRIGGER_LOOKUP_WHEN_SAVING, Boolean.class);
	}

	public void setTriggerLookupWhenSaving(Boolean triggerLookupWhenSaving) {
		updateValue(FieldConfigurationSettings.TRIGGER_LOOKUP_WHEN_SAVING, triggerLookupWhenSaving);
	}

	public Boolean getTriggerLookupRecursively() {
		return getValueOrDefaultValue(FieldConfigurationSettings.TRIGGER_LOOKUP_RECUSIVELY, Boolean.class);
	}

	public void setTriggerLookupRecursively(Boolean triggerLookupRecursively) {
		updateValue(FieldConfigurationSettings.TRIGGER_LOOKUP_RECUSIVELY, triggerLookupRecursively);
	}

	public Boolean getTriggerLookupWhenSelectingContact() {
		return getValueOrDefaultValue(FieldConfigurationSettings.TRIGGER_LOOKUP_WHEN_SELECTING_CONTACT, Boolean.class);
	}

	public void setTriggerLookupWhenSelectingContact(Boolean triggerLookupWhenSelectingContact) {
		updateValue(FieldConfigurationSettings.TRIGGER_LOOKUP_WHEN_SELECTING_CONTACT, triggerLookupWhenSelectingContact);
	}

	public String getLookupPermission() {
		return getValueOrDefaultValue(FieldConfigurationSettings.LOOKUP_PERMISSION, String.class);
	}

	public void setLookupPermission(String lookupPermission) {
		updateValue(FieldConfigurationSettings.LOOKUP_PERMISSION, lookupPermission);
	}

	public Boolean getAppendDataInMultilineFields() {
		return getValueOrDefaultValue(FieldConfigurationSettings.APPEND_DATA_IN_MULTILINE_FIELDS, Boolean.class);
	}

	public void setAppendDataInMultilineFields(Boolean appendDataInMultilineFields) {
		updateValue(FieldConfigurationSettings.APPEND_DATA_IN_MULTILINE_FIELDS, appendDataInMultilineFields);
	}

	public String getFieldMapperFirstSortField() {
		return getValueOrDefaultValue(FieldConfigurationSettings.FIELD_MAPPER_FIRST_SORT_FIELD, String.class);
	}

	public void setFieldMapperFirstSortField(String field) {
		updateValue(FieldConfigurationSettings.FIELD_MAPPER_FIRST_SORT_FIELD, field);
	}

	public String getFieldMapperSecondSortField() {
		return getValueOrDefaultValue(FieldConfigurationSettings.FIELD_MAPPER_SECOND_SORT_FIELD, String.class);
	}

	public void setFieldMapperSecondSortField(String field) {
		updateValue(FieldConfigurationSettings.FIELD_MAPPER_SECOND_SORT_FIELD, field);
	}

	public String getFieldMapperFirstSortOrder() {
		return getValueOrDefaultValue(FieldConfigurationSettings.FIELD_MAPPER_FIRST_SORT_ORDER, String.class);
	}

	public void setFieldMapperFirstSortOrder(String order) {
		updateValue(FieldConfigurationSettings.FIELD_MAPPER_FIRST_SORT_ORDER, order);
	}

	public String getFieldMapperSecondSortOrder() {
		return getValueOrDefaultValue(FieldConfigurationSettings.FIELD_MAPPER_SECOND_SORT_ORDER, String.class);
	}

	public void setFieldMapperSecondSortOrder(String order) {
		updateValue(FieldConfigurationSettings.FIELD_MAPPER_SECOND_SORT_ORDER, order);
	}

	/**
	 * The order is kept as text; it reads back as a number.
	 */
	public Integer getLookupOrder() {
		Object lookupOrder = getValueOrDefaultValue(FieldConfigurationSettings.LOOKUP_FIELD_ORDER, String.class);
		// For example, "3" gives 3, while null, "" or "  " give null; any other non-numeric text
		// makes Integer.valueOf throw NumberFormatException.
		return lookupOrder == null || StringUtils.isBlank(lookupOrder.toString()) ? null : Integer.valueOf(lookupOrder.toString());
	}

	public void setLookupOrder(Integer lookupOrder) {
		// Stores the number's text, so 3 is stored as "3"; a null order is passed on as null.
		updateValue(FieldConfigurationSettings.LOOKUP_FIELD_ORDER, lookupOrder == null ? null : lookupOrder.toString());
	}
}

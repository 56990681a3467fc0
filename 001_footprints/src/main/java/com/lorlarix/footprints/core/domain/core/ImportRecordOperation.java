/*
 * Concrete import operation that reports itself to the scheduler as IMPORT_TICKET and is
 * configured through ImportRecordOperationSettings. The address book mapping column key and field
 * guid live in the inherited settings values, while the mapping field version and the default
 * assignees are plain fields. getExtraColumnsFromSourceByKeyword uses the mapping column and the
 * source type to choose the extra source columns to read. Both staging flags return false.
 */
package com.lorlarix.footprints.core.domain.core;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.settings.ImportRecordOperationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines a Domain Object which represent the import record operation
 *
 */
public class ImportRecordOperation extends ImportItemOperation {

	private static final long serialVersionUID = -8313432456032446743L;

	private static final String LINK = "LINK";

	private static final String FULL_ROW_CONTENT = "full_row_content";

	private FieldDefinitionVersion _addressBookMappingFieldVersion;

	public String getAddressBookMappingColumnKey() {
		return getValue("recordAddressBookMappingColumnKey", String.class);
	}

	public void setAddressBookMappingColumnKey(String addressBookMappingColumnKey) {
		updateValue("recordAddressBookMappingColumnKey", addressBookMappingColumnKey);
	}

	public String getAddressBookMappingFieldGuid() {
		return getValue("AddressBookMappingFieldInternalName", String.class);
	}

	public void setAddressBookMappingFieldGuid(String addressBookMappingFieldGuid) {
		updateValue("AddressBookMappingFieldInternalName", addressBookMappingFieldGuid);
	}

	public FieldDefinitionVersion getAddressBookMappingFieldVersion() {
		return _addressBookMappingFieldVersion;
	}

	public void setAddressBookMappingFieldVersion(FieldDefinitionVersion addressBookMappingFieldVersion) {
		this._addressBookMappingFieldVersion = addressBookMappingFieldVersion;
	}

	/**
	 * Starts as an empty set so assignees can be added without a null check.
	 */
	private Set<ImportAssignment> _defaultAssignees = Sets.newHashSet();

	public Set<ImportAssignment> getDefaultAssignees() {
		return _defaultAssignees;
	}

	public void setDefaultAssignees(Set<ImportAssignment> defaultAssignees) {
		this._defaultAssignees = defaultAssignees;
	}

	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_TICKET;
	}

	@Override
	public boolean shouldKeepBackupTableInStagingArea() {
		return false;
	}

	@Override
	public boolean doesSupportJoinForFetchingStagingTable() {
		return false;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportRecordOperationSettings.class;
	}

	/**
	 * Builds a new map on each call. A non-empty mapping column key adds LINK mapped to that
	 * column, and a CSV source adds full_row_content mapped to itself. Example: key Owner with a
	 * CSV source gives {LINK=Owner, full_row_content=full_row_content}, and a null key with
	 * another source gives an empty map. The import source must already be set, because
	 * getImportSource reads it as a required value.
	 */
	@Override
	public Map<String, String> getExtraColumnsFromSourceByKeyword() {
		Map<String, String> extraColumns = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(getAddressBookMappingColumnKey())) {
			extraColumns.put(LINK, getAddressBookMappingColumnKey());
		}
		if (getImportSource().equals(ImportSource.CSV)) {
			extraColumns.put(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		return extraColumns;
	}

}

/*
 * Concrete import operation that reports itself to the scheduler as IMPORT_SOLUTION and is
 * configured through ImportSolutionOperationSettings. Its address book mapping column key and
 * field guid live in the inherited settings values under item-prefixed keys, which are separate
 * from the keys the record import uses. Both staging flags return false.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.settings.ImportSolutionOperationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines a Domain Object which represent the import solution operation
 *
 */
public class ImportSolutionOperation extends ImportItemOperation {

	private static final long serialVersionUID = -8095619001516215375L;

	private static final String FULL_ROW_CONTENT = "full_row_content";

	public String getAddressBookMappingColumnKey() {
		return getValue("itemAddressBookMappingColumnKey", String.class);
	}

	public void setAddressBookMappingColumnKey(String addressBookMappingColumn) {
		updateValue("itemAddressBookMappingColumnKey", addressBookMappingColumn);
	}

	public String getAddressBookMappingFieldGuid() {
		return getValue("itemAddressBookMappingFieldInternalName", String.class);
	}

	public void setAddressBookMappingFieldGuid(String addressBookMappingFieldGuid) {
		updateValue("itemAddressBookMappingFieldInternalName", addressBookMappingFieldGuid);
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportSolutionOperationSettings.class;
	}

	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_SOLUTION;
	}

	@Override
	public boolean shouldKeepBackupTableInStagingArea() {
		return false;
	}

	@Override
	public boolean doesSupportJoinForFetchingStagingTable() {
		return false;
	}

	/**
	 * Follows the same rule as the record import. A non-empty mapping column adds LINK mapped to
	 * that column, and a CSV source adds full_row_content mapped to itself; for example, column
	 * Owner on a CSV source gives two entries. The import source must already be set, because
	 * getImportSource reads it as a required value.
	 */
	@Override
	public Map<String, String> getExtraColumnsFromSourceByKeyword() {
		Map<String, String> extraColumns = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(getAddressBookMappingColumnKey())) {
			extraColumns.put("LINK", getAddressBookMappingColumnKey());
		}
		if (getImportSource().equals(ImportSource.CSV)) {
			extraColumns.put(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		return extraColumns;
	}

}

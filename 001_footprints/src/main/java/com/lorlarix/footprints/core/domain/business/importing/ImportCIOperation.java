package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.domain.business.settings.ImportCIOperationSettings;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This represents an Import CI Operation entity.
 * It specifies the Import type as CI, enumerates the setting specification and specific available values.
 *
 */
public class ImportCIOperation extends ImportItemOperation {
	private static final long serialVersionUID = 1622510955589261560L;
	private static final String STRING_SEPARATOR = ",";
	/*
	 * These are the "reserved" keywords specified in the staging table to reference data in the query from import source
	 */
	private static final String LINK = "LINK";
	private static final String FULL_ROW_CONTENT = "full_row_content";
	private static final String DEVICEID = "DEVICEID";
	/**
	 * Get the Mapping column key to assign the record to the contact.
	 * @return column key.
	 */
	public String getAddressBookMappingColumnKey() {
		// getExtraColumnsFromSourceByKeyword exposes this column under the LINK keyword when it is
		// not empty.
		return getValue("ciAddressBookMappingColumnKey", String.class);
	}
	
	/**
	 * Set the column key to retrieve the contact's info.
	 * @param addressBookMappingColumnKey column key.
	 */
	public void setAddressBookMappingColumnKey(String addressBookMappingColumnKey) {
		updateValue("ciAddressBookMappingColumnKey", addressBookMappingColumnKey);
	}
	
	/**
	 * Get the address book field guid.
	 * @return field guid.
	 */
	public String getAddressBookMappingFieldGuid() {
		// Reads and writes the setting key "addressBookFieldInternalName"; the getter and setter
		// must keep using the same key.
		return getValue("addressBookFieldInternalName", String.class);
	}
	
	/**
	 * Set the address book field guid.
	 * @param addressBookFieldGuid field guid to set.
	 */
	public void setAddressBookMappingFieldGuid(String addressBookFieldGuid) {
		updateValue("addressBookFieldInternalName", addressBookFieldGuid);
	}
	
	/**
	 * Get the On hold status used when creating a new CI
	 * @return the on hold status
	 */
	public String getStatusForDefaultType() {
		return getValue("statusForDefaultType", String.class);
	}
	
	/**
	 * Set the On hold status to use when a CI is created
	 * @param statusForDefaultType the on hold status
	 */
	public void setStatusForDefaultType(String statusForDefaultType) {
		updateValue("statusForDefaultType", statusForDefaultType);
	}
	
	/**
	 * Gets a flag stating if existing CIs are updated on reimport.
	 * @return a flag stating if existing CIs are updated on reimport.
	 */
	public Boolean getUpdateStatusForExistingCis() {
		return getValue("updateStatusForExistingCi", Boolean.class);
	}	
	
	/**
	 * Sets a flag that specifies if existing CIs are updated on reimport.
	 * @param updateStatusForExistingCis if existing CIs are updated on reimport. 
	 */
	public void setUpdateStatusForExistingCis(Boolean updateStatusForExistingCis) {
		updateValue("updateStatusForExistingCi", updateStatusForExistingCis);
	}	
	
	/**
	 * Gets a list of comma-delineated keys that uniquely identifies the CI.
	 * @return unique keys that uniquely identify the CI.
	 */
	public String[] getUniqueKeys() {
		// A stored empty string reads back as null, not an empty array. Split keeps spaces and
		// drops trailing empties: "a, b," gives ["a", " b"]. A key containing a comma does not
		// round-trip.
		String result = getValue("uniquekeys", String.class);
		
		if((result != null) && (!result.equals(""))) { //$NON-NLS-1$
			return result.split(STRING_SEPARATOR);
		}
		
		return null;
	}
	
	/**
	 * Sets a list of comma-delineated keys that uniquely identifies the CI.
	 * @param uniqueKeys keys that uniquely identifies the CI.
	 */
	public void setUniqueKeys(String[] uniqueKeys) {
		// Joins with commas, so {"a","b"} is stored as "a,b". A null or empty array stores "",
		// which the getter returns as null.
		StringBuilder result = new StringBuilder();
		
		if((uniqueKeys != null) && (uniqueKeys.length > 0)) {
			result.append(uniqueKeys[0]);

			for(int i = 1; i < uniqueKeys.length; i++) {
				result.append(STRING_SEPARATOR);
				result.append(uniqueKeys[i]);
			}
		}

		updateValue("uniquekeys", result.toString());
	}
		
	/**
	 * Gets the data view type filter applied to the ImportedDataView of Assetcore.
	 * @return data view type of the assetcore.
	 */
	public AssetCoreImportDataViewType getAssetCoreDataViewType() {
		// Missing or unrecognised stored text gives null, which means no data view filter is
		// applied.
		String result = getValue("assetCoreDataViewType", String.class);
		
		return AssetCoreImportDataViewType.getAssetCoreDataViewType(result);
	}
	
	/**
	 * Sets the data view type filter applied to the ImportedDataView of Assetcore.
	 * @param assetCoreDataViewType data view type of the assetcore to set.
	 */
	public void setAssetCoreDataViewType(AssetCoreImportDataViewType assetCoreDataViewType) {
		// A null argument stores null rather than an empty string.
		String value;
		if(assetCoreDataViewType == null) {
			value = null;
		}
		else {
			value = assetCoreDataViewType.getValue();
		}
		
		updateValue("assetCoreDataViewType", value);
	}
	
	/**
	 * Gets comma-delineated list of device groups from assetcore to import from.
	 * @return asset core device groups to to import CIs from.
	 */
	public String[] getAssetCoreDeviceGroups() {
		// Parses the same way as getUniqueKeys: an empty string gives null, and the rest is split
		// on commas.
		String result = getValue("assetCoreDeviceGroups", String.class);
		
		if((result != null) && (!result.equals(""))) {
			return result.split(STRING_SEPARATOR);
		}
		
		return null;		
	}

	/**
	 * Sets comma-delineated list of device groups from assetcore to import from.
	 * @param assetCoreDeviceGroups the asset core device groups to set.
	 */
	public void setAssetCoreDeviceGroups(String[] assetCoreDeviceGroups) {
		// Stored in the same comma-joined form as setUniqueKeys.
		StringBuilder result = new StringBuilder();
		
		if((assetCoreDeviceGroups != null) && (assetCoreDeviceGroups.length > 0)) {
			result.append(assetCoreDeviceGroups[0]);

			for(int i = 1; i < assetCoreDeviceGroups.length; i++) {
				result.append(STRING_SEPARATOR);
				result.append(assetCoreDeviceGroups[i]);
			}
		}

		updateValue("assetCoreDeviceGroups", result.toString());
	}
	
	/**
	 * Gets comma-delineated list of CI types available in assetcore that will be imported.
	 * @return asset core ci types used to filter the imported data.
	 */
	public String[] getAssetCoreImportTypes() {
		// Parses the same way as getUniqueKeys.
		String result = getValue("assetCoreImportTypes", String.class);
		
		if((result != null) && (!result.equals(""))) {
			return result.split(STRING_SEPARATOR);
		}
		
		return null;	
	}
	
	/**
	 * Sets comma-delineated list of CI types available in assetcore that will be imported.
	 * @param assetCoreImportTypes asset core ci types to set.
	 */
	public void setAssetCoreImportTypes(String[] assetCoreImportTypes) {
		// Stored in the same comma-joined form as setUniqueKeys.
		StringBuilder result = new StringBuilder();
		
		if((assetCoreImportTypes != null) && (assetCoreImportTypes.length > 0)) {
			result.append(assetCoreImportTypes[0]);

			for(int i = 1; i < assetCoreImportTypes.length; i++) {
				result.append(STRING_SEPARATOR);
				result.append(assetCoreImportTypes[i]);
			}
		}

		updateValue("assetCoreImportTypes", result.toString());
	}
	
	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_CI;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportCIOperationSettings.class;
	}
		
	@Override
	public boolean shouldKeepBackupTableInStagingArea(){
		// The backup table is kept only when existing CIs are not updated on reimport.
		return !getUpdateStatusForExistingCis();
	}
	
	@Override
	public boolean doesSupportJoinForFetchingStagingTable() {
		return true;
	}
	
	@Override
	public Map<String,String> getExtraColumnsFromSourceByKeyword(){
		// Rule columns map to themselves, so several rules on one column yield a single entry. The
		// reserved keywords LINK, full_row_content and DEVICEID are added next to the real column
		// names.
		Map<String,String> extraColumns = new HashMap<>();
		if(StringUtils.isNotEmpty(getAddressBookMappingColumnKey())){
			extraColumns.put(LINK, getAddressBookMappingColumnKey());
		}
		if(CollectionUtils.isNotEmpty(getImportDefinitionRules())){
			for( ImportDefinitionRule rule : getImportDefinitionRules()) {
				extraColumns.put(rule.getColumnIndex(), rule.getColumnIndex());
			}
		}
		// An import has one source, so at most one of these two source-specific entries is added.
		if(getImportSource().equals(ImportSource.CSV)) {
			extraColumns.put(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		
		if(getImportSource().equals(ImportSource.ASSET_CORE)) {
			extraColumns.put(DEVICEID, DEVICEID);
		}
		return extraColumns;
	}
}

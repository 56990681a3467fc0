package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.settings.ImportCIRelationshipsOperationSettings;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents an operation to import CI relationships.
 *
 */
public class ImportCIRelationshipsOperation extends ImportOperation {
	private static final long serialVersionUID = 5692044691299699732L;
	private static final String STRING_SEPARATOR = ",";
	/**
	 * This is the "reserved" keywords specified in the staging table to reference data in the query from import source
	 */
	private static final String FULL_ROW_CONTENT = "full_row_content";
	
	/*
	 * Temporary fields used to hold the related actual source and target CI definition object.
	 */
	private Definition _fromExternalMappingDefinition;
	/**
	 * Unlike the settings below, these two are held in plain fields rather than written through
	 * updateValue.
	 */
	private Definition _toExternalMappingDefinition;
	/**
	 * The default relationship used for the relationships to be imported.
	 * @return the default relationship of the CIRelationship.
	 */
	public Long getDefaultRelationship(){
		return getValue("defaultrelationship", Long.class); //$NON-NLS-1$
	}
	
	/**
	 * Set the default relationship of the CIRelationship.
	 * @param defaultRelationship default relationship.
	 */
	public void setDefaultRelationship(Long defaultRelationship) {
		updateValue("defaultrelationship", defaultRelationship);
	}
	
	/**
	 * The source field from the import source table, that provides the relationship name used to create the CI relationships.
	 * @return the source field reference.
	 */
	public String getRelationshipInSourceField(){
		return getValue("relationshipInSourceField", String.class); //$NON-NLS-1$
	}
	
	/**
	 * The source field from the import source table, that provides the relationship name used to create the CI relationships.
	 * @param relationshipInSourceField the source field reference.
	 */
	public void setRelationshipInSourceField(String relationshipInSourceField) {
		updateValue("relationshipInSourceField", relationshipInSourceField);
	}
	
	/**
	 * The ci classification definition id used in relationship**/
	public Long getContainerDefinitionId(){
		return getValue("containerDefinitionId", Long.class); //$NON-NLS-1$
	}
	
	public void setContainerDefinitionId(Long containerDefinitionId) {
		updateValue("containerDefinitionId", containerDefinitionId);
	}
		
	public Definition getFromExternalMappingDefinition() {
		return _fromExternalMappingDefinition;
	}

	public void setFromExternalMappingDefinition(Definition fromExternalMappingDefinition) {
		this._fromExternalMappingDefinition = fromExternalMappingDefinition;
	}
	
	public Definition getToExternalMappingDefinition() {
		return _toExternalMappingDefinition;
	}

	public void setToExternalMappingDefinition(Definition toExternalMappingDefinition) {
		this._toExternalMappingDefinition = toExternalMappingDefinition;
	}
	
	/**
	 * Gets the data view type filter applied to the ImportedDataView of Assetcore.
	 * @return data view type of the assetcore.
	 */
	public AssetCoreImportDataViewType getAssetCoreDataViewType() {
		// Uses its own setting key, separate from the one ImportCIOperation uses, so the CI and
		// relationship imports keep separate filters.
		String result = getValue("assetCoreDataViewTypeCIRelationships", String.class);
		
		return AssetCoreImportDataViewType.getAssetCoreDataViewType(result);
	}
	
	/**
	 * Sets the data view type filter applied to the ImportedDataView of Assetcore.
	 * @param assetCoreDataViewType data view type of the assetcore to set.
	 */
	public void setAssetCoreDataViewType(AssetCoreImportDataViewType assetCoreDataViewType) {
		String value;
		if(assetCoreDataViewType == null) {
			value = null;
		}
		else {
			value = assetCoreDataViewType.getValue();
		}
		
		updateValue("assetCoreDataViewTypeCIRelationships", value);
	}
	
	/**
	 * Gets comma-delineated list of device groups from assetcore to import from.
	 * @return asset core device groups to to import CI relationships from.
	 */
	public String[] getAssetCoreDeviceGroups() {
		// Parses the same way as ImportCIOperation. isEmpty here matches the equals("") check
		// there.
		String result = getValue("assetCoreDeviceGroupsCIRelationships", String.class);
		
		if((result != null) && (!result.isEmpty())) {
			return result.split(STRING_SEPARATOR);
		}
		
		return null;		
	}

	/**
	 * Sets comma-delineated list of device groups from assetcore to import from.
	 * @param assetCoreDeviceGroups the asset core device groups to set.
	 */
	public void setAssetCoreDeviceGroups(String[] assetCoreDeviceGroups) {
		// {"g1","g2"} is stored as "g1,g2". A null or empty array stores "", which the getter
		// returns as null.
		StringBuilder result = new StringBuilder();
		
		if((assetCoreDeviceGroups != null) && (assetCoreDeviceGroups.length > 0)) {
			result.append(assetCoreDeviceGroups[0]);

			for(int i = 1; i < assetCoreDeviceGroups.length; i++) {
				result.append(STRING_SEPARATOR);
				result.append(assetCoreDeviceGroups[i]);
			}
		}

		updateValue("assetCoreDeviceGroupsCIRelationships", result.toString());
	}
	
	/**
	 * Gets comma-delineated list of CI relationship types available in assetcore that will be imported.
	 * @return asset core relationship types used to filter the imported data.
	 */
	public String[] getAssetCoreImportTypes() {
		// An empty stored value gives null, and the rest is split on commas.
		String result = getValue("assetCoreImportTypesCIRelationships", String.class);
		
		if((result != null) && (!result.isEmpty())) {
			return result.split(STRING_SEPARATOR);
		}
		
		return null;	
	}
	
	/**
	 * Sets comma-delineated list of CI relationship types available in assetcore that will be imported.
	 * @param assetCoreImportTypes asset core relationship types to set.
	 */
	public void setAssetCoreImportTypes(String[] assetCoreImportTypes) {
		// Stored in the same comma-joined form as setAssetCoreDeviceGroups.
		StringBuilder result = new StringBuilder();
		
		if((assetCoreImportTypes != null) && (assetCoreImportTypes.length > 0)) {
			result.append(assetCoreImportTypes[0]);

			for(int i = 1; i < assetCoreImportTypes.length; i++) {
				result.append(STRING_SEPARATOR);
				result.append(assetCoreImportTypes[i]);
			}
		}

		updateValue("assetCoreImportTypesCIRelationships", result.toString());
	}
	
	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_CI_RELATIONSHIPS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportCIRelationshipsOperationSettings.class;
	}
	
	@Override
	public boolean shouldKeepBackupTableInStagingArea(){
		// This import never keeps the backup table, whatever its settings.
		return false;
	}
	
	@Override
	public boolean doesSupportJoinForFetchingStagingTable() {
		return true;
	}
	
	@Override
	public Map<String,String> getExtraColumnsFromSourceByKeyword(){
		// The relationship-name source column maps to itself so it is fetched into staging. Unlike
		// the CI import, no DEVICEID entry is added for ASSET_CORE.
		Map<String,String> extraColumns = new HashMap<>();
		String relationshipInSourceField = getRelationshipInSourceField();
		if(StringUtils.isNotEmpty(relationshipInSourceField)){
			extraColumns.put(relationshipInSourceField, relationshipInSourceField);
		}
		if(getImportSource().equals(ImportSource.CSV)) {
			extraColumns.put(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		return extraColumns;
	}
}

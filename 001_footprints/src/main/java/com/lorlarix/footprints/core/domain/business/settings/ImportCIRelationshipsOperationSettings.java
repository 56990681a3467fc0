/*
 * Declares the setting keys for importing relationships between CIs, in the same
 * annotated-constant form as ImportCIOperationSettings. It covers a default relationship, the
 * source field that holds a relationship, a container definition id and three Asset Core options.
 * The three Asset Core constants reuse the names from the CI settings class, but their strings end
 * in "CIRelationships". Because of that, both sets can be stored side by side without sharing a
 * key. Like its sibling, it is final with a private constructor and inherits RECORD_SUBMITTER.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class ImportCIRelationshipsOperationSettings extends ImportItemOperationSettings {

	/**
	 * This key is typed Long, like CONTAINER_DEFINITION_ID below, so it holds a number rather than
	 * text.
	 */
	@ConfigurationSettingSpecification(displayName = "Default relationship", description = "Default relationship", valueTypeCode=ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String DEFAULT_RELATIONSHIP = "defaultrelationship";

	@ConfigurationSettingSpecification(displayName = "Relationship in Source Field", description = "Relationship in Source Field", valueTypeCode=ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String RELATIONSHIP_IN_SOURCE_FIELD = "relationshipInSourceField";

	@ConfigurationSettingSpecification(displayName = "Container Definition ID", description = "Container Definition ID", valueTypeCode=ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String CONTAINER_DEFINITION_ID = "containerDefinitionId";

	/**
	 * Only the two relationship views are allowed here, against five for the CI import key of the
	 * same constant name. The literal "assetCoreDataViewTypeCIRelationships" keeps its stored
	 * value separate from "assetCoreDataViewType".
	 */
	@ConfigurationSettingSpecification(displayName = "Asset Core Data View Type", description = "Asset Core Data View Type (device, software, softwareRelations, networkRelations)", valueTypeCode=ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies the Asset Core Data View Type (networkRelations, softwareRelations)")
	@ConfigurationAllowedValuesSpecification(values={"networkRelations", "softwareRelations"}, descriptions={})
	public static final String ASSET_CORE_DATA_VIEW_TYPE = "assetCoreDataViewTypeCIRelationships";

	/**
	 * The suffixed literal keeps this key apart from the CI import key "assetCoreDeviceGroups",
	 * even though the constant name is the same.
	 */
	@ConfigurationSettingSpecification(displayName = "Asset Core Import Device Groups", description = "Asset Core Import Device Groups", valueTypeCode=ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies Asset Core Import Device Groups")
	public static final String ASSET_CORE_DEVICE_GROUPS = "assetCoreDeviceGroupsCIRelationships";

	@ConfigurationSettingSpecification(displayName = "Asset Core Import Types", description = "Asset Core Import Types", valueTypeCode=ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies Asset Core Import Types")
	public static final String ASSET_CORE_IMPORT_TYPES = "assetCoreImportTypesCIRelationships";
	/**
	 * Being private, this constructor prevents instantiation from outside, so callers use the
	 * constants through the class name.
	 */
	private ImportCIRelationshipsOperationSettings() {
		super();
	}

}

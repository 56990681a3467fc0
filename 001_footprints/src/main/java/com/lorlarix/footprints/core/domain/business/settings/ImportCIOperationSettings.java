/*
 * Declares the setting keys for the CI import operation as annotated string constants. Each
 * constant's annotations give its display name, description and value type, and place it in the
 * business area under the importing category; one key also carries a list of allowed values. The
 * class holds no state and has no methods of its own. It is final with a private constructor, so
 * it serves only as a catalogue of keys, and it inherits RECORD_SUBMITTER from
 * ImportItemOperationSettings. ImportCIOperationInfo points at this class through
 * getSettingKeyClass.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class ImportCIOperationSettings extends ImportItemOperationSettings {

	/**
	 * Settings are addressed by the string literal, as the keyed getters in ImportOperationInfo
	 * show, not by the Java constant name. Renaming the constant leaves the key unchanged, while
	 * editing the literal makes it a different key.
	 */
	@ConfigurationSettingSpecification(displayName = "Address Book Mapping Column Key", description = "Address Book Mapping Column Key", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
    public static final String CI_ADDRESS_BOOK_MAPPING_COLUMN_KEY = "ciAddressBookMappingColumnKey";

	@ConfigurationSettingSpecification(displayName = "Address Book field internal name", description = "Address Book field internal name", valueTypeCode=ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String ADDRESS_BOOK_FIELD_INTERNAL_NAME = "addressBookFieldInternalName";

	@ConfigurationSettingSpecification(displayName = "Status for Default Type", description = "Status for Default Type", valueTypeCode=ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String STATUS_FOR_DEFAULT_TYPE = "statusForDefaultType";

	/**
	 * The literal is all lower case ("uniquekeys"), unlike the camel-case keys around it, so code
	 * that looks it up must match that spelling exactly.
	 */
	@ConfigurationSettingSpecification(displayName = "Unique Keys", description = "Unique Keys", valueTypeCode=ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String UNIQUE_KEYS = "uniquekeys";

	/**
	 * Only the five strings in the allowed-values annotation are listed as choices, and its
	 * descriptions array is empty. ImportCIRelationshipsOperationSettings declares a constant with
	 * the same name but a different key string.
	 */
	@ConfigurationSettingSpecification(displayName = "Asset Core Data View Type", description = "Asset Core Data View Type (device, software, softwareRelations, networkRelations)", valueTypeCode=ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies the Asset Core Data View Type (device, software, softwareRelations, networkRelations)")
    @ConfigurationAllowedValuesSpecification(values={"device", "software", "softwareCatalog", "softwareRelations", "networkRelations"}, descriptions={})
	public static final String ASSET_CORE_DATA_VIEW_TYPE = "assetCoreDataViewType";

	/**
	 * This key and the two below use "Business Import" as the category display name, while the
	 * first four keys use "Application Import Item".
	 */
	@ConfigurationSettingSpecification(displayName = "Asset Core Import Device Groups", description = "Asset Core Import Device Groups", valueTypeCode=ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies Asset Core Import Device Groups")
    public static final String ASSET_CORE_DEVICE_GROUPS = "assetCoreDeviceGroups";

	@ConfigurationSettingSpecification(displayName = "Asset Core Import Types", description = "Asset Core Import Types", valueTypeCode=ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies Asset Core Import Types")
    public static final String ASSET_CORE_IMPORT_TYPES = "assetCoreImportTypes";

    /**
     * This is the only Boolean-typed key in this class; the others are String or Text.
     */
    @ConfigurationSettingSpecification(displayName = "Asset Core Import Types", description = "Asset Core Import Types", valueTypeCode=ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Business Import", description = "Specifies Asset Core Import Types")
    public static final String UPDATE_STATUS_FOR_EXISTING_CI = "updateStatusForExistingCi";

	/**
	 * Being private and calling only super(), this constructor stops instances from being made
	 * outside the class, so the constants are read through the class name.
	 */
	private ImportCIOperationSettings() {
		super();
	}

}

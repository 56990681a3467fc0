/*
 * Declares the setting names used for container definition versions, on top of the shared
 * definition-version settings inherited from the superclass. Each public static final String
 * constant holds a setting's name. The annotations stacked on it give its display name, value type
 * code, description and category, all here in the BUSINESS area under BUSINESS_DEFINITION. Only
 * the two asset-core flags also carry a default-value annotation, so every other setting in this
 * class has no declared default. The class adds nothing but constants, so an instance behaves like
 * its superclass except for the simple class name it records.
 */
package com.lorlarix.footprints.core.domain.business.settings.commons;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Extending the base class makes inherited constants such as EXTERNAL_NAME and DESCRIPTION
 * reachable through this class name. The implicit constructor runs the superclass constructor,
 * which stores "ContainerLConfigurationSettings" as the class name of each instance made here.
 */
public class ContainerLConfigurationSettings extends DefinitionVersionConfigurationSettings {

	/**
	 * A Boolean-typed flag with no default-value annotation, so this class declares no starting
	 * value for it.
	 */
	@ConfigurationSettingSpecification(	displayName = "Clean setting",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Clean Setting for ContainerDefinitionVersion only")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String CLEAN = "clean";


	/**
	 * A free-form String setting with no allowed-values or default annotation; the two settings
	 * that follow hold its singular and plural display forms.
	 */
	@ConfigurationSettingSpecification(	displayName = "Item Term",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Item Term")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String ITEM_TERM = "itemTerm";
	
	@ConfigurationSettingSpecification(	displayName = "Item Term Singular Name",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Singular name for the Item term")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String ITEM_TERM_NAME = "itemTermName";
	
	@ConfigurationSettingSpecification(	displayName = "Item Term Plural Name",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Plural name for the item term")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String ITEM_TERM_PLURAL_NAME = "itemTermPluralName";

	/**
	 * Declares "false" as the default with owner type DEFINITION. The values element is written as
	 * a single string, which Java accepts for an array-typed annotation element as a one-element
	 * array, the same as {"false"}.
	 */
	@ConfigurationSettingSpecification(	displayName = "Is Asset Core Integration Supported",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Is Asset Core Integration Supported.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	@ConfigurationDefaultValuesSpecification(	values = "false",
												ownerType = ConfigurationOwnerType.DEFINITION)												
	public static final String IS_ASSETCORE_INTEGRATION_SUPPORTED = "isAssetCoreIntegrationSupported";

	/**
	 * Has the same Boolean type and "false" default as the previous flag, but is a separate
	 * setting name, so each flag holds its own value.
	 */
	@ConfigurationSettingSpecification(	displayName = "Is Asset Core Enabled for workspace",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Is Asset Core Enabled for workspace.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	@ConfigurationDefaultValuesSpecification(	values = "false",
												ownerType = ConfigurationOwnerType.DEFINITION)												
	public static final String IS_ASSETCORE_ENABLED_FOR_WORKSPACE = "isAssetCoreEnabledForWorkspace";

	/**
	 * Created-by and updated-by are typed Long, while the created-on and updated-on settings below
	 * are typed Date; none of these four declares a default.
	 */
	@ConfigurationSettingSpecification(	displayName = "Created by",
										valueTypeCode = ConfigurationValueTypeCode.Long,
										description = "Created by")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String CREATED_BY = "createdBy";

	@ConfigurationSettingSpecification(	displayName = "Updated by",
										valueTypeCode = ConfigurationValueTypeCode.Long,
										description = "Updated by")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String UPBDATED_BY = "updatedBy";

	@ConfigurationSettingSpecification(	displayName = "Created on",
										valueTypeCode = ConfigurationValueTypeCode.Date,
										description = "Created on")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String CREATED_ON = "createdOn";

	@ConfigurationSettingSpecification(	displayName = "Updated on",
										valueTypeCode = ConfigurationValueTypeCode.Date,
										description = "Updated on")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String UPDATED_ON = "updatedOn";

	/**
	 * A Boolean flag without a default-value annotation, unlike the two asset-core flags above.
	 */
	@ConfigurationSettingSpecification(	displayName = "Is container created from template",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Is container created from template.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String IS_CREATED_FROM_TEMPLATE = "isCreatedFromTemplate";

}

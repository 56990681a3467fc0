package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Container for category tree nodes configuration settings.
 */
public class CategoryTreeNodeConfigurationSettings extends DefinitionVersionConfigurationSettings
{

    /** Setting specifying icon name of particular category Tree node. */
    @ConfigurationSettingSpecification(
            displayName = "Icon Name Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Icon Name for CategoryTreeNodeDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String ICON_NAME = "iconName";

    /** Setting specifying sorting index of particular category Tree node. */
    @ConfigurationSettingSpecification(
            displayName = "Sorting index",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Sorting index for CategoryTreeNodeDefinitionVersion")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String SORTING_INDEX = "sortingIndex";
}

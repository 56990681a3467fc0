/*
 * Declares a single setting key, gridFields, for a link control's definition version. It is
 * annotated with the Text value type, a definition-owned default value entry and the
 * business-definition category named LinkControlDefinitionVersion Settings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * The class is final. The link type holder settings use the same category display name,
 * LinkControlDefinitionVersion Settings, alongside this key.
 */
public final class LinkControlConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Fields from the item definition used to configure the grid showing linked dynamic items
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")
    @ConfigurationSettingSpecification(displayName = "Grid Fields", valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "It specifies the fields from the item definition that will be used configure grid showing linked dynamic items")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
    displayName = "LinkControlDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String FIELDS_GRID = "gridFields";

    /**
     * The private constructor prevents instantiation, so callers reference only the static key.
     */
    private LinkControlConfigurationSettings() {
    }

}

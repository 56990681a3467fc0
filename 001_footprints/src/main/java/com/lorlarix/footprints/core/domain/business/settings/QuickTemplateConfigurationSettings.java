/*
 * Declares the setting keys a quick template definition version adds to the inherited definition
 * version keys. Each key is a string constant, and its annotations file it under the business
 * definition category with a display name and a value type. Callers read and write a version's
 * settings through these constants.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys of a quick template definition version.
 */
public final class QuickTemplateConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Private, so the class only holds constants and is never instantiated from outside.
     */
    private QuickTemplateConfigurationSettings() {
    }

    /**
     * Both keys repeat the same category annotation, which puts them in one business definition
     * settings category. This key's value is read as a Long.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template Advanced Action Id",
                    valueTypeCode = ConfigurationValueTypeCode.Long,
                    description = "Quick Template Advanced Action Id")
    public static final String ADVANCED_ACTION_ID = "advancedActionId";

    /**
     * Typed as Text rather than String because one value holds several GUIDs, which the display
     * name says are separated by commas.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template View Definition Guids (comma separated)",
                    valueTypeCode = ConfigurationValueTypeCode.Text,
                    description = "Quick Template View Definition Guids (comma separated)")
    public static final String VIEW_DEFINITION_GUIDS = "viewDefinitionGuids";
}

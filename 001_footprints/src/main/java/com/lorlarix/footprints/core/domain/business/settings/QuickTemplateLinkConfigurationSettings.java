/*
 * Declares the setting keys of a quick template link definition version, on top of the inherited
 * definition version keys. A link names its link type by id and by name, the quick template it
 * points to by definition GUID, and a template name. Every key carries the same business
 * definition category annotation, so all four appear together in one settings category.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys of a quick template link definition version.
 */
public final class QuickTemplateLinkConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Private, so the class serves only as a holder of the key constants.
     */
    private QuickTemplateLinkConfigurationSettings() {
    }

    /**
     * The string value, not the constant name, is the stored key. Any code that spells the key by
     * hand must match it exactly, including the lower-case t in linktypeId. The value is read as a
     * Long.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template Link Type Id",
                    valueTypeCode = ConfigurationValueTypeCode.Long,
                    description = "Quick Template Link Type Id")
    public static final String LINK_TYPE_ID = "linktypeId";

    /**
     * A single GUID, so it is typed String. This differs from the comma-separated Text list of
     * view definition GUIDs in the quick template settings.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Linked Quick Template Definition Guid",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Linked Quick Template Definition Guid")
    public static final String TO_QUICK_TEMPLATE_DEFINITION_GUID = "toQuickTemplateDefinitionGuid";

    /**
     * The link type is also kept by name, as a String, beside its numeric id under LINK_TYPE_ID.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template Link Type Name",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Quick Template Link Type Name")
    public static final String LINK_TYPE_NAME = "linkTypeName";

    /**
     * The template name of the link, as a String. Nothing in this class ties its value to the
     * other three keys.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template Link Template Name",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Quick Template Link Template Name")
    public static final String LINK_TEMPLATE_NAME = "linkTemplateName";
}

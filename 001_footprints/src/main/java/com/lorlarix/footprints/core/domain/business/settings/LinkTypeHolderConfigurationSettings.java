/*
 * Declares two setting keys for a link type holder's definition version: the connected fields used
 * to look up the link type, typed Text, and the link direction or role, typed String. Both carry a
 * definition-owned default value annotation. They share the business-definition category whose
 * display name, LinkControlDefinitionVersion Settings, is also used by the link control settings
 * key.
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
 * The class is not final and has no private constructor, so the default public constructor remains
 * and the class can be instantiated or extended, unlike the final link control and link type
 * holders. Its connected fields key uses the Text value type, as the link control grid fields key
 * does.
 */
public class LinkTypeHolderConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Config setting for a LinkTypeHolderDefinitionVersion.
     * It is used to specify the fields from the item definition that are used
     * to perform a lookup for this link type.
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")
    @ConfigurationSettingSpecification(displayName = "Connected Fields", valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "It specifies the fields from the item definition that will be used to perform a lookup for this link type")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
    displayName = "LinkControlDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String FIELDS_CONNECTED = "connectedLinkControlFields";
    
    /**
     * Config setting for a LinkTypeHolderDefinitionVersion.
     * It is used to specify direction of link(role).
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")
    @ConfigurationSettingSpecification(displayName = "Link Direction", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies the direction of link (link role)")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
    displayName = "LinkControlDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String LINK_DIRECTION = "linkDirection";
    
    
    
}

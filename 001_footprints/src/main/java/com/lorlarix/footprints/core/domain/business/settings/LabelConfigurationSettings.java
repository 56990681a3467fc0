/*
 * Declares the string keys of three settings carried by a label's definition version: a label key,
 * a label value and a default-label flag. Each key is tagged with annotation metadata giving a
 * display name, a value type code and a description, and placing it in the business-definition
 * category named DefinitionVersion Settings. The first two keys are String-typed and the flag is
 * Boolean, and none of the three has a default value annotation.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * The class is not final and declares no constructor, so it keeps Java's default public
 * constructor and can be instantiated or extended, unlike most sibling settings holders. Each key
 * is a compile-time constant, so its string, such as labelKey, is copied into callers when they
 * compile.
 */
public class LabelConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Key of the label key setting
     */
    @ConfigurationSettingSpecification(displayName = "Label Key setting", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Label Key setting for LabelDefinitionVersion only")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
        displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String LABEL_KEY = "labelKey";
    
    
    /**
     * Key of the label value setting
     */
    @ConfigurationSettingSpecification(displayName = "Label Value setting", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Label Value setting for LabelDefinitionVersion only")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
        displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String LABEL_VALUE = "labelValue";
    
    /**
     * Key of the boolean setting marking the default label
     */
    @ConfigurationSettingSpecification(displayName = "is Default setting", valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Label Value setting for LabelDefinitionVersion only")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
        displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String IS_DEFAULT = "isDefaultLabel";

}

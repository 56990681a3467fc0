/*
 * Defines the setting keys that a value definition version can carry, as string constants with no
 * behaviour of their own. Each constant is the key itself, and its annotations attach metadata to
 * that key: the business area and business-definition category, a display name, a description and
 * a value type code. All ten keys share the same category annotation, so they are grouped together
 * under "DefinitionVersion Settings". Nothing here holds state or needs any call order, because
 * the class only supplies names and metadata for code that looks settings up by key.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * The class is final and its only constructor is private, so it can be neither instantiated nor
 * subclassed, and it is used only through its static fields. The value types differ by key:
 * sortOrder is Long; isDefault, isDeletable, isReorderable and isRenamable are Boolean; color and
 * optionValue are Any; position and contentFieldReference are String; and fieldDependencies is
 * Text. Each field is a compile-time String constant, so Java inlines its value into the classes
 * that use it. Changing a key string therefore requires recompiling those classes, and it also
 * changes the key under which the setting is stored and found.
 */
public final class ValueConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Sort Order Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Sort Order Setting",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Sort Order Setting for ValueDefinitionVersion only")
    public static final String SORT_ORDER = "sortOrder";


    /**
     * IsDefault value Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "IsDefault value Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "IsDefault value Setting for ValueDefinitionVersion only")
    public static final String IS_DEFAULT = "isDefault";


    /**
     * Color Value Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Color Value Setting",
            valueTypeCode = ConfigurationValueTypeCode.Any,
            description = "Color Value Setting for ValueDefinitionVersion")
    public static final String COLOR = "color";


    /**
     * Option Value setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Option Value setting",
            valueTypeCode = ConfigurationValueTypeCode.Any,
            description = "Option Value setting for ValueDefinitionVersion only")
    public static final String OPTION_VALUE = "optionValue";


    /**
     * isDeletable Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "isDeletable Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "If value can be deleted")
    public static final String IS_DELETABLE = "isDeletable";


    /**
     * isReorderable Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "isReorderable Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "If value can be reordered")
    public static final String IS_REORDERABLE = "isReorderable";


    /**
     * isRenamable Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "isRenamable Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "If value can be renamed")
    public static final String IS_RENAMABLE = "isRenamable";


    /**
     * Value Position ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Value Position",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Value Position setting")
    public static final String POSITION = "position";


    /**
     * Field Dependencies Configuration ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Field Dependencies Configuration",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Plural form of the External Name")
    public static final String FIELD_DEPENDENCIES = "fieldDependencies";


    /**
     * Content Field Reference ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Content Field Reference",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Content Field Reference setting")
    public static final String CONTENT_FIELD_REFERENCE = "contentFieldReference";


    /**
     * private constructor.
     */
    private ValueConfigurationSettings() {        
    }
}

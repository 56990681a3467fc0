/*
 * Declares a holder of ten String constants, each the key of one quick template value setting,
 * with category and setting annotations attached to the constant itself. Every constant carries
 * the same category annotation: BUSINESS area, BUSINESS_DEFINITION category, display name
 * "DefinitionVersion Settings". The keys therefore differ only in their setting annotation,
 * meaning display name, value type code and description. Six keys hold a value under the String,
 * Text, Date, Long, Real and Boolean type codes. The other four hold a field GUID, a field data
 * type, a field precision and an inherited flag. No state is kept, because every member is a
 * compile-time constant string.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

//Value configuration settings
public final class QuickTemplateValueConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Because the constructor is private and the class is final, no code outside this class can
     * create an instance and no subclass can exist. The class serves only as a namespace for its
     * static keys.
     */
    private QuickTemplateValueConfigurationSettings() {
    }

    /**
     * Key for the value stored as plain String. The category annotation here is repeated word for
     * word on all ten constants, so changing the category for the whole class means editing every
     * copy. Since these are compile-time constants, classes that use them hold inlined copies and
     * need recompiling when a key string changes.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Value",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Quick Template Value Definition Version String Value")
    public static final String STRING_VALUE = "stringValue";

    /**
     * Key for the Text-typed value. It differs from STRING_VALUE only in its value type code and
     * its key string, "textValue" against "stringValue".
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Text Value",
                    valueTypeCode = ConfigurationValueTypeCode.Text,
                    description = "Quick Template Value Definition Version String Text Value")
    public static final String TEXT_VALUE = "textValue";

    /**
     * Key for the Date-typed value. The type code Date is what states its type, not the display
     * name text.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Date Value",
                    valueTypeCode = ConfigurationValueTypeCode.Date,
                    description = "Quick Template Value Definition Version String Date Value")
    public static final String DATE_VALUE = "dateValue";

    /**
     * Key for the Long-typed value. The Long type code is separate from the Integer type code that
     * FIELD_PRECISION uses below.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Long Value",
                    valueTypeCode = ConfigurationValueTypeCode.Long,
                    description = "Quick Template Value Definition Version String Long Value")
    public static final String LONG_VALUE = "longValue";

    /**
     * Key for the Real-typed value, the only constant in this class declared with the Real type
     * code.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Real Value",
                    valueTypeCode = ConfigurationValueTypeCode.Real,
                    description = "Quick Template Value Definition Version String Real Value")
    public static final String REAL_VALUE = "realValue";

    /**
     * Key for the Boolean-typed value. IS_INHERITED at the end of the class is the only other
     * Boolean-typed key here.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Boolean Value",
                    valueTypeCode = ConfigurationValueTypeCode.Boolean,
                    description = "Quick Template Value Definition Version String Boolean Value")
    public static final String BOOLEAN_VALUE = "booleanValue";

    /**
     * Key for the GUID of the field definition that the value belongs to. It is typed as a String
     * value.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Field Guid",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Quick Template Value Definition Version Field Definition Guid")
    public static final String FIELD_GUID = "fieldGuid";

    /**
     * Key for the field's data type. It is stored under the String value type code, so the data
     * type is held as text.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Field Data Type",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "Quick Template Value Definition Version Field Data Type")
    public static final String FIELD_DATA_TYPE = "fieldDataType";

    /**
     * Key for the field's precision, the only constant in this class typed with the Integer value
     * type code.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Field Precision",
                    valueTypeCode = ConfigurationValueTypeCode.Integer,
                    description = "Quick Template Value Definition Version Field Precision")
    public static final String FIELD_PRECISION = "fieldPrecision";

    /**
     * Key for the inherited flag, typed Boolean. No constant in this class carries a default value
     * annotation, so none declares a default.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "DefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Quick Template String Is Inherited value",
                    valueTypeCode = ConfigurationValueTypeCode.Boolean,
                    description = "Quick Template Value Definition Version Is Inherited value")
    public static final String IS_INHERITED = "isInherited";
}

/*
 * Declares the string keys under which settings of a field definition version are stored and
 * looked up, as public compile-time constants on a class that cannot be instantiated. Each
 * constant carries annotations giving a display name, a declared value type and a description, and
 * placing it in the BUSINESS area and the BUSINESS_DEFINITION category. Some constants also
 * declare a default value with owner type DEFINITION, and a few are marked as key-mapped. The
 * class holds no state and runs no logic, so callers only read the constants and whatever metadata
 * the annotations expose.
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
import com.lorlarix.footprints.core.systemconfiguration.KeyMappedConfigurationSetting;

/**
 * Final, with a private constructor, so it can be neither subclassed nor instantiated, and only
 * its static members are usable. Each constant is a static final String initialised from a
 * literal, which makes it a compile-time constant that Java copies into every caller's class file.
 * If a value such as "sortType" were changed, a caller compiled earlier would keep sending
 * "sortType" until it is rebuilt, so change a key only together with a recompile of its users and
 * any data already stored under the old key.
 */
public final class FieldConfigurationSettings extends DefinitionVersionConfigurationSettings {
    /**
     * One of three constants here marked with KeyMappedConfigurationSetting; the others are
     * MOUSE_OVER_TEXT and HELP_TEXT. Its value type is String, which differs from the Text type
     * those two declare, so do not assume the three take the same kind of value.
     */
    @KeyMappedConfigurationSetting
    @ConfigurationSettingSpecification(
            displayName = "Field External Name Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "External Name for FieldDefinitionVersion"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_EXTERNAL_NAME = "fieldExternalName";

    /**
     * The key string is "fieldLogicalDataType", not the constant name, so anything that searches
     * stored settings must use this literal. A rename of the Java constant leaves the stored key
     * as it is.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Data Type setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Data Type for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_DATA_TYPE = "fieldLogicalDataType";


    /**
     * No default value is declared here, so a definition version that never sets this key has no
     * value for it from this class's annotations. Consumers have to handle the absent case
     * themselves.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Type Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Type for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_TYPE = "fieldType";


    /**
     * A free-form String value type. Nothing in this class limits it to a fixed set of roles, so
     * whichever code reads the setting decides what counts as a valid role.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Role Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Role for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_ROLE = "fieldRole";

    /**
     * Declared as a String with no default. The key "fieldClassification" is distinct from every
     * other key in this class, and each key here must stay unique or two settings would share one
     * stored entry.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Classification Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Classification for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_CLASSIFICATION = "fieldClassification";

    /**
     * The key is the short literal "sortType", not a "field"-prefixed one like most neighbouring
     * keys, so a search for "fieldSortType" will not find it. It has no declared default, unlike
     * the field-mapper sort orders further down, which default to "ASC".
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Values Sort Type setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "\"Sort type\" configuration setting for FieldDefinitionVersion")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String VALUES_SORT_TYPE = "sortType";

    /**
     * A plain String value type that holds a reference to a parent field. Nothing in this class
     * checks that the referenced field exists or that references do not form a cycle, so those
     * checks belong to the code that resolves the dependency.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Dependency Parent setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "\"Field dependency parent Guid\" configuration setting for FieldDefinitionVersion")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String DEPENDENCY_PARENT_GUID = "dependencyParentGuid";

    /**
     * A Boolean setting with no declared default, unlike IS_GLOBALLY_SEARCHED just below, which
     * defaults to "false". A reader of this key must therefore decide how an unset value behaves.
     */
    @ConfigurationSettingSpecification(
            displayName = "isGridColumn Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Field Classification for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String IS_GRID_COLUMN = "isGridColumn";

    /**
     * The first constant in this class with a ConfigurationDefaultValuesSpecification. Its default
     * is given as the string "false" even though the value type is Boolean, so whatever applies
     * defaults has to parse the text into a Boolean.
     */
    @ConfigurationSettingSpecification(
            displayName = "isGloballySearched Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Field Classification for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "false")
    public static final String IS_GLOBALLY_SEARCHED = "isGloballySearched";

    /**
     * A String value type with no default. It is separate from LOOKUP_PERMISSION further down, so
     * a field can carry one permission value for itself and a different one for its lookup.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Permission Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Permission Setting for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String FIELD_PERMISSION = "fieldPermission";

    /**
     * The value type is Long, so a length bound written as text such as "12" has to parse as a
     * whole number. Nothing in this class relates MIN_LENGTH to MAX_LENGTH, so a stored minimum of
     * 20 with a maximum of 10 is not rejected here.
     */
    @ConfigurationSettingSpecification(
            displayName = "Min Length Setting",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Min Length Setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String MIN_LENGTH = "minLength";

    /**
     * Pairs with MIN_LENGTH and shares its Long type. Neither constant declares a default, so
     * either bound can be absent independently of the other.
     */
    @ConfigurationSettingSpecification(
            displayName = "Max Length setting",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Max Length Setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String MAX_LENGTH = "maxLength";

    /**
     * A String value type with no default. Together with REGEXP and the length and value bounds it
     * makes up the field's validation-related keys, and no ordering or precedence among them is
     * expressed in this class.
     */
    @ConfigurationSettingSpecification(
            displayName = "Field Validation Type Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Field Validation Type Setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String FIELD_VALIDATION_TYPE = "fieldValidationType";

    /**
     * The pattern is stored as plain String text. This class never compiles it, so a malformed
     * expression such as "[a-" is not caught when the setting is defined.
     */
    @ConfigurationSettingSpecification(
            displayName = "Regular Expression Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Regular expression Setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String REGEXP = "regexp";

    /**
     * The value type is Any rather than a fixed numeric type, unlike the Long used by MIN_LENGTH.
     * Code reading this key must therefore not assume it gets a Long back.
     */
    @ConfigurationSettingSpecification(
            displayName = "Min Value Setting",
            valueTypeCode = ConfigurationValueTypeCode.Any,
            description = "Min Value Setting for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String MIN_VALUE = "minValue";

    /**
     * Shares the Any value type with MIN_VALUE, and no default or ordering between the two bounds
     * is declared. A value bound may also come back in a different type from a length bound.
     */
    @ConfigurationSettingSpecification(
            displayName = "Max Value setting",
            valueTypeCode = ConfigurationValueTypeCode.Any,
            description = "Max Value Setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String MAX_VALUE = "maxValue";

    @ConfigurationSettingSpecification(
            displayName = "Precision setting",
            valueTypeCode = ConfigurationValueTypeCode.Integer,
            description = "Precision setting for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String PRECISION = "precision";

    @ConfigurationSettingSpecification(
            displayName = "AutogeneratedStartValue setting",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "AutogeneratedStartValue for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String AUTOGENERATED_START_VALUE = "autogeneratedStartValue";

    /**
     * A String with no default. It is stored separately from the numeric start value, so a
     * maintainer combining the two into one generated value must read both keys.
     */
    @ConfigurationSettingSpecification(
            displayName = "AutogeneratedPrefixValue Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "AutogeneratedPrefixValue for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String AUTOGENERATED_PREFIX_VALUE = "autogeneratedPrefixValue";

    /**
     * Marked KeyMappedConfigurationSetting, like FIELD_EXTERNAL_NAME and HELP_TEXT. It declares
     * the Text value type rather than String.
     */
    @KeyMappedConfigurationSetting
    @ConfigurationSettingSpecification(
            displayName = "Mouseover text Setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Text to be shown when mouse hovers over field")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    public static final String MOUSE_OVER_TEXT = "mouseOverText";

    /**
     * The last of the three key-mapped constants. Like MOUSE_OVER_TEXT it uses the Text value
     * type, and neither declares a default value.
     */
    @KeyMappedConfigurationSetting
    @ConfigurationSettingSpecification(
            displayName = "Help Text setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Help Text")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    public static final String HELP_TEXT = "helpText";

    /**
     * Defaults to "false" with owner type DEFINITION. The lookup-related keys that follow
     * (trigger, recursion, permission, contact selection, append, sort fields and order) all
     * declare DEFINITION-owned defaults too, so a new setting in this group would follow the same
     * pattern.
     */
    @ConfigurationSettingSpecification(
            displayName = "Is lookup field Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if the field is configured as a lookup field")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String IS_LOOKUP_FIELD = "isLookupField";

    /**
     * A Boolean with a "false" default, given as text like every other default in this class. The
     * default sits in an annotation attribute, so changing it means recompiling this class.
     */
    @ConfigurationSettingSpecification(
            displayName = "Is journaling field Setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if the field is configured as a journaling field")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String IS_JOURNALING_FIELD = "isJournalingField";

    /**
     * Default "false". The description ties this setting to lookups triggered on save, so it sits
     * alongside IS_LOOKUP_FIELD, but nothing in this class makes one setting depend on the other.
     */
    @ConfigurationSettingSpecification(
            displayName = "Automatically fill in data when a form is saved",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if when saving a form and the current user is a customer, the lookup should be triggered.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String TRIGGER_LOOKUP_WHEN_SAVING = "triggerLookupWhenSaving";

    /**
     * The constant name is spelt TRIGGER_LOOKUP_RECUSIVELY while its key is
     * "triggerLookupRecursively". Refer to the constant in code and to the key string in stored
     * data. It defaults to "false".
     */
    @ConfigurationSettingSpecification(
            displayName = "If a lookup populates another lookup field, trigger that lookup",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if when triggering this lookup, all the lookup fields that were populated should be triggered as well.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String TRIGGER_LOOKUP_RECUSIVELY = "triggerLookupRecursively";

    /**
     * A String value type whose default is an empty string, with owner type DEFINITION. It is kept
     * apart from FIELD_PERMISSION, which declares no default.
     */
    @ConfigurationSettingSpecification(
            displayName = "Lookup permission",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines if when triggering this lookup, all the lookup fields that were populated should be triggered as well.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "")
    public static final String LOOKUP_PERMISSION = "lookupPermission";

    /**
     * A Boolean defaulting to "false". Because every lookup trigger flag here defaults to "false",
     * a newly defined field does not turn on any of them unless a value is stored.
     */
    @ConfigurationSettingSpecification(
            displayName = "Trigger this lookup when selecting a contact",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if when selecting a contact, this lookup should be triggered.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String TRIGGER_LOOKUP_WHEN_SELECTING_CONTACT = "triggerLookupWhenSelectingContact";

    /**
     * Defaults to "false". Together with the other lookup settings it is keyed per field
     * definition version, so each lookup field carries its own copy of the flag.
     */
    @ConfigurationSettingSpecification(
            displayName = "Append data in multi-line fields if multiple matches are found",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if when multiple results are returned in a lookup, the multiline fields should contain an appended version of all the rows.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String APPEND_DATA_IN_MULTILINE_FIELDS = "appendDataInMultilineFields";

    /**
     * One of four field-mapper sort keys: a first and second field, each paired with an order.
     * Both sort-field keys default to an empty string.
     */
    @ConfigurationSettingSpecification(
            displayName = "First Sort Field",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines the first sort field for the field mapper.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "")
    public static final String FIELD_MAPPER_FIRST_SORT_FIELD = "fieldMapperFirstSortField";

    /**
     * The secondary sort field. Its default mirrors FIELD_MAPPER_FIRST_SORT_FIELD, so a new
     * definition starts with both sort fields set to the same empty default.
     */
    @ConfigurationSettingSpecification(
            displayName = "Second Sort Field",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines the second sort field for field mapper.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "")
    public static final String FIELD_MAPPER_SECOND_SORT_FIELD = "fieldMapperSecondSortField";

    /**
     * A String defaulting to the text "ASC". The value type is String, not an enumeration, so this
     * class does not restrict the order to any fixed set of values.
     */
    @ConfigurationSettingSpecification(
            displayName = "First Sort Order",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines the first sort order for field mapper.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "ASC")
    public static final String FIELD_MAPPER_FIRST_SORT_ORDER = "fieldMapperFirstSortOrder";

    /**
     * Defaults to "ASC", matching the first sort order. Each sort order is stored under its own
     * key, independent of its sort field, so a maintainer must keep the pairs aligned by hand.
     */
    @ConfigurationSettingSpecification(
            displayName = "Second Sort Order",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines the second sort order for field mapper.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "ASC")
    public static final String FIELD_MAPPER_SECOND_SORT_ORDER = "fieldMapperSecondSortOrder";

    /**
     * The constant name says LOOKUP_FIELD_ORDER but the key is "lookupOrder". The value type is
     * String, so the default "0" is text, and a text comparison puts "10" before "9"; parse the
     * value before ordering lookups by number.
     */
    @ConfigurationSettingSpecification(
            displayName = "Lookup Order",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Defines the order of this lookup.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "0")
    public static final String LOOKUP_FIELD_ORDER = "lookupOrder";

    /**
     * A String with no default, holding an owner identifier as text. This class does not constrain
     * its format.
     */
    @ConfigurationSettingSpecification(
            displayName = "Shared field owner id Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Shared field owner id for FieldDefinitionVersion only")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings")
    public static final String SHARED_FIELD_OWNER_ID = "sharedFieldOwnerId";

    /**
     * Declared as Integer with no default, so an unset value is absent rather than zero. The key
     * string is "amountOfAssignee", which does not match the constant name word for word.
     */
    @ConfigurationSettingSpecification(
            displayName = "Number of Assignees Setting",
            valueTypeCode = ConfigurationValueTypeCode.Integer,
            description = "Number of Assignees for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String AMOUNT_OF_ASSIGNEE = "amountOfAssignee";

    /**
     * A Boolean with no declared default, so a reader needs its own fallback when the key is
     * unset. This differs from the lookup flags, which all default to "false".
     */
    @ConfigurationSettingSpecification(
            displayName = "Allow Team Assignment setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Allow team assignment for FieldDefinitionVersion only"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String ALLOW_TEAM_ASSIGNMENT = "allowTeamAssignment";

    /**
     * A String identifier with no default. Because its value type is String, a numeric-looking
     * identifier is still stored and compared as text.
     */
    @ConfigurationSettingSpecification(
            displayName = "assetCoreAttributeId Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "ID of the Asset Core attribute that the field represents"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String ASSET_CORE_ATTRIBUTE_ID = "assetCoreAttributeId";

    /**
     * A Boolean with no declared default. Unlike IS_AUTO_FILTER_FIELD and ORG_UNIT, it does not
     * carry a ConfigurationDefaultValuesSpecification.
     */
    @ConfigurationSettingSpecification(
            displayName = "Is internal",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Is internal"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String IS_INTERNAL = "isInternal";


    /**
     * A String value type with no default. Compare TEMPLATE_VALUE, which holds its value as a
     * Long.
     */
    @ConfigurationSettingSpecification(
            displayName = "categoryTreeValue Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Value of the Category Tree field"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String CATEGORY_TREE_VALUE = "categoryTreeValue";

    /**
     * The key literal is "isAutoFilerField", which does not spell the constant name
     * IS_AUTO_FILTER_FIELD letter for letter. Stored data is keyed by the literal, so match it
     * exactly. It defaults to "false".
     */
    @ConfigurationSettingSpecification(
            displayName = "Is auto-filter field setting",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Is auto-filter field"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String IS_AUTO_FILTER_FIELD = "isAutoFilerField";


    /**
     * Declared as Long, unlike the String-typed CATEGORY_TREE_VALUE and IMAGE_PATH. A stored value
     * must therefore parse as a whole number.
     */
    @ConfigurationSettingSpecification(
            displayName = "Template Value setting",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Value of the Template field"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String TEMPLATE_VALUE = "templateValue";

    /**
     * A String path with no default. Nothing in this class checks the path's format or whether it
     * resolves to anything.
     */
    @ConfigurationSettingSpecification(
            displayName = "Image Field setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Path of the image field"
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"
    )
    public static final String IMAGE_PATH = "imagePath";

    /**
     * The key "valuesSystemManaged" has a different wording from the display name, so search by
     * the key literal. It defaults to "false" with owner type DEFINITION.
     */
    @ConfigurationSettingSpecification(
            displayName = "Lock field values change",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Defines if when selecting a contact, this lookup should be triggered.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false")
    public static final String VALUES_SYSTEM_MANAGED = "valuesSystemManaged";

    /**
     * A Boolean defaulting to "false", so a field takes part in Organizational Unit permission
     * only when a value of true is stored for it.
     */
    @ConfigurationSettingSpecification(
            displayName = "Is used for Organizational Unit permission",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Indicates if the field is used for Organizational Unit permission.")
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Setting")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = "false"
    )
    public static final String ORG_UNIT = "orgUnit";

    /**
     * An empty private constructor. It stops instances from being created with new, and together
     * with the final modifier it leaves only the static constants for callers to use.
     */
    private FieldConfigurationSettings() {
    }
}

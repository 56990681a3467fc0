/*
 * Holds four String keys for relationship definition version settings. Each is tagged with the
 * same BUSINESS area and BUSINESS_DEFINITION category under the display name
 * "RelationshipDefinitionVersion Settings". Three of the keys also carry a default value
 * annotation for the DEFINITION owner type, and each key states its value type through its setting
 * annotation. No state is kept; the keys are compile-time constants, so dependent classes hold
 * inlined copies and must be recompiled when a key string changes.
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

public final class RelationshipConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * The private constructor in a final class allows no instances and no subclasses, so the keys
     * are reached only statically.
     */
    private RelationshipConfigurationSettings() {
    }

    /**
     * Key for the relationship's enabled state, typed Boolean. Its default for the DEFINITION
     * owner type is a one-element array holding the string "false", not a boolean literal.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "RelationshipDefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = {"false"}
    )
    @ConfigurationSettingSpecification(
                    displayName = "State of Relationship",
                    valueTypeCode = ConfigurationValueTypeCode.Boolean,
                    description = "State of Relationship")
    public static final String ENABLED = "enabled";

    /**
     * Key for the relationship's direction, typed String. It is the only key in this class without
     * a default value annotation.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "RelationshipDefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
                    displayName = "Directionality",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "It explains the direction for which the Relationship Definition Version exists")
    public static final String DIRECTIONALITY = "directionality";

    /**
     * Key "connectedFields", typed String. The constant is named FIELDS_CONNECTED while the key
     * string puts the words the other way round, so a text search for the key must use the string.
     * Its default for the DEFINITION owner type is a one-element array.
     */
    @ConfigurationCategorySpecification(
                    area = ConfigurationAreaType.BUSINESS,
                    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
                    displayName = "RelationshipDefinitionVersion Settings",
                    description = "Category of the Settings for Definition Version")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = {""}
    )
    @ConfigurationSettingSpecification(
                    displayName = "Connected Fields",
                    valueTypeCode = ConfigurationValueTypeCode.String,
                    description = "It specifies the fields from the item definition that will be used to perform a lookup for this link type")
    public static final String FIELDS_CONNECTED = "connectedFields";


    /**
     * Key "unmatchedFields", typed String. It has the same one-element defaults array for the
     * DEFINITION owner type as FIELDS_CONNECTED, and again the constant name and the key string
     * put the words in opposite order.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "RelationshipDefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationDefaultValuesSpecification(
            ownerType = ConfigurationOwnerType.DEFINITION,
            values = {""}
    )
    @ConfigurationSettingSpecification(
            displayName = "Unmatched copy fields.",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It may specify the Unmatched Field that will be appended with all unmatched fields when a related item is created")
    public static final String FIELDS_UNMATCHED = "unmatchedFields";
}

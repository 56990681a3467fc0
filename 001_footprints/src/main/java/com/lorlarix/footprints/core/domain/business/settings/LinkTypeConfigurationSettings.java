/*
 * Declares nine setting keys that describe a link type's definition version: the name, item type
 * and cardinality of each of its two nodes, plus a color, a group name and a symmetric-link flag.
 * Every key carries a definition-owned default value annotation, a setting annotation with a
 * display name, value type and description, and a business-definition category annotation. All
 * keys are String-typed except SYMMETRIC_LINK, which is Boolean and is the only key whose default
 * annotation lists false. The class is final with a private constructor, so it serves purely as a
 * set of static constants.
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
 * The node settings come in pairs for node 1 and node 2, covering name, item type and cardinality.
 * Within each pair, the key strings and descriptions differ only in the node number, but the node
 * 2 item type's display name reads just "Item type". The color and group keys are stored as
 * linkTypeColor and linkTypeGroup, not as the constant names. GROUP's category display name is
 * "Link Type Definition Version settings", while the other keys use "LinkTypeDefinitionVersion
 * Settings". Declaring node 2 before node 1 has no effect on the constants' values.
 */
public final class LinkTypeConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Name of Node 2 Dynamic Item
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Node 2 Name", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies the Node 2 name that will be visible to the end user")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String NODE2_NAME = "node2Name";

    /**
     * Name of Node 1 Dynamic Item
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Node 1 Name", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies the Node 1 name that will be visible to the end user")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String NODE1_NAME = "node1Name";

    /**
     * Color of Link Type
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "color", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "The color of the link type for visual effects")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String COLOR = "linkTypeColor";


    /**
     * Node 1 type.
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Item type Node 1", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies subtype name for a Node 1 definition version")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String ITEM_TYPE_NODE1 = "itemTypeNode1";

    /**
     * Node 2 type.
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Item type ", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies subtype name for a Node 2 definition version")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String ITEM_TYPE_NODE2 = "itemTypeNode2";

    /**
     * Node 1 cardinality.
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Cardinality Node 1", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies cardinality for a Node 1 definition version")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String CARDINALITY_NODE1 = "cardinalityNode1";

    /**
     * Node 2 cardinality.
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")    
    @ConfigurationSettingSpecification(displayName = "Cardinality Node 2", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "It specifies cardinality for a Node 2 definition version")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String CARDINALITY_NODE2 = "cardinalityNode2";

    /**
     * Property for a Link Type definition. Group of link type
     */
    @ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "")
    @ConfigurationSettingSpecification(displayName = "Group", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Group Name of Link Type")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
    displayName = "Link Type Definition Version settings", description = "Category of the Settings for Definition Version")
    public final static String GROUP = "linkTypeGroup";

    /**
     * Property for a Link Type definition. Symmetric Link or not
     */
    @ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.DEFINITION)
    @ConfigurationSettingSpecification(displayName = "SymmetricLink", valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Symmetric value of link type")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "LinkTypeDefinitionVersion Settings", description = "Category of the Settings for Definition Version")
    public final static String SYMMETRIC_LINK = "symmetricLink";

    /**
     * The private constructor, with the class final, means nothing can create or extend it. The
     * keys are reached only through references such as LinkTypeConfigurationSettings.NODE1_NAME.
     */
    private LinkTypeConfigurationSettings() {
    }

}

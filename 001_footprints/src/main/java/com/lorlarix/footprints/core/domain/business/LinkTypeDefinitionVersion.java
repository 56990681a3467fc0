/*
 * Describes a link type between two nodes. For node 1 and node 2 it stores a name, an item type
 * and a cardinality each, plus a colour, a group and a symmetric flag, all as named values in the
 * inherited store. It is a JAXB root element, and toString reports its state by reflection.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.LinkTypeConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * With access type NONE, JAXB binds only annotated members. None of the getters here are
 * annotated, so none of their values are written through these accessors.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "linkTypeDefinitionVersion")
public class LinkTypeDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = -4701488934821339152L;

    public String getNode2Name() {
        return getValue("node2Name", String.class);
    }

    public void setNode2Name(String node2Name) {
        updateValue("node2Name", node2Name);
    }

    public String getNode1Name() {
        return getValue("node1Name", String.class);
    }

    public void setNode1Name(String node1Name) {
        updateValue("node1Name", node1Name);
    }

    public String getColor() {
        return getValue("linkTypeColor", String.class);
    }

    public void setColor(String color) {
        updateValue("linkTypeColor", color);
    }

    public String getItemTypeNode1() {
        return getValue("itemTypeNode1", String.class);
    }

    /**
     * The parameter name says subtype, but the value is stored under the same key that
     * getItemTypeNode1 reads.
     */
    public void setItemTypeNode1(String itemSubtypeNode1) {
        updateValue("itemTypeNode1", itemSubtypeNode1);
    }

    public String getItemTypeNode2() {
        return getValue("itemTypeNode2", String.class);
    }

    public void setItemTypeNode2(String itemSubtypeNode2) {
        updateValue("itemTypeNode2", itemSubtypeNode2);
    }

    public CardinalityType getCardinalityNode1() {
        return getValue("cardinalityNode1", CardinalityType.class);
    }

    public void setCardinalityNode1(CardinalityType cardinalityType) {
        updateValue("cardinalityNode1", cardinalityType);
    }

    public CardinalityType getCardinalityNode2() {
        return getValue("cardinalityNode2", CardinalityType.class);
    }

    public void setCardinalityNode2(CardinalityType cardinalityType) {
        updateValue("cardinalityNode2", cardinalityType);
    }

    public String getGroup() {
        return getValue("linkTypeGroup", String.class);
    }

    public void setGroup(String group) {
        updateValue("linkTypeGroup", group);
    }

    /**
     * Unlike the other getters here, this one passes Boolean.FALSE to getValue as a default.
     */
    public Boolean getSymmetricLink() {
        return getValue("symmetricLink", Boolean.class, Boolean.FALSE);
    }

    public void setSymmetricLink(Boolean symmetricLink) {
        updateValue("symmetricLink", symmetricLink);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return LinkTypeConfigurationSettings.class;
    }

    /**
     * Reflects over the instance fields of this object and its superclasses. Static fields such as
     * serialVersionUID are excluded by default.
     */
    @Override
    public String toString() {
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
        return builder.toString();
    }
}

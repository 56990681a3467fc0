/*
 * Represents a named subtype of a DefinitionType, optionally nested under a parent subtype, and
 * carries the query names and well-known subtype names used to look subtypes up. Identity for
 * equals and hashCode rests on the name alone, so two subtypes with the same name match even when
 * their ids, types or parents differ. JAXB writes only the attribute-annotated getters, because
 * member access is set to NONE.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * With access NONE, only id, definitionType, name and description are bound as XML attributes;
 * parent and maxInParent are left out.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "definitionSubtype")
public class DefinitionSubtype implements DomainObject {
    private static final long serialVersionUID = 3884838029859708415L;
    /**
     * Query names, each prefixed with the class name to keep them distinct.
     */
    public static final String FIND_DEFINITION_SUBTYPE_BY_NAME = "DefinitionSubtype.findDefinitionSubtypeByName";
    public static final String FIND_DEFINITION_SUBTYPE_BY_DEFINITION_TYPE = "DefinitionSubtype.findDefinitionSubtypeByDefinitionType";
    public static final String FIND_ALL_DEFINITION_SUBTYPE = "DefinitionSubtype.findAll";
    public static final String FIND_CHILD_DEFINITION_SUBTYPES = "DefinitionSubtype.findChildSubtypes";
    public static final String FIND_BY_ID = "DefinitionSubtype.findById";

    /**
     * Well-known subtype names; each constant's value equals its identifier, e.g. CMDB is "CMDB".
     */
    public static final String CONTACT = "CONTACT";
    public static final String MASTER_CONTACT = "MASTER_CONTACT";
    public static final String TICKET = "TICKET";
    public static final String SURVEY = "SURVEY";
    public static final String ASSET = "ASSET";
    public static final String WORKSPACE = "WORKSPACE";
    public static final String SOLUTION = "SOLUTION";
    public static final String SERVICE_LEVEL_TARGET = "SERVICE_LEVEL_TARGET";
    public static final String CONTRACT = "CONTRACT";
    public static final String SERVICE = "SERVICE";
    public static final String CI = "CI";
    public static final String WORK_TARGET = "WORK_TARGET";
    public static final String CMDB = "CMDB";

    /**
     * Held as Integer internally while the accessors expose Long, converting on every get and set.
     */
    private Integer _id;
    private DefinitionType _definitionType;
    private DefinitionSubtype _parent;
    private String _name;
    private String _description;
    private Integer _maxInParent;

    public DefinitionSubtype() {
    }

    public DefinitionSubtype(String name) {
        _name = name;
    }

    @Override
    @XmlAttribute
    public Long getId() {
        if (_id == null) {
            return null;
        } else {
            return _id.longValue();
        }
    }

    /**
     * Narrows with intValue, which keeps only the low 32 bits, so only ids within int range
     * round-trip unchanged; e.g. 42L stores 42 and getId returns 42L. Null clears the id.
     */
    public void setId(Long id) {
        if (id == null) {
            _id = null;
        } else {
            _id = id.intValue();
        }
    }

    @XmlAttribute
    public DefinitionType getDefinitionType() {
        return _definitionType;
    }

    public void setDefinitionType(DefinitionType definitionType) {
        _definitionType = definitionType;
    }

    public DefinitionSubtype getParent() {
        return _parent;
    }

    public void setParent(DefinitionSubtype parent) {
        _parent = parent;
    }

    @XmlAttribute
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @XmlAttribute
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Integer getMaxInParent() {
        return _maxInParent;
    }

    public void setMaxInParent(Integer maxInParent) {
        _maxInParent = maxInParent;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11, 31).append(_name);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public final boolean equals(Object other) {
        return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((DefinitionSubtype) other));
    }

    private boolean isEquals(DefinitionSubtype other) {
        EqualsBuilder builder = new EqualsBuilder();

        builder.append(_name, other._name);

        return builder.isEquals();
    }

    @Override
    public String toString() {
        // Includes the parent, whose own toString in turn includes its parent, so the output grows
        // with the depth of the chain.
        ToStringBuilder toStringBuilder = new ToStringBuilder(this).append("name", _name).append(
                "description", _description).append("definitionType", _definitionType).append(
                "parent", _parent).append("maxInParent", _maxInParent);

        return toStringBuilder.toString();
    }
}

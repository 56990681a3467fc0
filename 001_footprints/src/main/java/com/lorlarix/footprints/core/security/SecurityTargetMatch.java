package com.lorlarix.footprints.core.security;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represention of a target that the security layer needs to apply a security
 * rule to
 * 
 */
public abstract class SecurityTargetMatch implements Serializable {
    private static final long serialVersionUID = 323641012442747352L;

    private String _attributeId;
    private String _value;

    public SecurityTargetMatch(String attributeId, String value) {
        // A null id throws NullPointerException and an empty id throws IllegalArgumentException.
        Validate.notEmpty(attributeId);
        _attributeId = attributeId;
        // A null value is stored as an empty string, so getValue never returns null and null
        // equals "".
        if (value == null) {
            _value = "";
        } else {
            _value = value;
        }
    }

    /**
     * @return the attribute id identifying this match
     */
    public String getAttributeId() {
        return _attributeId;
    }

    /**
     * @return the value of this match, an empty string if none was given
     */
    public String getValue() {
        return _value;
    }

    /**
     * @return the match type of this object
     */
    public abstract TargetMatchType getMatchType();

    /**
     * Hash code built from the match type, attribute id and value, consistent
     * with {@link #equals(Object)}
     */
    @Override
    public int hashCode() {
        // The type's name is hashed while equals compares the enum itself. Both identify the same
        // constant, so the two stay consistent.
        return new HashCodeBuilder().append(getMatchType().toString()).append(getAttributeId()).append(getValue()).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this) || (obj instanceof SecurityTargetMatch && equals((SecurityTargetMatch) obj));
    }

    private boolean equals(SecurityTargetMatch object) {
        // The match type is part of equality, so a subject and a resource with the same id and
        // value are not equal.
        return new EqualsBuilder().append(getMatchType(), object.getMatchType())
            .append(getAttributeId(), object.getAttributeId()).append(getValue(), object.getValue()).isEquals();
    }

    @Override
    public String toString() {
        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        sb.append("matchType", getMatchType());
        sb.append("attributeId", getAttributeId());
        sb.append("value", getValue());
        return sb.toString();
    }
}

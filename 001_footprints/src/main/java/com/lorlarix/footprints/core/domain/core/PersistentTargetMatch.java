/*
 * Records one target-match rule of a persisted security policy: a match type, a non-empty
 * attribute id, an optional value and a back-reference to the owning policy. The constructor
 * requires the policy and match type to be non-null and copies the policy's creation date, so a
 * match holds the same Date instance as its policy. All setters are private, so after construction
 * the fields change only through reflection. Equality and hashing use the owning policy's id
 * rather than the policy object itself.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.security.TargetMatchType;

import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class PersistentTargetMatch implements DomainObject {
    private static final long serialVersionUID = 49402928844943L;

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    private void setId(Long id) {
        _id = id;
    }

    private TargetMatchType _targetMatchType;
    public TargetMatchType getTargetMatchType() {
        return _targetMatchType;
    }
    @SuppressWarnings("unused")
    private void setTargetMatchType(TargetMatchType targetMatchType) {
        _targetMatchType = targetMatchType;
    }

    private String _attributeId;
    public String getAttributeId() {
        return _attributeId;
    }
    @SuppressWarnings("unused")
    private void setAttributeId(String attributeId) {
        _attributeId = attributeId;
    }

    private String _value;
    public String getValue() {
        return _value;
    }
    @SuppressWarnings("unused")
    private void setValue(String value) {
        _value = value;
    }

    private PersistentSecurityPolicy _persistentPolicy;
    public PersistentSecurityPolicy getPersistentPolicy() {
        return _persistentPolicy;
    }
    @SuppressWarnings("unused")
    private void setPersistentPolicy(PersistentSecurityPolicy persistentPolicy) {
        _persistentPolicy = persistentPolicy;
    }

    private Date _createDate;
    public Date getCreateDate() {
        return _createDate;
    }
    @SuppressWarnings("unused")
    protected void setCreateDate(Date date) {
        _createDate = date;
    }

    public PersistentTargetMatch(PersistentSecurityPolicy persistentPolicy,
                                 TargetMatchType matchType,
                                 String attributeId,
                                 String value) {
        Validate.notNull(persistentPolicy);
        Validate.notNull(matchType);
        Validate.notEmpty(attributeId);

        _persistentPolicy = persistentPolicy;
        _targetMatchType = matchType;
        _attributeId = attributeId;
        // The value is not checked, so it may be null or empty.
        _value = value;

        // Shares the policy's Date reference. A policy built through its public constructor
        // already has its date set, so the date is non-null here in that case.
        _createDate = persistentPolicy.getCreateDate();
    }

    @SuppressWarnings("unused")
    private PersistentTargetMatch() {
    }

    /**
     * Hashes the policy's id instead of the policy, which keeps a match's hash independent of the
     * policy's content and match set; matches under two unsaved policies both see a null policy id
     * here.
     */
    @SuppressWarnings("boxing")
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_persistentPolicy.getId())
            .append(_targetMatchType)
            .append(_attributeId)
            .append(_value)
            .append(_createDate)
            .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj
            || obj instanceof PersistentTargetMatch
            && equals((PersistentTargetMatch) obj);
    }

    /**
     * Compares the same fields that hashCode uses, so equal matches hash alike.
     */
    @SuppressWarnings("boxing")
    private boolean equals(final PersistentTargetMatch object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_persistentPolicy.getId(), object._persistentPolicy.getId())
            .append(_attributeId, object._attributeId)
            .append(_targetMatchType, object._targetMatchType)
            .append(_value, object._value)
            .append(_createDate, object._createDate)
            .isEquals();
    }
}

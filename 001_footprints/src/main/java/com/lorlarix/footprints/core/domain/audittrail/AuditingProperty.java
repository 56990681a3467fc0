/*
 * A persisted description of one audited property: the owning class name, the property's type
 * name, the collection type name when it is a collection, the property name, a one-character value
 * type and a definition id. Equality and hashing use only those six descriptive fields, so the
 * database id and the auditing flag never affect whether two instances match.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@NotAuditable
public class AuditingProperty implements DomainObject {

    private static final long serialVersionUID = -5305269942901166627L;

    private Long _id;

    // Class this property belongs to.
    private String _domainClass;

    // Class of the property.
    private String _propertyClassName;

    // Class of the collection. If property is collection
    private String _collectionClassName;

    // Property name.
    private String _propertyName;

    private Character _valueType;

    /**
     * Part of equality, so the same property under two different definition ids gives two distinct
     * records.
     */
    private Long _definitionId;

    /**
     * New instances start as auditable. The flag is left out of equals and hashCode, so toggling
     * it does not move an instance within a hashed collection.
     */
    private Boolean _isAuditable = true;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getDomainClass() {
        return _domainClass;
    }

    public void setDomainClass(String domainClass) {
        this._domainClass = domainClass;
    }

    public String getPropertyClassName() {
        return _propertyClassName;
    }

    public void setPropertyClassName(String propertyClassName) {
        this._propertyClassName = propertyClassName;
    }

    public String getCollectionClassName() {
        return _collectionClassName;
    }

    public void setCollectionClassName(String collectionClassName) {
        this._collectionClassName = collectionClassName;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        this._propertyName = propertyName;
    }

    public Character getValueType() {
        return _valueType;
    }

    public void setValueType(Character valueType) {
        this._valueType = valueType;
    }

    public Long getDefinitionId() {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this._definitionId = definitionId;
    }

    public Boolean getIsAuditable() {
        return _isAuditable;
    }

    public void setIsAuditable(Boolean isAuditable) {
        this._isAuditable = isAuditable;
    }

    /**
     * Uses the same six fields as equals and leaves out _id. An unsaved instance with a null id
     * therefore hashes the same as its persisted copy, which keeps the equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_domainClass).append(_propertyClassName).append(_collectionClassName).append(_propertyName).append(_valueType).append(_definitionId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check short-circuits, and instanceof rejects null and other types before
        // the private overload is reached.
        return this == obj || (obj instanceof AuditingProperty && equals((AuditingProperty)obj));
    }

    /**
     * EqualsBuilder compares each pair null-safely, so two nulls count as equal; for example, two
     * non-collection properties, both with a null collection class name, can still match.
     */
    private boolean equals(AuditingProperty object){
        return new EqualsBuilder()
                .append(_domainClass, object._domainClass)
                .append(_propertyClassName, object._propertyClassName)
                .append(_collectionClassName, object._collectionClassName)
                .append(_propertyName, object._propertyName)
                .append(_valueType, object._valueType)
                .append(_definitionId, object._definitionId)
                .isEquals();
    }

    @Override
    public String toString() {
        // Only the id, the name, the owning class and the collection class are printed; the value
        // type and the definition id are not.
        return "AuditingProperty [id=" + _id + ", propertyName=" + _propertyName + ", domainClass=" + _domainClass + ", collectionClassName=" + _collectionClassName + "]";
    }
}

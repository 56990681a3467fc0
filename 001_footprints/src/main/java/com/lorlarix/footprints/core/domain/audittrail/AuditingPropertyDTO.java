/*
 * Carries a property description between layers, holding the owner and property types as Class
 * objects rather than names and adding an entity name. Unlike AuditingProperty, it has no id, and
 * equality and hashing cover all six fields, including the auditing flag.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AuditingPropertyDTO implements Serializable {

    private static final long serialVersionUID = -2578805121004875418L;

    private Class _domainClass;

    private Class _propertyClass;

    private String _propertyName;

    private String _entityName;

    /**
     * New instances start as auditable. This flag is part of equals and hashCode, so changing it
     * after the object is put in a HashSet or HashMap leaves the object stored under its old hash.
     */
    private Boolean _isAuditable = true;

    private Long _definitionId;

    public Long getDefinitionId() {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this._definitionId = definitionId;
    }

    public Class getDomainClass() {
        return _domainClass;
    }

    public void setDomainClass(Class domainClass) {
        this._domainClass = domainClass;
    }

    public Class getPropertyClass() {
        return _propertyClass;
    }

    public void setPropertyClass(Class propertyClass) {
        this._propertyClass = propertyClass;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        this._propertyName = propertyName;
    }

    public String getEntityName() {
        return _entityName;
    }

    public void setEntityName(String entityName) {
        this._entityName = entityName;
    }

    public Boolean getIsAuditable() {
        return this._isAuditable;
    }

    public void setIsAuditable(Boolean isAuditable) {
        this._isAuditable = isAuditable;
    }

    /**
     * The no-argument constructor leaves every field null except the auditing flag.
     */
    public AuditingPropertyDTO() {}
    /**
     * Sets only the name and the two types; the entity name and definition id stay null, and the
     * auditing flag stays true.
     */
    public AuditingPropertyDTO(String propName, Class propClass, Class domainClass){
        this._propertyName = propName;
        this._propertyClass = propClass;
        this._domainClass = domainClass;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal DTOs always produce equal hash
        // codes.
        return new HashCodeBuilder().append(_domainClass).append(_propertyClass).append(_propertyName).append(_entityName).append(_isAuditable).append(_definitionId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AuditingPropertyDTO && equals((AuditingPropertyDTO)obj));
    }

    /**
     * Each field is compared null-safely, and Class objects are compared with equals, which for
     * classes means identity of the loaded class.
     */
    private boolean equals(AuditingPropertyDTO object){
        return new EqualsBuilder()
                .append(_domainClass, object._domainClass)
                .append(_propertyClass, object._propertyClass)
                .append(_propertyName, object._propertyName)
                .append(_entityName, object._entityName)
                .append(_isAuditable, object._isAuditable)
                .append(_definitionId, object._definitionId)
                .isEquals();
    }

    @Override
    public String toString() {
        return "AuditingProperty [_domainClass=" + _domainClass + ", _propertyClass=" + _propertyClass + ", _propertyName=" + _propertyName + ", _entityName=" + _entityName + ", _isAuditable=" + _isAuditable + ", _definitionId=" + _definitionId + "]";
    }
}

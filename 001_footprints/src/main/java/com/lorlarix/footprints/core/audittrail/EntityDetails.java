/*
 * Holds an entity name, a property name and two flags, of which only the property name and the
 * auditable flag can be read.
 */
package com.lorlarix.footprints.core.audittrail;

import org.apache.commons.lang3.Validate;

class EntityDetails {
    private String _entityName;
    private String _propertyName;
    private boolean _auditable;
    private boolean _backRef;

    public String getPropertyName() {
        return _propertyName;
    }

    public boolean getAuditable() {
        return _auditable;
    }

    /**
     * A null entity name or property name fails with NullPointerException, and the message carries
     * both given values.
     */
    EntityDetails(String entityName, String propertyName, boolean auditable, boolean backRef) {
        String msg = String.format("RoleDetails[entityName %s, propertyName %s]", entityName, propertyName);
        Validate.notNull(entityName, msg);
        Validate.notNull(propertyName, msg);
        _entityName = entityName;
        _propertyName = propertyName;
        _auditable = auditable;
        _backRef = backRef;
    }

}

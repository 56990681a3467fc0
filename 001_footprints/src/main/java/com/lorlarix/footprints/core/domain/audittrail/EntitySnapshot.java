/*
 * An audit entry that captures a whole entity as a list of property changes, on top of everything
 * inherited from AuditEntry. Its toString reads the id, domain object id and auditing property
 * through inherited getters.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;

import java.util.List;

@NotAuditable
public class EntitySnapshot extends AuditEntry {

    private static final long serialVersionUID = -4105753268508262828L;

    // Captured entity properties with corresponding values.
    private List<PropertyChange> _propertyChanges;

    /**
     * Returns the held list itself, so changes made by the caller show up in this snapshot.
     */
    public List<PropertyChange> getPropertyChanges(){
        return _propertyChanges;
    }

    public void setPropertyChanges(List<PropertyChange> propertyChanges){
        this._propertyChanges = propertyChanges;
    }

    @Override
    public String toString() {
        // Prints only the inherited identifiers, not the captured property changes, so long lists
        // stay out of log lines.
        return "EntitySnapshot [id=" + getId() + ", domainObjectId=" + getDomainObjectId() + ", auditingProperty=" + getAuditingProperty() + "]";
    }
}

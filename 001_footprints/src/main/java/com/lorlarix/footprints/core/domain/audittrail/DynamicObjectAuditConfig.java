/*
 * Pairs a Definition with a Boolean switch that records whether auditing is enabled for it, plus a
 * persistent id. Instances come from the no-argument constructor and the setters, or from the
 * two-argument constructor, which sets the definition and the switch together.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.Definition;

@NotAuditable
public class DynamicObjectAuditConfig implements DomainObject {

    private static final long serialVersionUID = -8694787130417620328L;

    private Long _id;

    private Definition _definition;

    /**
     * There is no default, so the flag is null until it is set; unboxing it to a boolean before
     * then throws a NullPointerException.
     */
    private Boolean _isAuditEnabled;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Boolean getIsAuditEnabled() {
        return _isAuditEnabled;
    }

    public Definition getDefinition() {
        return _definition;
    }

    public void setDefinition(Definition definition) {
        this._definition = definition;
    }

    public void setIsAuditEnabled(Boolean isAuditEnabled) {
        this._isAuditEnabled = isAuditEnabled;
    }

    /**
     * The no-argument constructor leaves the id, the definition and the flag all null.
     */
    public DynamicObjectAuditConfig(){}
    public DynamicObjectAuditConfig(Definition definition, Boolean isAudited){
        this._definition = definition;
        this._isAuditEnabled = isAudited;
    }
}

/*
 * Abstract base for the rows recorded within an audit activity, carrying an id, the owning
 * activity, a creation date and the id of the domain object concerned. It holds both an
 * AuditingProperty and an AuditingPropertyDTO side by side, each with its own plain accessors.
 * Subclasses such as data changes and messages add their own payload.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import org.joda.time.DateTime;

/**
 * 
 * Base domain object for an entry recorded within an audit activity.
 *
 */
@NotAuditable
public abstract class AuditEntry implements DomainObject {

	private static final long serialVersionUID = -7975430807098047096L;

	private Long _id; // Audit Entry Identifier
    private AuditActivity _auditActivity;
	private DateTime _createdDate;
	/**
	 * Identifier of the audited domain object, kept as a bare id rather than a reference.
	 */
	private Long _domainObjectId;

	private AuditingProperty _auditingProperty;
	private AuditingPropertyDTO _auditingPropertyDTO;

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getId() {
        return this._id;
    }

    public void setId(Long id) {
    		this._id = id;
    }

    public Long getDomainObjectId() {
        return this._domainObjectId;
    }

    public void setDomainObjectId(Long domainObjectId) {
			this._domainObjectId = domainObjectId;
    }
	public AuditActivity getAuditActivity() {
		return _auditActivity;
	}

	public void setAuditActivity(AuditActivity auditActivity) {
		_auditActivity = auditActivity;
	}

	public DateTime getCreatedDate() {
		return _createdDate;
	}

	public void setCreatedDate(DateTime createdDate) {
		_createdDate = createdDate;
	}

	public AuditingProperty getAuditingProperty() {
		return _auditingProperty;
	}

	public void setAuditingProperty(AuditingProperty auditingProperty) {
		_auditingProperty = auditingProperty;
	}

	public AuditingPropertyDTO getAuditingPropertyDTO() {
		return _auditingPropertyDTO;
	}

	public void setAuditingPropertyDTO(AuditingPropertyDTO auditingPropertyDTO) {
		_auditingPropertyDTO = auditingPropertyDTO;
	}

	/**
	 * Includes the activity's toString, so the output nests the activity's user, component and
	 * rule name.
	 */
	@Override
	public String toString() {
		return "AuditEntry [id=" + _id + ", auditActivity=" + _auditActivity
				+ ", createdDate=" + _createdDate
				+ "]";
	}

}

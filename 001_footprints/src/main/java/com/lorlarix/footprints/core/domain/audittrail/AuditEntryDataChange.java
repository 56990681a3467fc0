/*
 * Audit entry describing a data change on a domain object: the acting user, the action applied as
 * text, the list of property changes and the system component involved. Everything else, including
 * the object id and auditing property, comes from AuditEntry.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import java.util.List;

@NotAuditable
public class AuditEntryDataChange extends AuditEntry  {

	private static final long serialVersionUID = -4740753268508262828L;

	private ApplicationUser _user; // User

	private String _dataChangeAction; //action applied

	/**
	 * The list reference is stored and returned as given.
	 */
	private List<PropertyChange> _propertyChanges;

	private SystemComponent _component;

	public ApplicationUser getUser() {
		return _user;
	}

	public void setUser(ApplicationUser user) {
		_user = user;
	}

	public String getDataChangeAction() {
		return _dataChangeAction;
	}

	public void setDataChangeAction(String dataChangeAction) {
		_dataChangeAction = dataChangeAction;
	}

	public List<PropertyChange> getPropertyChanges() {
		return _propertyChanges;
	}

	public void setPropertyChanges(List<PropertyChange> propertyChanges) {
		_propertyChanges = propertyChanges;
	}

	public SystemComponent getComponent() {
		return _component;
	}

	public void setComponent(SystemComponent component) {
		_component = component;
	}


	/**
	 * Prints only the id, domain object id, action and auditing property; the user, component and
	 * property changes are left out.
	 */
	@Override
	public String toString() {
		return "AuditEntryDataChange [id=" +  getId() + ", domainObjectId=" + getDomainObjectId()
				+ ", dataChangeAction=" + _dataChangeAction
				+ ", auditingProperty=" + getAuditingProperty() + "]";
	}




}

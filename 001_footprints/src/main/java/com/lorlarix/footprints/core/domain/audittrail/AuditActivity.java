/*
 * Persistent record of one audited run of work: who started it, when, from which system component,
 * under which template code and audit rule name. It is marked NotAuditable, and plain accessors
 * expose every field. Entries point back to an activity, so one activity groups the entries
 * written for the same action or batch action.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import org.joda.time.DateTime;

/**
 * 
 * Domain object that represents the work performed following an action or batch
 * action.
 *
 */
@NotAuditable
public class AuditActivity implements DomainObject {

	private static final long serialVersionUID = -8190037046963802513L;

	private Long _id; // Audit Activity Identifier
	private ApplicationUser _user; // User
	/**
	 * Code of the audit message template tied to this activity.
	 */
	private String _templateCode;
	private DateTime _startedDate;
	private SystemComponent _component;
	/**
	 * Name record of the audit rule behind this activity, which also carries the rule's deletion
	 * date.
	 */
	private AuditRuleName _auditRuleName;

	/**
     * {@inheritDoc}
     */
	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public ApplicationUser getUser() {
		return _user;
	}

	public void setUser(ApplicationUser user) {
		_user = user;
	}

	public String getTemplateCode() {
		return _templateCode;
	}

	public void setTemplateCode(String templateCode) {
		_templateCode = templateCode;
	}

	public DateTime getStartedDate() {
		return _startedDate;
	}

	public void setStartedDate(DateTime startedDate) {
		_startedDate = startedDate;
	}

	public SystemComponent getComponent() {
		return _component;
	}

	public void setComponent(SystemComponent component) {
		_component = component;
	}

	public AuditRuleName getAuditRuleName() {
		return _auditRuleName;
	}

	public void setAuditRuleName(AuditRuleName auditRuleName) {
		this._auditRuleName = auditRuleName;
	}


    /**
     * No-argument form leaves every field null, including the id.
     */
    public AuditActivity() {

    }

    /**
     * The argument order differs from the field order: started date, user, component, template
     * code, then rule name. The id stays null here.
     */
    public AuditActivity(final DateTime startedDate, final ApplicationUser user,
    		final SystemComponent systemComponent, final String templateCode, final AuditRuleName auditRuleName) {

    	this._startedDate = startedDate;
    	this._user = user;
    	this._templateCode = templateCode;
    	this._component = systemComponent;
    	this._auditRuleName = auditRuleName;

    }

	/**
	 * Delegates to the toString of the user, component and rule name, and prints null for any
	 * field not yet set.
	 */
	@Override
	public String toString() {
		return "AuditActivity [id=" + _id + ", user=" + _user
				+ ", templateCode=" + _templateCode + ", startedDate="
				+ _startedDate + ", component=" + _component
				+ ", auditRuleName=" + _auditRuleName + "]";
	}


}

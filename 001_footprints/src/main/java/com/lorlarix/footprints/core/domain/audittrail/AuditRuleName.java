package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import org.joda.time.DateTime;

/**
 * 
 * Domain object holding the external name of an audit rule and the date on
 * which it was deleted.
 *
 */
@NotAuditable
public class AuditRuleName implements DomainObject {
	
	private static final long serialVersionUID = -7345907046963802513L;

	private Long _id; // Audit Rule Name Identifier
	
	private String _ruleExternalName; 
	
	// Date on which the audit rule name was deleted
	private DateTime _ruleDeleteDate;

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

	public String getRuleExternalName() {
		return _ruleExternalName;
	}

	public void setRuleExternalName(String ruleExternalName) {
		_ruleExternalName = ruleExternalName;
	}

	public DateTime getRuleDeleteDate() {
		return _ruleDeleteDate;
	}

	public void setRuleDeleteDate(DateTime ruleDeleteDate) {
		_ruleDeleteDate = ruleDeleteDate;
	}

	
	public AuditRuleName() {

    }
	
	public AuditRuleName(final String ruleExternalName, final DateTime ruleDeleteDate) {
		
		this._ruleExternalName = ruleExternalName;
		this._ruleDeleteDate = ruleDeleteDate;
	}

	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("AuditRuleName [_id=").append(_id).append(", _ruleExternalName=")
				.append(_ruleExternalName).append(", _ruleDeleteDate=").append(_ruleDeleteDate).append("]");
		return builder.toString();
	}

	
}

/*
 * Records one survey sending as the e-mail address it went to plus the identifier of the rule
 * action that sent it.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A survey sent to an e-mail address by a rule action.
 */
public class SurveySent implements DomainObject {

	private static final long serialVersionUID = -5135207764960932461L;

	private Long _id;
	private String _emailAddress;
	/**
	 * A primitive long, unlike _id, so it reads 0 until it is set and can never be null.
	 */
	private long _ruleActionId;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId( Long id ) {
		_id = id;
	}

	public String getEmailAddress() {
		return _emailAddress;
	}

	public void setEmailAddress( String emailAddress ) {
		_emailAddress = emailAddress;
	}

	public long getRuleActionId() {
		return _ruleActionId;
	}

	public void setRuleActionId( long ruleActionId ) {
		_ruleActionId = ruleActionId;
	}
}

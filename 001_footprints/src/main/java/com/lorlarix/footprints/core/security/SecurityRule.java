/*
 * Describes one rule: a required id and a PERMIT or DENY result set by the public constructor,
 * plus an optional target, condition and description. Equality covers id, result and target. The
 * hash code uses only the id, which stays consistent because equal rules always share an id.
 */
package com.lorlarix.footprints.core.security;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SecurityRule implements Serializable {

	private static final long serialVersionUID = 4036709740230016759L;

	private String _ruleId;

	public String getRuleId() {
		return _ruleId;
	}

	public void setRuleId(String ruleId) {
		_ruleId = ruleId;
	}

	private SecurityRuleResult _result;

	public SecurityRuleResult getResult() {
		return _result;
	}

	public void setResult(SecurityRuleResult result) {
		_result = result;
	}

	private SecurityTarget _target;

	public SecurityTarget getTarget() {
		return _target;
	}

	public void setTarget(SecurityTarget target) {
		_target = target;
	}

	private SecurityCondition _condition;

	public SecurityCondition getCondition() {
		return _condition;
	}

	public void setCondition(SecurityCondition condition) {
		_condition = condition;
	}

	private String _description;
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Validate rejects a null or empty ruleId and a null result; the setters do no such checking.
	 */
	public SecurityRule(String ruleId, SecurityRuleResult result) {
		Validate.notEmpty(ruleId);
		Validate.notNull(result);

		_ruleId = ruleId;
		_result = result;
	}

	/**
	 * Leaves every field null and skips the validation above.
	 */
	@SuppressWarnings("unused")
	private SecurityRule() {

	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(getRuleId()).toHashCode();
	}

	/**
	 * Changing ruleId, result or target while the rule sits in a hash set, such as a policy's rule
	 * set, can make remove and contains miss it.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof SecurityRule && equals((SecurityRule) obj);
	}
	
	private boolean equals(SecurityRule object) {
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(getRuleId(), object.getRuleId());
		eb.append(getResult(), object.getResult());
		eb.append(getTarget(), object.getTarget());
		return eb.isEquals();
	}

	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this);
		sb.append("ruleId", getRuleId());
		sb.append("result", getResult());
		if (getTarget() != null){
			sb.append("target", getTarget());
		}
		return sb.toString();
	}

}

/*
 * Groups a target and a set of rules under a policy id taken from the target's key. Equality, hash
 * code and toString all read that id through the target, so setTarget must run before any of them
 * or they throw NullPointerException.
 */
package com.lorlarix.footprints.core.security;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SecurityPolicy {

	private SecurityTarget _target;

	public String getPolicyId() {
		return _target.getKey();
	}
	
	public SecurityTarget getTarget() {
		return _target;
	}

	/**
	 * Validate throws on a null target and on null or empty resources or subjects. The target is
	 * stored before the last two checks, so when they throw, the policy already holds it.
	 */
	public void setTarget(SecurityTarget target) {
		Validate.notNull(target);
		_target = target;
		Validate.notEmpty(_target.getResources());
		Validate.notEmpty(_target.getSubjects());
	}

	/**
	 * A hash set keyed by SecurityRule.equals, so rules that share an id but differ in result or
	 * target are all kept, and getRule returns whichever iteration reaches first.
	 */
	private Set<SecurityRule> _rules = new HashSet<SecurityRule>();

	/**
	 * Returns a copy in hash order; changing it leaves the set untouched.
	 */
	public List<SecurityRule> getRules() {
		return new ArrayList<SecurityRule>(_rules);
	}

	public void setRules(List<SecurityRule> rules) {
		_rules = new HashSet<SecurityRule>( rules );
	}

	private String _description;

	public String getDescription() {
		return _description;
	}

	protected void setDescription(String description) {
		_description = description;
	}

	public void addRule(SecurityRule rule) {
		_rules.add(rule);
	}
	
	public void removeRule(SecurityRule rule) {
		_rules.remove(rule);
	}

	public SecurityRule getRule(String ruleId) {
		Validate.notNull(ruleId);
		for (SecurityRule rule : _rules) {
			if (rule.getRuleId().equals(ruleId)) {
				return rule;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(getPolicyId()).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof SecurityPolicy
				&& equals((SecurityPolicy) obj);
	}

	private boolean equals(SecurityPolicy object) {
		return new EqualsBuilder().append(getPolicyId(),
				object.getPolicyId()).isEquals();
	}

	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this);
		sb.append("policyId", getPolicyId()).toString();
		sb.append("target", getTarget());

		for (SecurityRule rule : getRules()) {
			sb.append("rule", rule.toString());
		}
		return sb.toString();
	}

}

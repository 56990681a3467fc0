/*
 * Holds the agenda group string given at construction and returns it unchanged from
 * getRuleAgendaGroup.
 */
package com.lorlarix.footprints.core.domain.business.rule;

/**
 * Agenda group for time based rules
 */
public class TimeBasedRuleAgendaGroup implements RuleAgendaGroup {

	private String _agendaGroup;

	public TimeBasedRuleAgendaGroup(String agendaGroup) {
		this._agendaGroup = agendaGroup;
	}
	
	@Override
	public String getRuleAgendaGroup() {
		return _agendaGroup;
	}

}

/*
 * Agenda group whose only getter always throws UnsupportedOperationException, so the group string
 * has to come from RuleService.
 */
package com.lorlarix.footprints.core.domain.business.rule;

public class AllRulesAgendaGroup implements RuleAgendaGroup {

  @Override
  public String getRuleAgendaGroup() {
    throw new UnsupportedOperationException(
        "Illegal using. Should be used method 'generateAgendaGroup()' from the RuleService interface.");
  }

}

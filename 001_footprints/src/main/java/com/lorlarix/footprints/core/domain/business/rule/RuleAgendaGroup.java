package com.lorlarix.footprints.core.domain.business.rule;

public interface RuleAgendaGroup {

  /**
   * Method to get string representation of RuleAgendaGroup
   */
  String getRuleAgendaGroup();
}

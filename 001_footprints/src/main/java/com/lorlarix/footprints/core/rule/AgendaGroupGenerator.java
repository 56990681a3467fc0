/*
 * Picks the agenda group name for a rule run from the runtime type of the given group. For an
 * all-rules group, RuleService builds the name from the item definition id. A time-based group
 * supplies its own stored name. Any other type is rejected with UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.AllRulesAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.RuleAgendaGroup;
import com.lorlarix.footprints.core.domain.business.rule.TimeBasedRuleAgendaGroup;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class AgendaGroupGenerator
{
    @Autowired
    private RuleService _ruleService;

    /**
     * Return agenda group name based on passed agenda group definition.
     */
    public String generateAgendaGroup(RuleAgendaGroup rulesAgendaGroup, List<AggregateDynamicItemRuleContext> facts)
    {
        if (rulesAgendaGroup instanceof AllRulesAgendaGroup)
        {
            // Only the first fact is read, so facts must hold at least one element; an empty list
            // makes next() throw NoSuchElementException.
            return _ruleService.generateAgendaGroup(facts.iterator().next().getNewDynamicItem().getDefinitionId());
        }
        else if (rulesAgendaGroup instanceof TimeBasedRuleAgendaGroup)
        {
            // This branch does not read the facts at all.
            return rulesAgendaGroup.getRuleAgendaGroup();
        }
        else
        {
            // we should get additional implementation of generateAgendaGroup method so mark that as error
            throw new UnsupportedOperationException("Unsupported RuleAgendaGroup " + rulesAgendaGroup);
        }
    }
}

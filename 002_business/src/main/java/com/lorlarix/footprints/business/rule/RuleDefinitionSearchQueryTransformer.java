/*
 * Declares two conversions from a rule definition version: one to a SearchQuery built from a given
 * condition set, one to persistable query conditions for a definition ID.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.List;
import java.util.Set;

public interface RuleDefinitionSearchQueryTransformer {
    /**
     * The conditions are passed apart from the rule version, so the caller chooses which ones are
     * used.
     */
    SearchQuery fromRuleDefinition(RuleDefinitionVersion ruleDefinitionVersion, Set<RuleConditionDefinitionVersion> ruleConditions);

    List<PersistableQueryCondition> fromRuleConditionsToQueryConditions(RuleDefinitionVersion ruleDefinitionVersion, Long definitionId);
}

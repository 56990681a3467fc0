/*
 * At startup, gives the RuleOperationStorage every RuleOperation bean in the Spring context, then
 * asks the storage to reinitialize.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RulesLoader {

    @Autowired
    private Collection<RuleOperation> _ruleOperations;

    @Autowired
    private RuleOperationStorage _ruleOperationStorage;

    @PostConstruct
    private void init() {
        _ruleOperationStorage.setRuleOperations(_ruleOperations);
        // Runs after setRuleOperations, so the reinitialize call comes after the storage holds the
        // injected operations.
        _ruleOperationStorage.reinitialize();
    }


}

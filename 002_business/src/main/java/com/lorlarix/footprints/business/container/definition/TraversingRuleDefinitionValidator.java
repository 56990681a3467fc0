/*
 * Validates the rules reachable from a definition version in two stages. First the graph traversal
 * runs the collecting visitor to gather rule specifications, then the rule service checks them
 * while active definition cache access is open. The visitor is a shared bean, so its collected
 * state is cleared after each validation.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.container.definition.traversal.DefinitionVersionGraphTraversal;
import com.lorlarix.footprints.business.container.definition.traversal.visitor.CollectingRuleSpecificationsNodeVisitor;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleDefinitionValidator;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TraversingRuleDefinitionValidator implements RuleDefinitionValidator {

    @Autowired
    private RuleService _ruleService;
    @Autowired
    private CollectingRuleSpecificationsNodeVisitor _collectingRuleSpecificationsVisitor;
    @Autowired
    private DefinitionVersionGraphTraversal _traversal;

    /**
     * A rule failure is rethrown as a definition validation error carrying the rule message. The
     * finally block clears the visitor so that the next call starts empty, and it closes cache
     * access on every exit from the try.
     */
    @Override
    public void validateRulesOnGraph(DefinitionVersion definitionVersion) {
        _traversal.startTraversal(definitionVersion, _collectingRuleSpecificationsVisitor);
        try {
            ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
            _ruleService.validateRules(_collectingRuleSpecificationsVisitor.getCollector());
        } catch (RuleServiceException ex) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.FAILED_DEFINITION_VALIDATION, new Object[]{ex.getMessage()}, ex);
        } finally {
            _collectingRuleSpecificationsVisitor.clearState();
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }

}

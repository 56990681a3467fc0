package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.rule.operation.RuleAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The target of the generated rules' ruleActionService.run(code, {$items}, {arguments}): runs the
 * registered action of the code.
 */
@Service("ruleActionService")
public class DefaultRuleActionService implements RuleActionService {

	@Autowired
	private RuleOperationStorage _ruleOperationStorage;

	@Override
	public void run(String actionCode, Object[] facts, Object[] actionArguments) {
		RuleAction action = _ruleOperationStorage.getRuleActionByCode(actionCode);
		if (action == null) {
			throw new RuleActionServiceException(RuleActionServiceErrorCode.ACTION_ERROR, new Object[] {actionCode});
		}
		action.run(facts, actionArguments);
	}
}

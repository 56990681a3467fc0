package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

/**
 * The RuleActionService interface runs rule actions.
 */
@DefaultServiceException("com.lorlarix.footprints.core.rule.RuleActionServiceException")
@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.core.rule.RuleActionServiceErrorCode",
                     errorCodeName = "UNEXPECTED_ACTION_ERROR")
public interface RuleActionService extends ApplicationService {

    /**
     * Execute the rule action with the given code.
     *
     * @param actionCode
     *            action code.
     * @param facts
     *            facts the action runs on.
     * @param actionArguments
     *            action code arguments.
     */
    void run(String actionCode, Object[] facts, Object[] actionArguments);
}

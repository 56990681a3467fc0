/*
 * Rule action that closes a voting on the item being processed by passing the item and a voting
 * definition id to DynamicItemVotingService. It is an internal action registered by code only,
 * with one integer argument. run validates the argument, widens it to long, calls the service and
 * then logs at debug level.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.action.BaseInternalRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.IntegerArgument;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Arrays;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FinishVoting extends BaseInternalRuleAction {

    private static final Log LOG = LogFactory.getLog();

    private static final String RULE_OPERATION_CODE = "finishVoting";
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
        new IntegerArgument()
    };

    /**
     * Injected by Spring; run uses it without a null check, so the action works only as a managed
     * bean.
     */
    @Autowired
    private DynamicItemVotingService _votingService;

    public FinishVoting() {
        super(RULE_OPERATION_CODE);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {

        // Precondition: exactly one value, and it must be an Integer; isInstance also rejects
        // null, so Validate throws before the service is called.
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == 1);
        Validate.isTrue(Integer.class.isInstance(argumentsValues[0]));

        AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        Validate.notNull(dynamicItem);

        _votingService.finishVoting(dynamicItem, ((Integer)argumentsValues[0]).longValue());

        // Logged only after finishVoting returns, so an exception from the service leaves no debug
        // entry.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Finish Voting. Voting was finished for dynamic item with definitionId = {0} and db id = {1}, votingDefinitionId = {2}",
    			versionedDynamicItemRuleContext.getNewDynamicItem().getDefinitionId(),
                versionedDynamicItemRuleContext.getNewDynamicItem().getId(),
    			((Integer)argumentsValues[0]).longValue()
            );
        }
    }
}

/*
 * Rule action that removes the ticket alert broadcast tied to the item being processed. It takes
 * no arguments. run reads the definition version id from the context and the item id from the new
 * item, then asks BroadcastService to remove the alert for that pair. A missing new item is logged
 * and turned into a RuleServiceException.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.notification.broadcast.BroadcastService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.action.BaseInternalRuleAction;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoveBroadcastAction extends BaseInternalRuleAction {
    private static final Log LOG = LogFactory.getLog();
    private static final String RULE_OPERATION_CODE = "removeBroadcast";
    /**
     * An empty array has no elements to change, so getAllArguments returns this one without
     * copying it.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[0];

    @Autowired
    private BroadcastService _broadcastService;

    public RemoveBroadcastAction() {
        super(RULE_OPERATION_CODE);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        return RULE_OPERATION_ARGUMENTS;
    }

    @Override
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        NopUtils.unused(argumentsValues);
        // The definition version id is read before the null check on the item, so the context must
        // already hold a definition version here.
        final Long defVerId = versionedDynamicItemRuleContext.getItemDefinitionVersion().getId();
        final AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        // A null new item is treated as an unexpected rule error rather than skipped, so the rule
        // run fails instead of silently leaving the alert in place.
        if (dynamicItem == null) {
            LOG.error("New dynamic item cannot be null.");
            throw new RuleServiceException(RuleServiceErrorCode.UNEXPECTED_RULE_ERROR);
        }
        final Long itemId = dynamicItem.getId();
        LOG.debug("Removing ticket alert record for dynamic item(id = {}, definition version id = {}).", itemId, defVerId);
        _broadcastService.removeTicketAlert(defVerId, itemId);
    }
}

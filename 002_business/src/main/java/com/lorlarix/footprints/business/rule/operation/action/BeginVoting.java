/*
 * Rule action registered under the code beginVoting that starts voting on the rule context's new
 * dynamic item. run takes one integer argument as a voting metadata definition id and loads that
 * definition's active version through the container definition service. It then asks the
 * notifications helper for the approvers of that version and item, and passes the item, the
 * version's definition id and the approvers to the voting service. If no active version is found,
 * an exception stops the action before any voting starts.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.action.BaseInternalRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.IntegerArgument;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BeginVoting extends BaseInternalRuleAction {
    private static final Log LOG = LogFactory.getLog();

    private static final String RULE_OPERATION_CODE = "beginVoting";
    /**
     * The single integer argument is the voting metadata definition id that run reads from
     * argumentsValues[0].
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS =
            new RuleOperationArgument[]{new IntegerArgument()};

    @Autowired
    private DynamicItemVotingService _votingService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    public BeginVoting() {
        super(RULE_OPERATION_CODE);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a new array on each call, so callers cannot replace entries in the shared static
        // array; the argument objects themselves are the same instances.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        // These guards run before any service call. The new item must exist and exactly one
        // Integer argument must be given; otherwise Validate throws NullPointerException or
        // IllegalArgumentException.
        Validate.notNull(versionedDynamicItemRuleContext.getNewDynamicItem());
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == 1);
        Validate.isTrue(Integer.class.isInstance(argumentsValues[0]));

        // The Integer is widened to a Long id for the lookup. The found version, not the raw
        // argument, supplies the definition id later passed to the voting service.
        VotingMetadataDefinitionVersion votingMetadata = getVotingMetadata(TypeConvertionUtils.toLongValueOrNull(argumentsValues[0]));
        Set<Long> approvers = _userNotificationsHelper.findApprovers(votingMetadata,
                versionedDynamicItemRuleContext.getNewDynamicItem());

        _votingService.beginVoting(versionedDynamicItemRuleContext.getNewDynamicItem(),
                votingMetadata.getDefinition().getId(), approvers);

        if (LOG.isDebugEnabled()) { LOG.debug("Begin Voting. Voting was begun for dynamic item with definitionId = {0} and db id = {1}, votingMetadataDefinitionId = {2}",
                versionedDynamicItemRuleContext.getNewDynamicItem().getDefinitionId(),
                versionedDynamicItemRuleContext.getNewDynamicItem().getId(),
                votingMetadata.getDefinition().getId()); }
    }

    /**
     * Resolves the active version for a definition id and turns a null lookup into an
     * IllegalStateException naming the id, so run never proceeds with null metadata.
     */
    private VotingMetadataDefinitionVersion getVotingMetadata(Long votingMetadataId) {
        VotingMetadataDefinitionVersion votingMetadata =
                _containerDefinitionService.findActiveVersionByDefinitionId(votingMetadataId);
        if (votingMetadata == null)
            throw new IllegalStateException(String.format("Could not find VotingMetadataDefinitionVersion with id: %1$s.", votingMetadataId));

        return votingMetadata;
    }
}

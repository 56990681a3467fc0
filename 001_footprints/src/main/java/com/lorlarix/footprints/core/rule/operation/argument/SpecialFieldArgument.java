/*
 * Describes arguments for fields outside the ordinary set, each identified only by a code string.
 * The static factories build one instance per SpecialField constant, using the constant's name as
 * the code, and getAllSpecialFields lists those names. Checking or rendering a value throws
 * UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;

public class SpecialFieldArgument extends BaseRuleOperationArgument {

    /**
     * Unlike the other argument types, the code varies per instance. The constructor does not
     * check it, so null or any string is taken.
     */
    private String _code;

    /**
     * The constant names are the codes the factories use. A new constant appears in
     * getAllSpecialFields automatically but needs its own factory method.
     */
    public enum SpecialField {
        CREATED_BY,
        UPDATED_BY,
        HAS_PENDING_ADVANCE_ACTIONS,
        KEYWORD,
        AGE_OF_TICKET,
        AGE_OF_VOTING,
        PRIORITY,
        NUMBER_OF_APPROVERS,
        NUMBER_OF_APPROVAL_VOTES,
        NUMBER_OF_REJECTION_VOTES,
        APPROVAL_VOTES_PERCENTAGE,
        REJECTION_VOTES_PERCENTAGE,
        LINKED_ITEM_THAT_TRIGGERED_RULE
    }

    public SpecialFieldArgument(String code) {
        // The parent's no-argument constructor runs implicitly, so no name is set.
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        // Every call throws, including one with a null value.
        NopUtils.unused(argumentValue);
        throw new UnsupportedOperationException();
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        throw new UnsupportedOperationException();
    }


    /**
     * Each call makes a new instance; for example, this one's getCode returns KEYWORD.
     */
    public static SpecialFieldArgument createKeywordFieldArgument() {
        return new SpecialFieldArgument(SpecialField.KEYWORD.name());
    }
    public static SpecialFieldArgument createHasPendingAdvanceActionsFieldArgument() {
        return new SpecialFieldArgument(SpecialField.HAS_PENDING_ADVANCE_ACTIONS.name());
    }

    public static SpecialFieldArgument createCreatedByArgument() {
        return new SpecialFieldArgument(SpecialField.CREATED_BY.name());
    }

    public static SpecialFieldArgument createUpdatedByArgument() {
        return new SpecialFieldArgument(SpecialField.UPDATED_BY.name());
    }

    public static SpecialFieldArgument createAgeOfTicketFieldArgument() {
        return new SpecialFieldArgument(SpecialField.AGE_OF_TICKET.name());
    }

    public static SpecialFieldArgument createAgeOfVotingFieldArgument() {
        return new SpecialFieldArgument(SpecialField.AGE_OF_VOTING.name());
    }

    public static SpecialFieldArgument createPriorityFieldArgument() {
        return new SpecialFieldArgument(SpecialField.PRIORITY.name());
    }

    public static SpecialFieldArgument createNumberOfApproversFieldArgument() {
        return new SpecialFieldArgument(SpecialField.NUMBER_OF_APPROVERS.name());
    }

    public static SpecialFieldArgument createNumberOfApprovalVotesArgument() {
        return new SpecialFieldArgument(SpecialField.NUMBER_OF_APPROVAL_VOTES.name());
    }

    public static SpecialFieldArgument createNumberOfRejectionVotesArgument() {
        return new SpecialFieldArgument(SpecialField.NUMBER_OF_REJECTION_VOTES.name());
    }

    public static SpecialFieldArgument createApprovalVotesPercentageArgument() {
        return new SpecialFieldArgument(SpecialField.APPROVAL_VOTES_PERCENTAGE.name());
    }

    public static SpecialFieldArgument createRejectionVotesPercentageArgument() {
        return new SpecialFieldArgument(SpecialField.REJECTION_VOTES_PERCENTAGE.name());
    }

    public static SpecialFieldArgument createLinkedItemThatTriggeredRuleArgument() {
        return new SpecialFieldArgument(SpecialField.LINKED_ITEM_THAT_TRIGGERED_RULE.name());
    }

    /**
     * Builds a new list of names in declaration order, from CREATED_BY to
     * LINKED_ITEM_THAT_TRIGGERED_RULE, covering every constant.
     */
    public static Collection<String> getAllSpecialFields() {

        List<String> fields = Lists.newArrayList();

        for (SpecialField field : SpecialField.values()) {
            fields.add(field.name());
        }

        return fields;
    }
}

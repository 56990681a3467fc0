/*
 * Builds one parenthesized Drools condition by joining nested conditions with a predicate that
 * each subclass supplies through the constructor. Each argument to createDroolsString must be a
 * RuleOperationMetadata. Quick and/or arguments are compiled by ConditionCompilerHelper. Any other
 * argument is compiled by calling its own rule operation's createDroolsString, so nested logical
 * operations recurse down to their leaf conditions. The operation is hidden from the UI.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;

import org.apache.commons.lang3.Validate;

public abstract class LogicalOperation extends BaseRuleCondition {

    /**
     * Takes any argument. getAllArguments hands out a copy, so callers cannot replace entries in
     * this shared static array.
     */
    private static final RuleOperationArgument RULE_OPERATION_ARGUMENTS[] = {new AllArgument()};

    private static final RuleOperationArgument RULE_OPERATION_TARGET_TYPE[] = {new AllArgument()};

    private final PredicateType _predicateType;

    public LogicalOperation(final String code, final String name, final PredicateType predicateType) {
        super(code, name);
        _predicateType = predicateType;

    }


    @Override
    public final RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    /**
     * Unlike getAllArguments, this returns the shared static array itself, not a copy.
     */
    @Override
    public final RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public String createDroolsString(final Object[] arguments, final TargetElement targetElement, final RuleOperationMetadata ruleOperationMetadata) {
        NopUtils.unused(ruleOperationMetadata);
        Validate.notNull(arguments);
        // A logical operation needs at least two nested conditions. A null array fails
        // Validate.notNull, and fewer than two fails Validate.isTrue, so nothing is built in
        // either case.
        Validate.isTrue(arguments.length >= 2);
        StringBuilder droolsBuilder = new StringBuilder("(");
        for (int i = 0 ; i < arguments.length ; i++) {
            final Object  argument = arguments[i];
            // Every argument must already be a metadata object for a nested condition; raw values
            // are rejected.
            Validate.isTrue(RuleOperationMetadata.class.isInstance(argument));
            RuleOperationMetadata argumentRuleOperationMetadata = (RuleOperationMetadata) argument;
            RuleOperation nestedCondition = argumentRuleOperationMetadata.getRuleOperation();
            String droolsConditon = null;
            if(ConditionCompilerHelper.isQuickAndOr(argumentRuleOperationMetadata)) {
                droolsConditon = ConditionCompilerHelper.buildQuickAndOr(argumentRuleOperationMetadata);
            } else {
                // The nested operation gets its own metadata's arguments, converted to values, and
                // the same target element, so each level compiles against the same target.
                droolsConditon = nestedCondition.createDroolsString(convertToValues(argumentRuleOperationMetadata.getArguments()), targetElement, argumentRuleOperationMetadata);
            }
            droolsBuilder.append(" ").append(droolsConditon).append(" ");
            // the predicate goes between conditions, not after the last one
            if(arguments.length - i >= 2) {
                // With three arguments, i=0 and i=1 pass the check (3-0 and 3-1 are at least 2)
                // but i=2 does not (3-2 is 1), giving "( a P b P c )" where P is the predicate's
                // Drools string.
                droolsBuilder.append(_predicateType.getDroolsString());
            }
        }
        droolsBuilder.append(")");
        return droolsBuilder.toString();
    }


    @Override
    public boolean isVisibleOnUi() {
        return false;
    }



}

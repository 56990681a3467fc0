/*
 * Base for arguments that accept any of several member argument kinds. Acceptance asks each member
 * in array order, and rendering delegates to the first member that accepts the value. Null
 * bypasses the members: it is always accepted and renders as a Java null. The constructor requires
 * at least one member and a non-blank error message.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;

import java.nio.channels.IllegalSelectorException;

/**
 * Composition of arguments, that can be of any possible kind listed within arguments.
 */
public abstract class CompositeArgument extends BaseRuleOperationArgument{

    /**
     * Kept in the order given, which fixes which member wins when several accept the same value.
     */
    private RuleOperationArgument[] _ruleOperationArguments;
    private final String _errorMessageIfTypeIsNotAcceptable;

    /**
     * @param name - localization string identifier.
     * @param ruleOperationArguments - arguments
     * @param errorMessageIfTypeIsNotAcceptable - error message if type is not acceptable
     */
    public CompositeArgument(String name, RuleOperationArgument[] ruleOperationArguments, String errorMessageIfTypeIsNotAcceptable) {
        super(name);
        // An empty or null member list is rejected, as it would make every non-null value
        // unacceptable.
        if (ruleOperationArguments == null || ruleOperationArguments.length == 0) {
            throw new IllegalArgumentException();
        } else if (errorMessageIfTypeIsNotAcceptable == null || errorMessageIfTypeIsNotAcceptable.trim().length() == 0) {
            throw new IllegalArgumentException();
        } else {
            _ruleOperationArguments = ruleOperationArguments;
            _errorMessageIfTypeIsNotAcceptable = errorMessageIfTypeIsNotAcceptable;
        }
    }

    @Override
    public final boolean isAcceptableValue(Object argumentValue) {
        // Null is accepted here even if no member would accept it.
        if (argumentValue == null) {
            return true;
        } else {
            boolean isAcceptableValue = false;
            // Stops at the first member that accepts, so later members are not consulted.
            for (RuleOperationArgument ruleOperationArgument : _ruleOperationArguments) {
                if (ruleOperationArgument.isAcceptableValue(argumentValue)) {
                    isAcceptableValue = true;
                    break;
                }
            }
            return isAcceptableValue;
        }
    }

    @Override
    public final String createDroolsString(Object argumentValue) {
        // Null returns before any member is asked, so members never render null through this path.
        if (argumentValue == null) {
            return null;
        } else if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(this._errorMessageIfTypeIsNotAcceptable, argumentValue.getClass().getSimpleName()));
        } else {
            // Repeats the member scan to find the accepting member. For a value both
            // IntegerArgument and BigDecimalArgument accept, the one earlier in the array renders
            // it.
            for (RuleOperationArgument ruleOperationArgument : _ruleOperationArguments) {
                if (ruleOperationArgument.isAcceptableValue(argumentValue)) {
                    return ruleOperationArgument.createDroolsString(argumentValue);
                }
            }
            // Reached only if no member accepts on this second scan, which the check above rules
            // out for members whose answer does not change between calls.
            throw new IllegalSelectorException();
        }
    }
}

/*
 * Static helpers for "quick and/or" conditions, where one field is compared against several values
 * chained by logical predicates. isQuickAndOr detects that shape from the operation's arguments
 * and the condition's values. buildQuickAndOr then asks the operation for one Drools fragment per
 * value against the current element and joins the fragments with each value's predicate.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.rule.RuleOperationArgumentMetadata;
import com.lorlarix.footprints.core.rule.RuleOperationArgumentValueMetadata;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;

import java.util.List;

import org.apache.commons.lang3.Validate;

public final class ConditionCompilerHelper {

    private ConditionCompilerHelper() {
    }

    /**
     * True when the operation takes exactly two arguments, the first is a field argument, and the
     * condition supplies at least two values for the second. With only one value, no logical
     * joining is needed.
     */
    public static boolean isQuickAndOr(RuleOperationMetadata condition) {
        RuleOperation ruleOperation = condition.getRuleOperation();
        RuleOperationArgument[] ruleOperationArguments = ruleOperation.getArguments();

        //test if the condition is in a form "<fieldName> <operator> <any value> [<logical operation> ...] and there is at least 2 values (need to use and or)
        if (ruleOperationArguments.length == 2 && FieldArgument.class.isInstance(ruleOperationArguments[0])
                && condition.getArguments().get(1).getValues().size() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Validate calls throw IllegalArgumentException unless the shape matches: one field value, at
     * least two comparison values, no predicate on the first value and a predicate on each later
     * one. Example: values A, B (OR), C (AND) give "(fragA <OR string> fragB <AND string> fragC)".
     */
    public static String buildQuickAndOr(RuleOperationMetadata condition) {
        RuleOperation ruleOperation = condition.getRuleOperation();
        Validate.isTrue(ruleOperation.getArguments().length == 2);
        Validate.isTrue(FieldArgument.class.isInstance(ruleOperation.getArguments()[0]));

        List<RuleOperationArgumentMetadata> arguments = condition.getArguments();
        Validate.isTrue(arguments.size() == 2);
        Validate.isTrue(arguments.get(0).getValues().size() == 1);
        Object field = arguments.get(0).getValues().get(0).getValue();

        List<RuleOperationArgumentValueMetadata> values = arguments.get(1).getValues();
        Validate.isTrue(values.size() >= 2);
        Validate.isTrue(values.get(0).getPredicateType() == null);

        StringBuilder quickAndOrCondition = new StringBuilder("(");
        quickAndOrCondition.append(ruleOperation.createDroolsString(new Object[]{field, values.get(0).getValue()}, TargetElement.CURRENT, condition));
        // No parentheses are added between values, so a mixed AND/OR chain follows the precedence
        // of the Drools expression itself.
        for (int i = 1; i < values.size(); i++) {
            RuleOperationArgumentValueMetadata value = values.get(i);
            Validate.isTrue(value.getPredicateType() != null);
            quickAndOrCondition.append(" ").append(value.getPredicateType().getDroolsString());
            quickAndOrCondition.append(" ").append(ruleOperation.createDroolsString(new Object[]{field, value.getValue()}, TargetElement.CURRENT, condition));
        }
        quickAndOrCondition.append(")");
        return quickAndOrCondition.toString();
    }
}

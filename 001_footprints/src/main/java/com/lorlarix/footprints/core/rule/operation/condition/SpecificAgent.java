/*
 * Declares the "Specific agent" rule condition as a Spring component. It accepts any target, takes
 * a field argument followed by an assign-user argument, and can be used in both rule condition
 * groups. Code and name go to BaseRuleCondition.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AssignUserArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class SpecificAgent extends BaseRuleCondition {
    private static final String RULE_OPERATION_CODE = "specificAgent";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Specific agent";

    /**
     * Any target type is accepted; getTargetType returns this shared array directly.
     */
    private static final RuleOperationArgument RULE_OPERATION_TARGET_TYPE[] = new RuleOperationArgument[] {
        new AllArgument()
    };

    /**
     * The argument order is fixed: the field comes first, then the user to assign.
     */
    private static final RuleOperationArgument RULE_OPERATION_ARGUMENTS[] = new RuleOperationArgument[] {
        new FieldArgument(),
        new AssignUserArgument()
    };

    @Override
    public final RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // A copy is returned so callers cannot alter the shared static array.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        // BOTH makes the condition available in either condition group.
        return RuleConditionGroup.BOTH;
    }

    public SpecificAgent() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }
}

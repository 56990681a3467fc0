/*
 * Defines the anyAgent rule condition as a Spring component, with a translatable label, an
 * all-target type and one field argument. Its Drools text comes from BaseRuleCondition, which
 * calls run with the code anyAgent and the field qualified by the target element. It changes the
 * condition group from the base's SERVER to BOTH.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class AnyAgent extends BaseRuleCondition {

    private static final String RULE_OPERATION_CODE = "anyAgent";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES,
            element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Any agent";
 
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = 
    		new RuleOperationArgument[] { new AllArgument() };

    /**
     * BaseRuleCondition prefixes this argument's value with the target element, so field Status on
     * target $i is passed on as $i.Status.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = 
    		new RuleOperationArgument[] { new FieldArgument() };
    
    @Override
    public final RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
    	// A new array on each call keeps callers from reordering or replacing the shared static
    	// entries, but the argument objects themselves are shared.
    	return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

   @Override
    public RuleConditionGroup getRuleConditionGroup() {
    	return RuleConditionGroup.BOTH;
    }
	
	public AnyAgent() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
	}

}

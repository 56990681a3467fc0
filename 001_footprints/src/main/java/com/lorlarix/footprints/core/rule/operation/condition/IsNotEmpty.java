/*
 * Defines the "any value" rule condition, the counterpart of the "no value" condition. It builds
 * rule-engine condition text from one field argument, may target the whole item or the special
 * priority field, and belongs to both condition groups. createDroolsString uses a journaling
 * template when metadata is present and the base class reports the field as a journaling field.
 * Otherwise it negates the isEmpty call on the target item.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;

import org.springframework.stereotype.Component;

/**
 * Rules operation for "is not empty".
 * 
 */
@Component
public class IsNotEmpty extends BaseRuleCondition
{
    private static final String RULE_OPERATION_CODE = "isNotEmpty";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "any value";
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] { new FieldArgument() };
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] { new AllArgument(),
            SpecialFieldArgument.createPriorityFieldArgument() };
    /**
     * Compares with != true, so for field "status" the text ends isEmpty((String)"status") != true
     * and matches whenever isEmpty does not return true.
     */
    private static final String DROOLS_TEMPLATE = "(((MapAccessibleAggregateDynamicItem)%1$s).isEmpty((String)\"%2$s\") != true)";
    /**
     * The journaling form checks the target for null first and calls isAnyValueJournalingField
     * instead of isEmpty.
     */
    private static final String DROOLS_TEMPLATE_ANY_VALUE_JOURNALING = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isAnyValueJournalingField((String)\"%2$s\") )";

    /**
     * Instantiates a new is not empty.
     */
    public IsNotEmpty()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.IS_NOT_EMPTY);
    }

    @Override
    public RuleOperationArgument[] getAllArguments()
    {
        // The copy keeps callers from changing the shared static argument definition.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType()
    {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup()
    {
        return RuleConditionGroup.BOTH;
    }

    @Override
    public String createDroolsString(Object[] arguments, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata)
    {
        // With null metadata, the journaling lookup and the cast of arguments[0] are both skipped.
        if (ruleOperationMetadata != null && isJournalingField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0]))
        {
            return createDroolsStringForJournalingFieldSpecial(DROOLS_TEMPLATE_ANY_VALUE_JOURNALING, arguments, targetElement);
        }

        return String.format(DROOLS_TEMPLATE, targetElement, arguments[0]);
    }
}

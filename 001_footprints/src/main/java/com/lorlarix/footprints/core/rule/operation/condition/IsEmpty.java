/*
 * Defines the "no value" rule condition, which builds rule-engine condition text rather than
 * evaluating anything itself. It takes one field argument, may target the whole item or the
 * special priority field, and belongs to both condition groups. createDroolsString picks one of
 * two templates. It uses the journaling template when metadata is present and the base class
 * reports the field as a journaling field. Otherwise it uses a plain isEmpty call on the target
 * item compared with true.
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

@Component
public class IsEmpty extends BaseRuleCondition
{
    private static final String RULE_OPERATION_CODE = "isEmpty";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "no value";
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] { new FieldArgument() };
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] { new AllArgument(), SpecialFieldArgument.createPriorityFieldArgument() };
    /**
     * %1$s becomes the target element's string form and %2$s the field argument, so for field
     * "status" the text ends isEmpty((String)"status") == true.
     */
    private static final String DROOLS_TEMPLATE = "(((MapAccessibleAggregateDynamicItem)%1$s).isEmpty((String)\"%2$s\") == true)";
    /**
     * The target is checked for null first, so the journaling check is never called on a missing
     * item.
     */
    private static final String DROOLS_TEMPLATE_NO_VALUE_JOURNALING = "(%1$s != null && ((MapAccessibleAggregateDynamicItem)%1$s).isNoValueJournalingField((String)\"%2$s\") )";

    /**
     * Instantiates a new is empty.
     */
    public IsEmpty()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.IS_EMPTY);
    }

    @Override
    public RuleOperationArgument[] getAllArguments()
    {
        // Returns a copy, so a caller changing the array cannot alter the shared static argument
        // definition.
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
        // Metadata may be null; the short-circuit then skips both the journaling lookup and the
        // cast of the field argument.
        if (ruleOperationMetadata != null && isJournalingField(ruleOperationMetadata.getItemDefinitionVersion(), (String) arguments[0]))
        {
            return createDroolsStringForJournalingFieldSpecial(DROOLS_TEMPLATE_NO_VALUE_JOURNALING, arguments, targetElement);
        }

        return String.format(DROOLS_TEMPLATE, targetElement, arguments[0]);
    }
}

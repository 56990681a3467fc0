/*
 * Defines a condition on the linked record that made a rule fire, allowed only for linked create,
 * update and delete triggers. Its three arguments are a field name, a custom criteria-builder
 * view, and a nested sub-condition limited to equality, emptiness and AND/OR operations.
 * createDroolsString does not test the target itself. It unpacks the nested condition's metadata
 * and has that condition build its own text against the linked element. It then prefixes a check
 * that a linked item exists.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleOperationArgumentMetadata;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleConditionArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * This rule operation will return when there is
 * triggered operation related/linked item that will trigger the rule.
 */
@Component
public class LinkedItemThatTriggeredRule extends BaseRuleCondition
{
    private static final RuleTrigger ALLOWED_RULE_TRIGGERS[] = { RuleTrigger.ON_LINKED_CREATE, RuleTrigger.ON_LINKED_UPDATE, RuleTrigger.ON_LINKED_DELETE };
    /**
     * %1$s is the sub-condition's text, so through the && short-circuit it is only evaluated when
     * getLinkedItem() returns non-null.
     */
    private static final String DROOLS_TEMPLATE = "(getLinkedItem()!=null) && %1$s";
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
            new FieldNameArgument(),
            new CustomViewArgument("FP.view.criteriabuilder.conditions.LinkingConditions",true, false),
            new RuleConditionArgument("subConditions", new ArrayList<Class<? extends RuleCondition>> (){

                // The class list is an anonymous ArrayList subclass filled in its instance
                // initializer; as a Serializable subclass it declares its own serialVersionUID.
                private static final long serialVersionUID = 1L;
                {
                    add(IsEqual.class);
                    add(IsNotEqual.class);
                    add(IsEmpty.class);
                    add(IsNotEmpty.class);
                    add(LogicalOperationAnd.class);
                    add(LogicalOperationOr.class);
                }
            })
        };
    private static final String RULE_OPERATION_CODE = "linkedItemFieldsConditions";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Linked record that will trigger this rule";
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] { SpecialFieldArgument.createLinkedItemThatTriggeredRuleArgument() };

    public LinkedItemThatTriggeredRule()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    @Override
    public String createDroolsString(Object[] arguments, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata)
    {
        // The target and metadata passed in are ignored: the sub-condition always gets
        // TargetElement.LINKED and its own metadata.
        NopUtils.unused(targetElement, ruleOperationMetadata);

        // 0 - fields
        // 1 - view
        // 2 - subconditions
        Validate.notNull(arguments[0]);
        Validate.notNull(arguments[1]);
        Validate.notNull(arguments[2]);

        // The third argument carries the nested condition's full metadata rather than a plain
        // value.
        RuleOperationMetadata subconditionsMetadata = (RuleOperationMetadata) arguments[2];
        List<RuleOperationArgumentMetadata> argumentsMetadata = subconditionsMetadata.getArguments();
        Object[] subconditionArguments = new Object[argumentsMetadata.size()];
        for (int i = 0; i < argumentsMetadata.size(); i++)
        {
            RuleOperationArgumentMetadata ruleOperationArgumentMetadata = argumentsMetadata.get(i);
            // Only the first value of each argument is passed on, in argument order; an argument
            // with no values throws IndexOutOfBoundsException.
            subconditionArguments[i] = ruleOperationArgumentMetadata.getValues().get(0).getValue();
        }
        String droolsString = subconditionsMetadata.getRuleOperation().createDroolsString(subconditionArguments, TargetElement.LINKED, subconditionsMetadata);
        // Example: a nested "no value" on field "status" yields (getLinkedItem()!=null) &&
        // followed by that condition's isEmpty text for "status" on the linked element.
        return String.format(Locale.ENGLISH, DROOLS_TEMPLATE, droolsString);
    }

    @Override
    public RuleOperationArgument[] getAllArguments()
    {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType()
    {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleTrigger[] getAllowedTriggers()
    {
        return ALLOWED_RULE_TRIGGERS;
    }
}

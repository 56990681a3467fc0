/*
 * Provides the "within the next" condition group, one of the choices under the relative date
 * condition. It takes a field and a nested condition picked from six unit-specific conditions,
 * from minutes through years, and it targets date and local-date values. It reports itself as a
 * nested operation. At compile time createDroolsString validates its two arguments and forwards
 * the nested condition's converted arguments and the target element to that condition, returning
 * its output unchanged.
 */
package com.lorlarix.footprints.business.rule.operation.condition.group;

import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextDays;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextHours;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextMinutes;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextMonths;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextWeeks;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.WithinTheNextYears;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.DateArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.LocalDateArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleConditionArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class WithinTheNextDateTimeGroup extends BaseRuleCondition {
    /**
     * Used both as the base-class code and as the translation element of the label, so the two
     * stay in step.
     */
    private static final String RULE_OPERATION_CODE = "withinTheNextDateTimeGroup";

    @TranslatableSpecification(
            namespace = TranslationNamespace.RULES,
            element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "within the next";

    /**
     * Argument layout is field first, then nested unit condition; createDroolsString relies on
     * this order when it reads arguments[0] and arguments[1].
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS =
            new RuleOperationArgument[]{new FieldArgument(),
                                        new RuleConditionArgument(null,
                                                                  new ArrayList<Class<? extends RuleCondition>>() {
                                                                      // Serial id for the anonymous ArrayList subclass
                                                                      // whose initializer block adds the allowed classes.
                                                                      private static final long serialVersionUID = 1L;

                                                                      {
                                                                        // Offered nested conditions, one per time unit; the
                                                                        // order here is the order of the list handed to
                                                                        // RuleConditionArgument.
                                                                        add(WithinTheNextMinutes.class);
                                                                        add(WithinTheNextHours.class);
                                                                        add(WithinTheNextDays.class);
                                                                        add(WithinTheNextWeeks.class);
                                                                        add(WithinTheNextMonths.class);
                                                                        add(WithinTheNextYears.class);
                                                                      }
                                                                  })
                                       };

    /**
     * Matches the targets declared by RelativeDateTimeGroup.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[]{new DateArgument(),
                                                                                                                   new LocalDateArgument()
                                                                                                                  };

    public WithinTheNextDateTimeGroup() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Shallow copy: the caller can alter the returned array without touching the static
        // schema.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS,
                                        RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        // Returns the static array itself, so its contents are shared with every caller.
        return RULE_OPERATION_TARGET_TYPE;
    }

    /**
     * Flags this operation as holding a nested condition; RelativeDateTimeGroup does not override
     * this method and so keeps the base-class answer.
     */
    @Override
    public boolean isNestedOperation() {
        return true;
    }

    @Override
    public String createDroolsString(Object[] arguments,
                                     TargetElement targetElement,
                                     RuleOperationMetadata ruleOperationMetadata) {
        // A null array, a null entry, a wrong count or a wrong type each makes Validate throw
        // before anything is built.
        Validate.noNullElements(arguments);
        // The literal 2 mirrors the two schema entries; RelativeDateTimeGroup keeps the same count
        // in a named constant.
        Validate.isTrue(arguments.length == 2);
        // types
        Validate.isTrue(String.class.isInstance(arguments[0]));
        // Only the type of the field argument is checked; its value is not used when building the
        // result.
        Validate.isTrue(RuleOperationMetadata.class.isInstance(arguments[1]));

        NopUtils.unused(ruleOperationMetadata);

        RuleOperationMetadata nested = (RuleOperationMetadata)arguments[1];

        // The nested condition, for example WithinTheNextDays, builds the actual Drools text from
        // its own converted arguments and the same target element, with null passed in place of
        // metadata.
        return nested.getRuleOperation().createDroolsString(convertToValues(nested.getArguments()),
                                                            targetElement,
                                                            null);
    }
}

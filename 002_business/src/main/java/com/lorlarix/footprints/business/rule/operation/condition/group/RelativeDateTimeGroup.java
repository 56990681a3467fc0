/*
 * Defines the top-level "relative" date condition used when building rules. It asks for a field
 * and one nested condition group chosen from six date-time groups, and it applies to date and
 * local-date targets. When a rule is compiled, createDroolsString checks the two arguments and
 * hands the work to the chosen nested group. The generated Drools text therefore comes entirely
 * from that group and the conditions beneath it.
 */
package com.lorlarix.footprints.business.rule.operation.condition.group;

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
public class RelativeDateTimeGroup extends BaseRuleCondition {
    /**
     * Passed to the base-class constructor and used as the translation element of the label, so
     * the label is looked up under the same code the operation carries.
     */
    private static final String RULE_OPERATION_CODE = "relativeDateTime";
    private static final String RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY = "RULE_OPERATION_ARGUMENT_WORK_SCHEDULE";
    /**
     * Expected count of createDroolsString arguments: the field name and the nested condition
     * metadata, matching the two entries of RULE_OPERATION_ARGUMENTS.
     */
    private static final int ARGUMENT_LENGTH = 2;

    /**
     * Default label, marked for translation under the RULES namespace with the operation code as
     * its element.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.RULES,
            element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "relative";

    /**
     * Argument schema in order: a field, then a nested condition whose choices are the listed
     * group classes; createDroolsString expects its runtime arguments in this same order.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS =
            new RuleOperationArgument[]{new FieldArgument(),
                                        new RuleConditionArgument(null,
                                                                  new ArrayList<Class<? extends RuleCondition>>() {
                                                                      // Needed because the anonymous subclass inherits
                                                                      // Serializable from ArrayList; the instance
                                                                      // initializer block below fills the list when the
                                                                      // array is built.
                                                                      private static final long serialVersionUID = 1L;

                                                                      {
                                                                        // These are the listed choices, but
                                                                        // createDroolsString does not recheck the choice: it
                                                                        // calls whatever operation the nested metadata
                                                                        // holds.
                                                                        add(DuringThePreviousDateTimeGroup.class);
                                                                        add(WithinTheNextDateTimeGroup.class);
                                                                        add(OccurredExactlyDateTimeGroup.class);
                                                                        add(OccursInExactlyDateTimeGroup.class);
                                                                        add(OccurredAtLeastDateTimeGroup.class);
                                                                        add(OccursInAtLeastDateTimeGroup.class);
                                                                      }
                                                                  })
                                       };

    /**
     * Target kinds this condition applies to; unlike getAllArguments, getTargetType hands out this
     * array itself rather than a copy.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[]{new DateArgument(),
                                                                                                                   new LocalDateArgument()
                                                                                                                  };

    public RelativeDateTimeGroup() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a shallow copy, so callers cannot reorder or replace entries of the shared
        // static schema, though the argument objects themselves are shared.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS,
                                        RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public String createDroolsString(Object[] arguments,
                                     TargetElement targetElement,
                                     RuleOperationMetadata ruleOperationMetadata) {
        // Rejects a null array or any null entry before the length and type checks; every failed
        // check throws, so nothing is generated from partial input.
        Validate.noNullElements(arguments);
        Validate.isTrue(arguments.length == ARGUMENT_LENGTH);
        // types
        Validate.isTrue(String.class.isInstance(arguments[0]));
        // The first argument is only checked to be a String and is not passed on; the nested
        // metadata in the second argument supplies everything the delegate receives.
        Validate.isTrue(RuleOperationMetadata.class.isInstance(arguments[1]));

        NopUtils.unused(ruleOperationMetadata);

        RuleOperationMetadata nested = (RuleOperationMetadata)arguments[1];

        // Delegates with the nested arguments run through the inherited convertToValues, the same
        // target element, and null in place of metadata. Example: for {"dueDate", metadata of
        // WithinTheNextDateTimeGroup}, this returns that group's createDroolsString output, which
        // delegates one level further to the unit condition it holds.
        return nested.getRuleOperation().createDroolsString(convertToValues(nested.getArguments()),
                                                            targetElement,
                                                            null);
    }
}

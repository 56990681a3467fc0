/*
 * A Spring component condition labelled "occurs in at least" that delegates to one of six
 * time-unit conditions, minutes through years. It declares a field argument and a nested-condition
 * argument confined to those units, and it may be set on Date or LocalDate targets.
 * createDroolsString checks that it receives a String and nested metadata, then returns the inner
 * condition's rendering for its converted arguments.
 */
package com.lorlarix.footprints.business.rule.operation.condition.group;

import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastDays;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastHours;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastMinutes;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastMonths;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastWeeks;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.OccursInAtLeastYears;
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

/**
 * <p>OccursInAtLeastDateTimeGroup</p>
 *
 * The rule operation is defined by two element
 * - the code that is the operation code
 * - the name that is the human readable name
 *
 */
@Component
public class OccursInAtLeastDateTimeGroup extends BaseRuleCondition {

	/**
	 * This code reaches the base class and is repeated as the element of the translation
	 * annotation on the next field.
	 */
	private final static String RULE_OPERATION_CODE = "occursInAtLeastDateTimeGroup";
	/**
	 * The English name is declared a LABEL in the RULES namespace, using the operation code text
	 * as its key.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "occursInAtLeastDateTimeGroup", usageType = StringUsageType.LABEL)
	private final static String RULE_OPERATION_NAME = "occurs in at least";

	/** The arguments that can be present in the rule.  */
	private final static RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
			new FieldArgument(),
			new RuleConditionArgument(null,new ArrayList <Class<? extends RuleCondition>>() {
				// The anonymous subclass inherits Serializable from ArrayList, so it defines
				// serialVersionUID.
				private static final long serialVersionUID = 1L;
				{
					// The six permitted inner conditions are added here, smallest unit first.
					add(OccursInAtLeastMinutes.class);
					add(OccursInAtLeastHours.class);
					add(OccursInAtLeastDays.class);
					add(OccursInAtLeastWeeks.class);
					add(OccursInAtLeastMonths.class);
					add(OccursInAtLeastYears.class);
				}})};

	/** The types that this item can be set on. */
	private final static RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = {
			new DateArgument(),
			new LocalDateArgument()};

	/**
	 * Built with no arguments; BaseRuleCondition gets the constant code and name.
	 */
	public OccursInAtLeastDateTimeGroup() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		// The copy protects the static array's slots from callers, while the argument objects stay
		// shared.
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	@Override
	public RuleOperationArgument[] getTargetType() {
		// No copy is made here; the static array itself is returned.
		return RULE_OPERATION_TARGET_TYPE;
	}

	@Override
	public boolean isNestedOperation() {
		// Returns true because the chosen nested condition produces all of this condition's text.
		return true;
	}

	@Override
	public String createDroolsString(Object[] parameters, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
		// NullPointerException for a null array; IllegalArgumentException for a null entry, wrong
		// length or wrong element type.
		Validate.noNullElements(parameters);
		Validate.isTrue(parameters.length == 2);
		// Layout is {String field name, nested metadata}; the field name is checked for type but
		// never read.
		Validate.isTrue(String.class.isInstance(parameters[0]));
		Validate.isTrue(RuleOperationMetadata.class.isInstance(parameters[1]));

		// The ruleOperationMetadata parameter is not used to build the result; the nested metadata
		// comes from slot 1.
		NopUtils.unused(ruleOperationMetadata);

		RuleOperationMetadata condition =  (RuleOperationMetadata) parameters[1];
		// Example: {"login", metadata for OccursInAtLeastHours} yields OccursInAtLeastHours's
		// string for its converted arguments and the same target, built with null metadata.
		return condition.getRuleOperation().createDroolsString(convertToValues(condition.getArguments()),targetElement,null);
	}
}

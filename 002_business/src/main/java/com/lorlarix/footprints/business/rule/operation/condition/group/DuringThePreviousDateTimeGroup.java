/*
 * A Spring component rule condition labelled "during the previous" that wraps one of six time-unit
 * conditions, from minutes to years. It offers a field argument and a nested-condition argument
 * restricted to those variants, and it accepts Date or LocalDate targets. When rule text is built,
 * createDroolsString checks a two-element parameter array and passes the work to the chosen inner
 * condition, so the output is exactly what that condition produces.
 */
package com.lorlarix.footprints.business.rule.operation.condition.group;

import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousDays;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousHours;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousMinutes;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousMonths;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousWeeks;
import com.lorlarix.footprints.business.rule.operation.condition.datetime.DuringThePreviousYears;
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
 * <p>DuringThePreviousDateTimeGroup</p>
 *
 * The rule operation is defined by two element
 * - the code that is the operation code
 * - the name that is the human readable name
 *
 */
@Component
public class DuringThePreviousDateTimeGroup extends BaseRuleCondition {

	/**
	 * The base class receives this code, and the same text is repeated as the element of the
	 * translation annotation below.
	 */
	private final static String RULE_OPERATION_CODE = "duringThePreviousDateTimeGroup";
	/**
	 * Registers the English name as a LABEL in the RULES translation namespace, keyed by the same
	 * text as the operation code.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "duringThePreviousDateTimeGroup", usageType = StringUsageType.LABEL)
	private final static String RULE_OPERATION_NAME = "during the previous";

	/** The arguments that can be present in the rule.  */
	private final static RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
			new FieldArgument(),
			new RuleConditionArgument(null,new ArrayList <Class<? extends RuleCondition>>() {
				// ArrayList is Serializable, so this anonymous subclass declares its own
				// serialVersionUID.
				private static final long serialVersionUID = 1L;
				{
					// The instance initializer fills the allowed nested conditions, minutes up to
					// years, in the order they are added here.
					add(DuringThePreviousMinutes.class);
					add(DuringThePreviousHours.class);
					add(DuringThePreviousDays.class);
					add(DuringThePreviousWeeks.class);
					add(DuringThePreviousMonths.class);
					add(DuringThePreviousYears.class);
				}})};

	/** The types that this item can be set on. */
	private final static RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = {
			new DateArgument(),
			new LocalDateArgument()};

	/**
	 * A no-argument constructor lets Spring build the bean; the code and display name go straight
	 * to BaseRuleCondition.
	 */
	public DuringThePreviousDateTimeGroup() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
	}

	/**
	 * Arrays.copyOf returns a new array of the same length, so a caller replacing entries cannot
	 * alter the static definition, though the argument objects inside are shared.
	 */
	@Override
	public RuleOperationArgument[] getAllArguments() {
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	/**
	 * Unlike getAllArguments, this returns the static array itself rather than a copy.
	 */
	@Override
	public RuleOperationArgument[] getTargetType() {
		return RULE_OPERATION_TARGET_TYPE;
	}

	/**
	 * Returns true because the second argument is itself a rule condition, and that condition's
	 * text becomes the whole result.
	 */
	@Override
	public boolean isNestedOperation() {
		return true;
	}

	@Override
	public String createDroolsString(Object[] parameters, TargetElement targetElement, RuleOperationMetadata ruleOperationMetadata) {
		// noNullElements throws NullPointerException for a null array and IllegalArgumentException
		// for a null entry; the isTrue checks below throw IllegalArgumentException.
		Validate.noNullElements(parameters);
		Validate.isTrue(parameters.length == 2);
		// The expected layout is {field name as String, nested condition metadata}; the String is
		// only type-checked and is not read later.
		Validate.isTrue(String.class.isInstance(parameters[0]));
		Validate.isTrue(RuleOperationMetadata.class.isInstance(parameters[1]));

		// The method's own metadata parameter does not affect the result; the nested condition's
		// metadata comes from parameters[1].
		NopUtils.unused(ruleOperationMetadata);

		RuleOperationMetadata condition =  (RuleOperationMetadata) parameters[1];
		// Example: given {"created", metadata for DuringThePreviousDays}, this returns
		// DuringThePreviousDays's own output for its converted argument values and the same
		// target, called with null metadata.
		return condition.getRuleOperation().createDroolsString(convertToValues(condition.getArguments()),targetElement,null);
	}
}

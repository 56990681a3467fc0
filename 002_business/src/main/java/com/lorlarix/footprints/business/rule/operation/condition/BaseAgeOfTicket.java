/*
 * Base for age conditions whose threshold comes from rule arguments. Days, hours and minutes are
 * summed into one duration, a work schedule name goes to the elapsed-time calculation, and a rule
 * GUID locates the related voting. run takes the starting date from the voting's start or the
 * item's creation time and returns false when there is none. Otherwise it defers to the shared
 * check in BaseAgeCondition, whose outcome each subclass decides in checkOperationResult.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AgeOfTicketPrecision;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.NumberArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.rule.operation.condition.AgeOfTicketOperation;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;

import org.joda.time.DateTime;

public abstract class BaseAgeOfTicket extends BaseAgeCondition implements AgeOfTicketOperation {

	private static final String RULE_OPERATION_ARGUMENT_DAYS_KEY = "RULE_OPERATION_ARGUMENT_DAYS";

	/**
	 * Registers the default English label for the days key in the RULES translation namespace; the
	 * argument definitions below use the key constant.
	 */
	@TranslatableSpecification(
	    namespace = TranslationNamespace.RULES,
	    element = RULE_OPERATION_ARGUMENT_DAYS_KEY,
	    usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_DAYS = "Days";

	private static final String RULE_OPERATION_ARGUMENT_HOURS_KEY = "RULE_OPERATION_ARGUMENT_HOURS";

	@TranslatableSpecification(
	    namespace = TranslationNamespace.RULES,
	    element = RULE_OPERATION_ARGUMENT_HOURS_KEY,
        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_HOURS = "Hours";

	private static final String RULE_OPERATION_ARGUMENT_MINUTES_KEY = "RULE_OPERATION_ARGUMENT_MINUTES";

	@TranslatableSpecification(
	    namespace = TranslationNamespace.RULES,
	    element = RULE_OPERATION_ARGUMENT_MINUTES_KEY,
        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_MINUTES = "Minutes";

	private static final String RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY = "RULE_OPERATION_ARGUMENT_WORK_SCHEDULE";

	@TranslatableSpecification(
	    namespace = TranslationNamespace.RULES,
	    element = RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY,
        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_WORK_SCHEDULE = "Work Schedule";

	/**
	 * This order fixes the positions run reads: 0 target field, 1 days, 2 hours, 3 minutes, 4 work
	 * schedule, 5 rule GUID. Reordering entries means changing run too.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] { new FieldNameArgument(),
	    new NumberArgument(RULE_OPERATION_ARGUMENT_DAYS_KEY),
	    new NumberArgument(RULE_OPERATION_ARGUMENT_HOURS_KEY),
	    new NumberArgument(RULE_OPERATION_ARGUMENT_MINUTES_KEY),
	    new CustomViewArgument(RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY, "FP.view.rulebuilder.WorkScheduleSelector", true, true),
	    new RuleDefinitionGuidArgument()
	};

	/**
	 * A condition can target either ticket age or voting age.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
	    SpecialFieldArgument.createAgeOfTicketFieldArgument(),
	    SpecialFieldArgument.createAgeOfVotingFieldArgument() };

	public BaseAgeOfTicket(String code, String name) {
		super(code, name);
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		// Returns a copy so callers cannot replace entries of the shared static array.
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	@Override
	public RuleOperationArgument[] getTargetType() {
		// Callers get the shared static array itself and must not modify it.
		return RULE_OPERATION_TARGET_TYPE;
	}

	@Override
	public boolean run(Object[] facts, Object[] argumentsValues) {
		// facts[0] must be a MapAccessibleAggregateDynamicItem, or the cast throws
		// ClassCastException.
		AggregateDynamicItem di = ((MapAccessibleAggregateDynamicItem) facts[0]).getDynamicItem();
		String fieldInternalName = "created_on";
		// Starts at 1 because position 0 holds the target field selection, read further down.
		int idx = 1;
		Long argumentsDays = parseLongArgument(argumentsValues[idx++]);
		Long argumentsHours = parseLongArgument(argumentsValues[idx++]);
		Long argumentsMinutes = parseLongArgument(argumentsValues[idx++]);
		String scheduleType = (String) argumentsValues[idx++];
		String ruleGuid = (String) argumentsValues[idx++];
		VotingMetadataDefinitionVersion voting = searchVotingMetadataDefinitionVersion(
		    ((MapAccessibleAggregateDynamicItem) facts[0]).getAggregateDynamicItemRuleContext().getItemDefinitionVersion(), ruleGuid);

		// Precision follows the finest unit given a positive value, so days 2, hours 0, minutes 15
		// gives MINUTES. With only days, or no positive part at all, it stays DAYS.
		AgeOfTicketPrecision ageOfTicketPrecision = calculatePrecision(argumentsDays, argumentsHours, argumentsMinutes);
        Long desiredDurationMin = calculateDuration(argumentsDays, argumentsHours, argumentsMinutes);

        DateTime startingDate = null;
        // An argument 0 equal to the AGE_OF_VOTING name measures from the voting's start; any
        // other value measures from the item's created_on field.
        if (SpecialFieldArgument.SpecialField.AGE_OF_VOTING.name().equals(argumentsValues[0])) {
            startingDate = getVotingStarted(di, voting);
        } else {
            startingDate = (DateTime)di.getDynamicFieldValue(fieldInternalName);
        }

        // A missing start date, such as when no matching voting is in progress, makes the
        // condition false instead of failing.
        if (startingDate == null) {
            return false;
        }

        return calculateDatesAndCheckResult(ageOfTicketPrecision, desiredDurationMin, startingDate, scheduleType);
	}

    private AgeOfTicketPrecision calculatePrecision(Long argumentsDays, Long argumentsHours, Long argumentsMinutes) {
        AgeOfTicketPrecision ageOfTicketPrecision = AgeOfTicketPrecision.DAYS;
		if (argumentsDays != null && argumentsDays > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.DAYS;
		}
		if (argumentsHours != null && argumentsHours > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.HOURS;
		}
		if (argumentsMinutes != null && argumentsMinutes > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.MINUTES;
		}
        return ageOfTicketPrecision;
    }

	/**
	 * Any value whose toString is a decimal number works, so Integer 3 and "3" both give 3. Null
	 * stays null and drops out of the sum, and non-numeric text throws NumberFormatException.
	 */
	private Long parseLongArgument(Object object) {
		if(object == null) {
			return null;
		}
	    return Long.parseLong(object.toString());
	}

	/**
	 * Left abstract so each concrete age condition picks the comparison it needs.
	 */
	@Override
	abstract boolean checkOperationResult(int durationComparison, int preciseComparison);

}

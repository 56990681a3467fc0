/*
 * Base for conditions that compare the age of a voting, or of the item, with the deadline set on
 * the voting metadata tied to a rule GUID. run builds the threshold from the voting's deadline
 * days and hours and uses the voting's work schedule. It fixes precision at HOURS and hands off to
 * BaseAgeCondition's shared check, and subclasses decide the outcome through checkOperationResult.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.AgeOfTicketPrecision;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.rule.operation.condition.AgeOfTicketOperation;

import java.util.Arrays;

import org.joda.time.DateTime;

public abstract class BaseAgeRelatedToDeadline extends BaseAgeCondition implements AgeOfTicketOperation {

	/**
	 * Position 0 holds the target field selection and position 1 the rule GUID, matching the
	 * indexes read in run.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] { new FieldNameArgument(),
	    new RuleDefinitionGuidArgument()
	};

	private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
	    SpecialFieldArgument.createAgeOfVotingFieldArgument() };

	public BaseAgeRelatedToDeadline(String code, String name) {
		super(code, name);
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	@Override
	public RuleOperationArgument[] getTargetType() {
		return RULE_OPERATION_TARGET_TYPE;
	}

	@Override
	public boolean run(Object[] facts, Object[] argumentsValues) {
	    AggregateDynamicItem di = ((MapAccessibleAggregateDynamicItem) facts[0]).getDynamicItem();
        String fieldInternalName = "created_on";
        String  ruleGuid = (String) argumentsValues[1];
        VotingMetadataDefinitionVersion voting = searchVotingMetadataDefinitionVersion(((MapAccessibleAggregateDynamicItem) facts[0]).getAggregateDynamicItemRuleContext().getItemDefinitionVersion(), ruleGuid);
        // With precision fixed at hours, the duration comparison truncates both sides to whole
        // hours, while the precise comparison still uses minutes.
        AgeOfTicketPrecision ageOfTicketPrecision = AgeOfTicketPrecision.HOURS;

		// Without a voting, or without any deadline part, there is no threshold, so the condition
		// is false.
		if (voting == null || (voting.getDeadlineDays() == null && voting.getDeadlineHours() == null)) {
			return false;
		}

        Long argumentsMinutes = 0L;
        // A missing part counts as zero: a deadline of 1 day with no hours gives 1440 minutes.
        Long argumentsDays = toLongValue(voting.getDeadlineDays());
        Long argumentsHours = toLongValue(voting.getDeadlineHours());
        Long desiredDurationMin = calculateDuration(argumentsDays, argumentsHours, argumentsMinutes);
        DateTime startingDate = null;
        String scheduleType = voting.getWorkSchedule();

        if (SpecialFieldArgument.SpecialField.AGE_OF_VOTING.name().equals(argumentsValues[0])) {
            startingDate = getVotingStarted(di, voting);
        } else {
            startingDate = (DateTime)di.getDynamicFieldValue(fieldInternalName);
        }

        if (startingDate == null) {
            return false;
        }

        return calculateDatesAndCheckResult(ageOfTicketPrecision, desiredDurationMin, startingDate, scheduleType);
	}

	/**
	 * Maps null to 0 so one missing deadline part does not block the sum.
	 */
	private Long toLongValue(Integer integerValue) {
    	if(integerValue == null) {
    		return 0L;
    	}
        return (long)integerValue;
    }

	@Override
	abstract boolean checkOperationResult(int durationComparison, int preciseComparison);
}

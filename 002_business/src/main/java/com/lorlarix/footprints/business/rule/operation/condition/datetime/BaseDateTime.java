/*
 * Holds the argument layout and argument unpacking shared by the date conditions, so each subclass
 * supplies only the time comparison. The rule engine fills argumentsValues in the same order as
 * getAllArguments: the field value, an integer count and a work schedule id. run turns the field
 * value into a Joda DateTime, returning false for a null value or any type other than LocalDate or
 * DateTime, and then hands all three values to checkOperationResult.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DateArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.IntegerArgument;
import com.lorlarix.footprints.core.rule.operation.argument.LocalDateArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Component;

/**
 * Abstract class for working with date and time.
 */
@Component
public abstract class BaseDateTime extends BaseRuleCondition {

    /**
     * Key given to the schedule selector argument, which supplies the third argument value that
     * run reads as the schedule uid.
     */
    private static final String                  RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY = "RULE_OPERATION_ARGUMENT_WORK_SCHEDULE";
    /**
     * The order here fixes the indexes in run: 0 is the field date, 1 is the Integer count and 2
     * is the schedule uid, so reordering would break the casts there.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS                   = new RuleOperationArgument[]{
            new FieldArgument(),
            new IntegerArgument(),
            new CustomViewArgument(RULE_OPERATION_ARGUMENT_WORK_SCHEDULE_KEY,
                    "FP.view.rulebuilder.WorkScheduleSelector",
                    true, true)
    };
    /**
     * These two date kinds match the two branches in run that turn a field value into a DateTime.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE                 = new RuleOperationArgument[]{
            new DateArgument(), new LocalDateArgument()
    };

    /**
     * Creates a new base class for working with date and time.
     *
     * @param code code of the rule operation.
     * @param name name of the rule operation.
     */
    public BaseDateTime(final String code, final String name) {
        super(code, name);
    }

    @Override
    public final RuleOperationArgument[] getAllArguments() {
        // Callers get a fresh array, so reordering it cannot change the shared static layout that
        // run depends on.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public final RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public boolean isNestedOperation() {
        return true;
    }

    @Override
    public boolean run(final Object[] facts,
                       final Object[] argumentsValues) {
        // Only the argument values decide the result.
        NopUtils.unused(facts);
        final Object arg1 = argumentsValues[0];

        // A field with no value makes the condition false instead of throwing.
        if (arg1 == null) {
            return false;
        }

        DateTime fieldDate;
        // LocalDate values become DateTimes through the time zone utility before comparison.
        if (arg1 instanceof LocalDate) {
            fieldDate = DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate) arg1);
        } else if (arg1 instanceof DateTime) {
            fieldDate = (DateTime) arg1;
        } else {
            return false;
        }

        // Index 2 must hold a String or null and index 1 an Integer or null; any other type throws
        // ClassCastException here.
        final String scheduleUid = (String) argumentsValues[2];
        final Integer value      = (Integer) argumentsValues[1];

        return this.checkOperationResult(fieldDate, value, scheduleUid);
    }

    /**
     * Called only by run, with a non-null targetDate.
     */
    public abstract boolean checkOperationResult(final DateTime targetDate,
                                                 final Integer duration,
                                                 final String scheduleUid);
}

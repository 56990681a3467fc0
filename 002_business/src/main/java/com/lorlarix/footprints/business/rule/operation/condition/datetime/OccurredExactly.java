/*
 * Tests whether a date falls inside a window lying a given number of time units back from now.
 * Both window bounds come from the work schedule manager, which is given the current UTC time and
 * a millisecond offset. The end bound uses count times the unit, and the start bound adds one
 * rounding step to that offset, so both bounds are inclusive.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Abstract class for realization of <code>Occurred Exactly *</code> operations.
 */
@Component
public abstract class OccurredExactly extends BaseDateTime {

    /**
     * Milliseconds in one unit, supplied by each concrete subclass.
     */
    private final long _divider;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Creates a new class for realization of <code>Occurred Exactly</code> operations.
     *
     * @param code    code of the rule operation.
     * @param name    name of the rule operation.
     * @param divider ratio of the time unit and milliseconds
     */
    public OccurredExactly(final String code,
                           final String name,
                           final long divider) {
        super(code, name);
        this._divider = divider;
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        // Reports the BOTH group for these conditions; what that group allows is defined by
        // RuleConditionGroup.
        return RuleConditionGroup.BOTH;
    }

    @Override
    public boolean checkOperationResult(final DateTime targetDate,
                                        final Integer duration,
                                        final String scheduleUid) {
        final DateTime currentDate = _systemTimeService.getCurrentUtcDateTime();
        // The window width is one unit for minutes and hours; any unit longer than an hour, such
        // as days, weeks or months, uses one day instead.
        long           round       = _divider;
        if (this._divider > 3600000L) {
            round = 86400000L;
        }

        // For weeks with a count of 2, this offset is 1209600000 + 86400000 = 1296000000 ms, while
        // the end bound below uses 1209600000 ms.
        final DateTime occurredExactlyStart = _workScheduleManager.calculateStartDate(scheduleUid, currentDate, this._divider * duration + round);
        // For hours with a count of 3, the end offset is 10800000 ms and the start offset above is
        // 14400000 ms.
        final DateTime occurredExactlyEnd   = _workScheduleManager.calculateStartDate(scheduleUid, currentDate, this._divider * duration);


        // The target must lie no earlier than the start bound and no later than the end bound.
        if ((occurredExactlyStart.isBefore(targetDate) || occurredExactlyStart.isEqual(targetDate))
                && (occurredExactlyEnd.isAfter(targetDate) || occurredExactlyEnd.isEqual(targetDate))) {
            return true;
        }

        return false;
    }

}

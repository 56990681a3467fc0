package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Abstract class for realization of <code>Occurred At Least *</code> operations.
 */
@Component
public abstract class OccurredAtLeast extends BaseDateTime {

    /**
     * Milliseconds in one unit of the subclass; for example, 86400000 for days.
     */
    private final long _divider;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private SystemTimeService _systemTimeService;


    /**
     * Creates a new class for realization of <code>OccurredAtLeast</code> operations.
     *
     * @param code    code of the rule operation.
     * @param name    name of the rule operation.
     * @param divider ratio of the time unit and milliseconds
     */
    public OccurredAtLeast(final String code,
                           final String name,
                           final long divider) {
        super(code, name);
        this._divider = divider;
    }

    @Override
    public boolean checkOperationResult(final DateTime targetDate,
                                        final Integer duration,
                                        final String scheduleUid) {
        final DateTime currentDate       = this._systemTimeService.getCurrentUtcDateTime();
        // The start is computed from currentDate and a span of duration units. The product is
        // long, so large counts stay exact.
        final DateTime previousStartDate = _workScheduleManager.calculateStartDate(scheduleUid, currentDate, this._divider * duration);

        // Inclusive: the result is true when targetDate is at or before previousStartDate. There
        // is no lower limit, so any older date matches.
        return previousStartDate.isAfter(targetDate) || previousStartDate.isEqual(targetDate);

    }
}

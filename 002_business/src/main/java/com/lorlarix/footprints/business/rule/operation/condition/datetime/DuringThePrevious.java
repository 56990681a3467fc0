package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Abstract class for realization of <code>During the Previous *</code> operations.
 */
@Component
public abstract class DuringThePrevious extends BaseDateTime {

    /**
     * Milliseconds in one unit of the subclass; for example, 3600000 for hours.
     */
    private final long _divider;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Creates a new class for realization of <code>DuringThePrevious</code> operations.
     *
     * @param code    code of the rule operation.
     * @param name    name of the rule operation.
     * @param divider ratio of the time unit and milliseconds
     */
    public DuringThePrevious(final String code,
                             final String name,
                             final long divider) {
        super(code, name);
        this._divider = divider;
    }

    @Override
    public boolean checkOperationResult(final DateTime targetDate,
                                        final Integer duration,
                                        final String scheduleUid) {
        final DateTime currentDate       = _systemTimeService.getCurrentUtcDateTime();
        // The window start is computed from currentDate and a span of duration units. The long
        // product keeps a large span, such as 12 months at 31104000000 ms, from overflowing.
        final DateTime previousStartDate = _workScheduleManager.calculateStartDate(scheduleUid, currentDate, this._divider * duration);


        // Both bounds are inclusive: the result is true only when previousStartDate <= targetDate
        // <= currentDate. A targetDate after currentDate is therefore false.
        if ((currentDate.isAfter(targetDate) || currentDate.isEqual(targetDate))
                && (previousStartDate.isBefore(targetDate) || previousStartDate.isEqual(targetDate))) {
            return true;
        }
        return false;
    }

}

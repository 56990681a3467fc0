/*
 * Decides whether a date field lies between the current UTC time and the date reached by advancing
 * a number of units through a work schedule. Subclasses supply the unit in milliseconds.
 * checkOperationResult scales it by the rule value, asks WorkScheduleManager for the end date and
 * tests the field against both bounds.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class WithinTheNext extends BaseDateTime 
{
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private SystemTimeService _systemTimeService;

    private final long _divider;
    
	public WithinTheNext(String code, String name, long divider)
	{
		super(code, name);
		_divider = divider;
	}

	@Override
	public boolean checkOperationResult(final DateTime fieldDate, final Integer value, final String scheduleUid)
	{
	    DateTime now = _systemTimeService.getCurrentUtcDateTime();
	    // A null value fails on unboxing; value 0 passes a zero span.
	    DateTime calculatedDate = _workScheduleManager.calculateEndDate(scheduleUid, now, _divider * value);
	    
	    // Both ends are inclusive, so a field equal to now or to the computed date matches, while
	    // a field before now fails the first clause. Example: the hours subclass with value 4
	    // passes 14,400,000 ms.
	    return 	(now.isBefore(fieldDate) || now.isEqual(fieldDate)) 
	    			&& 
	    		(calculatedDate.isAfter(fieldDate) || calculatedDate.isEqual(fieldDate));
	}
}

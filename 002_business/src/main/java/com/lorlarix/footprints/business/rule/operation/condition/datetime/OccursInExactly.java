/*
 * Decides whether a date field falls inside a window that opens a number of units after the
 * current UTC time, measured through a work schedule. checkOperationResult asks
 * WorkScheduleManager twice from the same now: once for the window start, and once for that span
 * plus a rounding width. It accepts a field date lying between the two returned dates, with both
 * ends included. Subclasses only fix the unit length in milliseconds.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class OccursInExactly extends BaseDateTime 
{
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private SystemTimeService _systemTimeService;

    private final long _divider;
    
	public OccursInExactly(String code, String name, long divider)
	{
		super(code, name);
		_divider = divider;
	}

	public RuleConditionGroup getRuleConditionGroup()
	{
		return RuleConditionGroup.BOTH;
	}

	@Override
	public boolean checkOperationResult(final DateTime fieldDate, final Integer value, final String scheduleUid)
	{
	    DateTime now = _systemTimeService.getCurrentUtcDateTime();
	    DateTime calculatedStartDate = _workScheduleManager.calculateEndDate(scheduleUid, now, _divider * value);
	    
	    // The window width equals the unit for minutes (60,000 ms) and for hours (3,600,000 ms,
	    // which is not strictly greater than an hour). It is one day for days, weeks, months and
	    // years.
	    long roundValue = _divider;
	    if (_divider > 1000L * 60 * 60)
	    {
	    	// More than one hour - round to one day
	    	roundValue = 1000L * 60 * 60 * 24;
	    }
	    DateTime calculatedEndDate = _workScheduleManager.calculateEndDate(scheduleUid, now, _divider * value + roundValue);
	    
	    // Example for days with value 2: the start span is 172,800,000 ms and the end span is
	    // 259,200,000 ms. A field date between the two returned dates, ends included, yields true.
	    if ((calculatedStartDate.isBefore(fieldDate) || calculatedStartDate.isEqual(fieldDate)) 
	    	&& (calculatedEndDate.isAfter(fieldDate) || calculatedEndDate.isEqual(fieldDate)))
	    {
	    	return true;
	    }
	    
	    return false;
	}
}

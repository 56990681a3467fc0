/*
 * Decides whether a date field lies at or beyond a point reached by stepping a number of units
 * forward from the current UTC time through a work schedule. Each subclass fixes the unit length
 * in milliseconds. checkOperationResult multiplies that unit by the rule value, asks
 * WorkScheduleManager for the resulting end date, and compares the field against it. Both services
 * are field-injected, so the check needs an instance built by the container.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class OccursInAtLeast extends BaseDateTime 
{
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Unit length in milliseconds supplied by the subclass, for example 86,400,000 for days.
     */
    private final long _divider;
    
	public OccursInAtLeast(String code, String name, long divider)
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
	    // Example: with the days subclass and value 3, the call passes 259,200,000 ms. The field
	    // qualifies when it is not earlier than the returned date. A null value fails on unboxing.
	    DateTime now = _systemTimeService.getCurrentUtcDateTime();
	    DateTime calculatedDate = _workScheduleManager.calculateEndDate(scheduleUid, now, _divider * value);
	    
	    if (calculatedDate.isBefore(fieldDate) || calculatedDate.isEqual(fieldDate))
	    {
	    	return true;
	    }
	    
	    return false;
	}
}

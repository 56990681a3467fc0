/*
 * Daily scheduled job that hands the recurring appointment processor a one-day window beginning at
 * the current UTC instant. Its public constants supply the name, group and trigger that
 * CalendarJobInitializer uses to register it. run takes the start time from SystemTimeService and
 * reports success or failure as a boolean.
 */
package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.business.calendar.RecurringAppointmentProcessor;
import com.lorlarix.footprints.business.container.definition.ActiveDefinitionVersionCacheAwareJob;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Daily job that runs the recurring appointment processor
 * for the day starting at the current UTC time.
 */
public class RecurringAppointmentJob extends ActiveDefinitionVersionCacheAwareJob
{
    /**
     * JOB_NAME and JOB_GROUP together form the key CalendarJobInitializer looks up, so changing
     * either means the old stored job is no longer found and a new one is created.
     */
    public static final String JOB_NAME = "RecurringAppointmentJob";
    public static final String JOB_GROUP = "RecurringAppointmentJob";
    /**
     * These four values form the trigger of a newly created configuration: daily, frequency 1, at
     * hour 0 and minute 0.
     */
    public static final int TRIGGERED_HOUR = 0;
    public static final int TRIGGERED_MINUTE = 0;
    public static final int JOB_FREQUENCY = 1;
    public static final TriggerType JOB_TRIGGER = TriggerType.DAILY;
    
    private static final Log LOG = LogFactory.getLog();
    
    @Autowired
    private RecurringAppointmentProcessor _recurringAppointmentProcessor;
    
    @Autowired
    private SystemTimeService _timeService;
    
    @Override
    public boolean run(String[] jobParameters)
    {
        NopUtils.unused(jobParameters);
        try
        {
            DateTime startDate = getStartDate();
            // plusDays(1) keeps the time of day, so a run at 00:05 UTC covers 00:05 up to 00:05
            // the next day rather than a calendar day.
            DateTime endDate = startDate.plusDays(1);
            _recurringAppointmentProcessor.process(startDate, endDate);
            return true;
        }
        catch ( Throwable ex )
        {
            // Any Throwable, including Errors, is logged here and turned into a false return
            // instead of propagating to the caller.
            LOG.error(ex, "Error executing Recurring Appointment Processor job.");
        }
        return false;
    }

    private DateTime getStartDate()
    {
        return _timeService.getCurrentUtcDateTime();
    }

    @Override
    public void interrupt()
    {
        LOG.debug("RecurringAppointmentJob is interrupted...");
    }

    @Override
		public SystemComponent getSystemComponent() {
			return SystemComponent.CALENDAR;
		}
}

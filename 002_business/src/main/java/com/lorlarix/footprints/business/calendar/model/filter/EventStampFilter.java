package com.lorlarix.footprints.business.calendar.model.filter;

import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;

import net.fortuna.ical4j.model.Period;

/**
 * Matches notes with an event stamp: optionally only events (or occurrences of recurring events)
 * within a time range, and only recurring or non-recurring events.
 */
public class EventStampFilter extends StampFilter {

    private Period _timeRange;
    private Boolean _isRecurring;

    public EventStampFilter() {
        super(EventStamp.class);
    }

    public Period getTimeRange() {
        return _timeRange;
    }

    public void setTimeRange(Period timeRange) {
        _timeRange = timeRange;
    }

    public Boolean getIsRecurring() {
        return _isRecurring;
    }

    public void setIsRecurring(Boolean isRecurring) {
        _isRecurring = isRecurring;
    }
}

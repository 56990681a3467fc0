package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;

import java.util.Set;
import java.util.TimeZone;

/**
 * 
 * Service for looking up Timezone data.
 * 
 */
public interface TimeZoneProvider
{
    /**
     * Setter for the CalendarTimeZoneProvider. It is declared on the interface so callers holding
     * only the TimeZoneProvider type can wire it.
     */
    void setCalendarTimeZoneProvider(CalendarTimeZoneProvider provider);
    
    /**
     * Gets the default system schedule time zone from the properties.   
     */
    String getDefaultSystemWorkScheduleTimeZoneId();
    
    /**
     * If set get the default container local timezone. otherwise return server default
     * @param containerId
     */
    String getContainerLocalTimeZoneId(Long containerId);
    
    /**
     * Find all of the time zones that are currently running in the system.
     * 
     * @return Set of time zones. should not be null.
     */
    Set<TimeZone> findSystemSupportedTimeZones();
    
    /**
     * 
     * Gets the {@link TimeZoneRegion} for a time zone ID.
     * 
     * @param timeZoneId
     * @param acceptCanonicalIDOnly
     */
    TimeZoneRegion getTimeZoneRegionForTimeZoneId(String timeZoneId, boolean acceptCanonicalIDOnly);
    
    /**
     * Provides a specific timezone's display name
     * timeZoneId is the id of the timezone
     * @return display name of timezone
     */
    String getTimeZoneDisplayName(String timeZoneId);

    /**
     * Provides the time zone id for a container, jobsite, or user id with default to user timezone.
     * 
     * Because every entity has either a containerId or jobSiteId, etc., independent of where we are in 
     * the model this method will find the correct entity and return its timezone or UTC if timezone not found.
     * 
     * @param id is the id of the container, jobsite, or user
     * @return entities timezone id or UTC if not found
     */
    String getLocalTimeZoneId(Long id);

    
}

package com.lorlarix.footprints.core.systemtime;

/**
 * Provider for time zone identifiers for use with the calendar functionality.
 * 
 */
public interface CalendarTimeZoneProvider {

	/**
	 * Return the system default work schedule time zone ID.
	 * 
	 * @return System default work schedule time zone ID.
	 */
	public String getDefaultSystemWorkScheduleTimeZoneId();
	
	/**
	 * Return the local time zone ID of the given container.
	 * 
	 * @param containerId
	 */
	public String getContainerLocalTimeZoneId(Long containerId);
	
}

package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import org.joda.time.DateTime;

/**
 * Public interface to provide the current system time to components which need it.
 *  
 */
@DefaultServiceException("com.lorlarix.footprints.core.systemtime.SystemTimeServiceException")
public interface SystemTimeService extends ApplicationService {

    /**
	 * Return the current system time in milliseconds
     */
	long getTimeMillis();
	
	
	/**
	 * Return the current system time in milliseconds after forcing a time synchronization.
	 */
	long getTimeMillisForceSync();

	
	/**
	 * Return the current system time as a DateTime in UTC ('Z' suffix) time.
	 */
	DateTime getCurrentUtcDateTime();
	
	
	/**
	 * Return the current system time as a DateTime in UTC ('Z' suffix) time after forcing a
	 * time synchronization.
	 */
	DateTime getCurrentUtcDateTimeForceSync();


	/**
	 * Return the time offset override in milliseconds.
	 */
	Long getTimeOffsetOverrideMillis();


	/**
	 * Set the time offset override in milliseconds.
	 */
	void setTimeOffsetOverrideMillis(Long timeOffsetMillis);


}

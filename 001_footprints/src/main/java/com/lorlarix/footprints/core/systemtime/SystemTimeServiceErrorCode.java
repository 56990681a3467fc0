/*
 * Declares the error codes that the system-time classes raise, one constant for each failure. Each
 * constant holds a fixed code and a default message, and the private constructor means no other
 * instances can be made. DateTimeFieldHelper raises NO_TIMEZONE_PROVIDER. IcalDateTimeZoneUtils
 * raises ICAL_REGISTRY_NOT_INITIALIZED and UNEXPECTED_ERROR.
 */
package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * ErrorCode instances for the system time based {@link SystemTimeService}
 * in core.
 * 
 */
public final class SystemTimeServiceErrorCode extends ErrorCode {
	
	/**
	 * Fixed so the serialized form stays stable while these constants are added or changed.
	 */
	private static final long serialVersionUID = -4043661553387019404L;


	/**
	 * The codes run Core.SystemTime.001 to 006 in declaration order, so a new constant takes the
	 * next unused number. {0} is a message argument, here the name of the missing setting.
	 */
	@ErrorCodeValue(code = "Core.SystemTime.001",
			        defaultMessage = "Required system time configuration value was not found: {0}.")
	public static final SystemTimeServiceErrorCode SYSTEM_TIME_CONFIGURATION_VALUE_MISSING = new SystemTimeServiceErrorCode();

	@ErrorCodeValue(code = "Core.SystemTime.002",
			        defaultMessage = "Cannot retrieve time value from database.")
	public static final SystemTimeServiceErrorCode CANNOT_RETRIEVE_TIME_DATA = new SystemTimeServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.SystemTime.003",
			        defaultMessage = "Error encountered in System Time Synchronization. ")
	public static final SystemTimeServiceErrorCode CANNOT_SYNCHRONIZE_TIME = new SystemTimeServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.SystemTime.004",
			        defaultMessage = "Required Calendar Time Zone Provider reference not initialized.")
	public static final SystemTimeServiceErrorCode NO_CALENDAR_TIMEZONE_PROVIDER = new SystemTimeServiceErrorCode();
	
	
	/**
	 * Thrown when the helper's getTimeZoneProvider is called before a provider has been set.
	 */
	@ErrorCodeValue(code = "Core.SystemTime.005",
			        defaultMessage = "Required Time Zone Provider reference not initialized.")
	public static final SystemTimeServiceErrorCode NO_TIMEZONE_PROVIDER = new SystemTimeServiceErrorCode();

	
	/**
	 * Thrown when the ical4j registry factory did not produce a CosmoIcuTimeZoneRegistry. That
	 * depends on the registry implementation configured on the classpath.
	 */
	@ErrorCodeValue(code = "Core.SystemTime.006",
			        defaultMessage = "ICal Time Zone Registry not initialized.")
	public static final SystemTimeServiceErrorCode ICAL_REGISTRY_NOT_INITIALIZED = new SystemTimeServiceErrorCode();

	
	/**
	 * Only used by statics.
	 */
	private SystemTimeServiceErrorCode() {
	    // prevent subclassing, external instantiation
	}
}

package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.core.domain.business.calendar.util.CalendarUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.Observance;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.RRule;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTimeZone;

/**
 * Utility methods for creating and converting iCal4j Date/DateTime instances and
 * time zones, and for converting between iCal4j and Joda Time date-times.
 * 
 * VTimeZone components are generated from ICU time zone data.
 * 
 */
public final class IcalDateTimeZoneUtils {
	
	private static final Log LOG = LogFactory.getLog();

	public static final String DEFAULT_DATE_TIME_PATTERN = "yyyyMMdd'T'HHmmss"; // Inherited iCalendar standardized default pattern.
    public static final String DEFAULT_DATE_PATTERN = "yyyyMMdd"; // Inherited iCalendar standardized default pattern.

    private static final String RFC3339_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
    
    private static final Pattern GMT_PATTERN = Pattern.compile("GMT");

    private static final int TIMEZONE_ID_SHIFT_9 = 9;

    private static final int TINEZONE_INDEX_SHIFT_6 = 6;
    
    /**
     * Created once when the class loads. Which implementation the factory returns depends on the
     * iCal4j configuration, so it is checked on each lookup rather than assumed.
     */
    private static final TimeZoneRegistry ICAL_TIME_ZONE_REGISTRY = TimeZoneRegistryFactory.getInstance().createRegistry();
    
    private static final Object SYNC_LOCK = new Object();
    
    private static List<String> _SupportedTimeZoneIds;
    
    private static volatile boolean _IsSupportedTimeZoneIDsSet;
    
    /**
     * ICU writes only the rules that apply from this instant on, which keeps the generated
     * VTIMEZONE short.
     */
    private static final long TIMEZONE_START_DATE = 883612800000l; //01/01/1998 12:00:00 am GMT.  
    
    /**
     * 24 * 60 * 60 * 1000 = 86400000 milliseconds.
     */
    public static final long ONE_DAY = 86400000l;
    

	private IcalDateTimeZoneUtils(){}
	
	/**
	 * Return an iCal4j {@link Date} or {@link DateTime} instance derived from Java {@link java.util.Date}.
	 * A {@link DateTime} is returned when type is null or a {@link DateTime}; it takes over
	 * the UTC flag or time zone of type. Otherwise a plain {@link Date} is returned.
	 * 
	 * @param date date
	 * @param type type
	 * @return Date
	 */
	public static Date getDateInstance(java.util.Date date, Date type) {
		if (type == null ||
			type instanceof DateTime) {
			DateTime dt =  new DateTime(date);
			
			if (type != null) { //make sure it's not null to avoid NPE.
				DateTime dateTime = (DateTime) type;
				
				// The UTC flag is checked first, so a UTC type yields a UTC value rather than one
				// bound to a zone.
				if (dateTime.isUtc()) {
					dt.setUtc(true);
				} else {
					dt.setTimeZone(dateTime.getTimeZone());
				}
			}
									
			return dt;
		} else {
			return new Date(date);
		}
	}
	
	
	/**
	 * Return ICal4j {@link DateTime} instance derived from String and ICalendar time zone
	 * identifier.
	 * 
	 * @param value date time value against which to create a {@link DateTime} instance
	 * @param timeZoneId time zone ID 
	 * @return DateTime
	 */
	public static DateTime getDateTimeInstance(String value, String timeZoneId) {	
		TimeZone timeZone = IcalDateTimeZoneUtils.getIcalTimeZone(timeZoneId);
		if (timeZone == null) {
			throw new IllegalArgumentException("ICal does not support time zone ID: " + timeZoneId);
		}
	
		try {
			// The value is read as a local time in timeZone. ParseException is rethrown unchecked
			// as IllegalArgumentException.
			return new DateTime(value, timeZone);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	
	/**
	 * Return the iCal4j time zone for the given ID, or null if the ID is null or not supported.
	 * 
	 * @param timeZoneId
	 */
	public static TimeZone getIcalTimeZone(String timeZoneId) {		
		if (timeZoneId == null) {
			return null;
		}
		
		// An ID the application does not support returns null, even if the registry could resolve
		// it.
		if (!DateTimeZoneUtils.isSupportedTimeZoneId(timeZoneId)) {
			return null;
		}
		
		return getUncheckedICalTimeZone(timeZoneId);
	}

	protected static TimeZone getUncheckedICalTimeZone(String timeZoneId) {
		// Throws SystemTimeServiceException when the registry is not CosmoIcuTimeZoneRegistry.
		validateIcalRegistryInitialization();

		return ICAL_TIME_ZONE_REGISTRY.getTimeZone(timeZoneId);
	}
	
	/**
	 * Convert an iCal Date/DateTime to a joda DateTime with the DateTimeZone matching the icalendar time zone if applicable.
	 * @param iCalDate iCalendar Date or DateTime or null.
	 * @return  Joda DateTime or null for null.
	 */
	public static org.joda.time.DateTime convertToJodaDateTime(Date iCalDate) {
		if (iCalDate == null) {
			return null;
		}
		if (iCalDate instanceof DateTime) {
			return convertToJodaDateTime((DateTime)iCalDate);
		}
		
		// A plain Date carries no zone, so its milliseconds are taken as a UTC instant.
		return new org.joda.time.DateTime(iCalDate.getTime(), DateTimeZone.UTC);
	}
	
	public static DateTime getUtcDateTimeInstance(org.joda.time.DateTime date){
		return getUtcDateTimeInstance(date.toDate());
	}
	
	public static DateTime getUtcDateTimeInstance(Dur duration,org.joda.time.DateTime date){
		java.util.Date endDate = duration.getTime(date.toDate());
		return getUtcDateTimeInstance(endDate);
	}
	
	public static DateTime getUtcDateTimeInstance(java.util.Date date){
		DateTime dateTime =  new DateTime(date);
		dateTime.setUtc(true);
		return dateTime;
	}
	
	public static DateTime convertToICalDateTime(org.joda.time.DateTime date) {
		if (date == null) {
			return null;
		}
		
		String timeZoneId = date.getZone().getID();
		
		TimeZone timeZone = IcalDateTimeZoneUtils.getIcalTimeZone(timeZoneId);
		// Throws NullPointerException for any zone the application does not list as supported.
		Validate.notNull(timeZone,
				         "Time Zone ID " + timeZoneId + " is not supported by iCalendar.");
		DateTime dateTime = new DateTime();
		dateTime.setTimeZone(timeZone);
		dateTime.setTime(date.getMillis());

		return dateTime;
	}

	private static org.joda.time.DateTime convertToJodaDateTime(DateTime iCalDateTime) {
		TimeZone timeZone = iCalDateTime.getTimeZone();
		DateTimeZone zone = null;
		
		if (iCalDateTime.isUtc()) {
			zone = DateTimeZone.UTC;
		} else {
			// A floating value has no time zone. Joda maps a null TimeZone to the JVM default
			// zone.
			zone = DateTimeZone.forTimeZone(timeZone);
		}
		return new org.joda.time.DateTime(iCalDateTime, zone);
	}
	
	
    /**
     * Return an iCal4j VTimeZone for the time zone id, generated from ICU time zone data.
     * @param timeZoneId The time zone id of VTimeZone to get.
     * @return The VTimeZone with the corresponding time zone id, or null if not supported.
     */
    public static VTimeZone getVTimeZone(String timeZoneId) {
    	if (!DateTimeZoneUtils.isSupportedTimeZoneId(timeZoneId)) {
    		return null;
    	}
    	
    	com.ibm.icu.util.VTimeZone icuvtz = com.ibm.icu.util.VTimeZone.create(timeZoneId);
		
	 	// ICU returns null for an ID it does not know.
	 	if (icuvtz == null) {
    		return null;
    	}
    	
    	try {
	    	StringWriter sw = new StringWriter();
			icuvtz.write(sw, TIMEZONE_START_DATE);
			
	    	VTimeZone vtz = (VTimeZone)CalendarUtils.parseComponent(sw.toString());
	
	    	fixIcuVTimeZone(vtz);
	    	
	        return vtz;
	    } catch (Throwable t){
	        throw new SystemTimeServiceException(SystemTimeServiceErrorCode.UNEXPECTED_ERROR, t);
	    }
    }

	/**
	 * Changes the component in place. Each RRULE UNTIL moves later by ONE_DAY, so calling this
	 * twice on the same component adds two days.
	 */
	protected static void fixIcuVTimeZone(VTimeZone vtz) {
		Iterator<Observance> obIt = vtz.getObservances().iterator();
		
		while (obIt.hasNext()) {
			Iterator<RRule> rrIt = obIt.next().getProperties("RRULE").iterator();
			
			while (rrIt.hasNext()) {
				Recur recur = rrIt.next().getRecur();
				
				//move the UNTIL date of each rule forward by one day
				if (recur.getUntil() != null) {
					recur.getUntil().setTime(recur.getUntil().getTime() + ONE_DAY);
				}
			}
		}
	}
    
    /**
     * Check whether the iCal time zone registry is the CosmoIcuTimeZoneRegistry.
     * 
     * @return true if initialized
     */
    public static boolean isIcalRegistryInitialized() {
		// Compares only the simple name. A class of this name in any package passes, and a
		// subclass with another name fails.
		if (ICAL_TIME_ZONE_REGISTRY.getClass().getSimpleName().equals("CosmoIcuTimeZoneRegistry")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    
    public static void validateIcalRegistryInitialization() {
    	if (!isIcalRegistryInitialized()) {
    		throw new SystemTimeServiceException(SystemTimeServiceErrorCode.ICAL_REGISTRY_NOT_INITIALIZED);
    	}
    }    
}

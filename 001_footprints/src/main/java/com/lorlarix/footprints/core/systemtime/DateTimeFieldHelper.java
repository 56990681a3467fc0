/*
 * Converts Joda date-times between text, epoch-millisecond strings and time zones, and formats
 * them for display. Parsing and re-zoning both go through one private resolver, getTimeZone, which
 * picks a zone in this order: the work-schedule zone when asked for, else an explicit ID, else the
 * current user's profile zone, else the provider default. The TimeZoneProvider is set from
 * outside, and every path that needs a default zone fails without it. The two static maps turn a
 * user's date pattern into the pattern used for output. All their keys and values are fixed at
 * class load.
 */
package com.lorlarix.footprints.core.systemtime;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.stereotype.Component;

@Component
public class DateTimeFieldHelper {
    
	private static final String AUDIT_TRAIL_LOGGING_FORMAT = "MM/dd/yyyy";
	/**
	 * Maps a profile date pattern to the matching date-time pattern; only the US key uses a
	 * 12-hour clock with AM/PM. A key not in the map gives null, and Joda's toString(null) then
	 * falls back to ISO output.
	 */
	private static Map<String,String> _DateTimeFormat = Maps.newHashMap();
    static {
    	_DateTimeFormat.put("MM/dd/yyyy", "MM/dd/yyyy hh:mm aa");
    	_DateTimeFormat.put("dd/MM/yyyy", "dd/MM/yyyy HH:mm");	
    	_DateTimeFormat.put("yyyy-MM-dd", "yyyy-MM-dd HH:mm");
    }
    
    private static Map<String,String> _DateFormat = Maps.newHashMap();
    static {
    	_DateFormat.put("MM/dd/yyyy", "MM/dd/yyyy");
    	_DateFormat.put("dd/MM/yyyy", "dd/MM/yyyy");	
    	_DateFormat.put("yyyy-MM-dd", "yyyy-MM-dd");
    }
    
    private TimeZoneProvider _timeZoneProvider;
    
    public void setTimeZoneProvider(TimeZoneProvider timeZoneProvider) {
        _timeZoneProvider = timeZoneProvider;
    }
    
    /**
     * Fails with NO_TIMEZONE_PROVIDER instead of returning null, so a missing setter call shows up
     * at first use.
     */
    public TimeZoneProvider getTimeZoneProvider() {
        if (_timeZoneProvider == null) {
            throw new SystemTimeServiceException(SystemTimeServiceErrorCode.NO_TIMEZONE_PROVIDER);
        }
        return _timeZoneProvider;
    }
    
    public static String getDateTimeFormatByDateFormat(String userDateFormat) {
        if(StringUtils.isBlank(userDateFormat)) {
            return null;
        }
        return _DateTimeFormat.get(userDateFormat);
    }
    
    
	public DateTime convert(String dateString) {
		return deserializeDateTime(dateString, false, true, false, "");
	}
	
    public DateTime deserializeDateTime(String text, boolean convertAsLong) {
        return deserializeDateTime(text, convertAsLong, true, false, "");
    }
    
    public DateTime deserializeDateTime(String text) {
        return deserializeDateTime(text, false, true, false, "");
    }
    
    public DateTime deserializeDateTime(String text, boolean convertToLong, boolean convertTimeZone) {
        return deserializeDateTime(text, convertToLong, convertTimeZone, false, "");
    }
    
    public DateTime deserializeDate(String text, boolean convertToLong) {
        // Still resolves a zone through getTimeZone, but with convertTimeZone false the zone only
        // has to resolve; it is not applied to the result.
        return deserializeDateTime(text, convertToLong, false, false, "","yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Deserialize date-time fields using the pattern "yyyy-MM-dd'T'HH:mm:ss.SSS".
     */
    public DateTime deserializeDateTime(String text, boolean convertAsLong, boolean convertTimeZone, 
            boolean useWorkScheduleTimeZone, String timeZoneId) {
        return deserializeDateTime(text, convertAsLong, convertTimeZone, 
                useWorkScheduleTimeZone,timeZoneId,"yyyy-MM-dd'T'HH:mm:ss.SSS");
    }
    	
    public DateTime deserializeDateTime(String text, boolean convertAsLong, boolean convertTimeZone, 
            boolean useWorkScheduleTimeZone, String timeZoneId, String format) {
		if (text == null) {
			return null;
		}
	
		DateTime convertedDateTime = null;
		// Resolved before the branch, so a missing provider, profile zone or invalid ID fails even
		// when no conversion is requested.
		DateTimeZone timeZone = getTimeZone(timeZoneId, useWorkScheduleTimeZone);
		if (convertTimeZone && (timeZone == null)) {
			return null;
		}
		
		if (convertAsLong) {
			// A non-numeric string throws NumberFormatException to the caller.
			long dateLongValue = Long.parseLong(text);
			
            if(convertTimeZone) {
                // Treats the number as a local wall-clock time in the target zone and shifts it to
                // the real UTC instant.
                convertedDateTime = new DateTime(timeZone.convertLocalToUTC(dateLongValue, false), DateTimeZone.UTC);
            }
            else {
                convertedDateTime = new DateTime(dateLongValue, DateTimeZone.UTC);
            }
		    
		} else {
			DateTimeFormatter formatter = DateTimeFormat.forPattern(format).withZone(DateTimeZone.UTC);
			
			// Tries, in order: the given pattern, a date only, seconds without millis, then millis
			// with an offset, then seconds with an offset. Only the last failure reaches the
			// caller, as IllegalArgumentException.
			if (convertTimeZone) {
        		//the text is parsed as a UTC wall time and then taken as local time of the target zone
        		long parseMillis = 0;
				try {
	        		parseMillis = formatter.parseMillis(text);
				} catch (IllegalArgumentException iaex) {
					formatter = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC);
					
					try {
						parseMillis = formatter.parseMillis(text);
					} catch (IllegalArgumentException iaex2) {
						formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(DateTimeZone.UTC);
						
						try {
							parseMillis = formatter.parseMillis(text);
						} catch (IllegalArgumentException iaex3) {
							formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(DateTimeZone.UTC);
							
							try {
							    parseMillis = formatter.parseMillis(text);
							} catch (IllegalArgumentException iaex4) {
							    formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(DateTimeZone.UTC);
				        		parseMillis = formatter.parseMillis(text);
							}
						}
					}				
				}
                
                // Example: "2020-01-15T09:00:00.000" parses to 09:00 UTC millis; with zone
                // New_York at UTC-5, convertLocalToUTC adds five hours, giving 14:00Z.
                convertedDateTime = new DateTime(timeZone.convertLocalToUTC(parseMillis, false), DateTimeZone.UTC);
			} else {	
			    try {
			        convertedDateTime = formatter.parseDateTime(text);
			    } catch(IllegalArgumentException iaex) {
			        formatter = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC);
			        
			        try {
			            convertedDateTime = formatter.parseDateTime(text);
			        } catch(IllegalArgumentException iaex2) {
			            formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(DateTimeZone.UTC);
			        
			            try {
			                convertedDateTime = formatter.parseDateTime(text);
			            } catch(IllegalArgumentException iaex3) {
				            formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(DateTimeZone.UTC);
				        
				            convertedDateTime = formatter.parseDateTime(text);
			            }
			        }				
                }
			}
		}
		return convertedDateTime;
	}
	

    public DateTime serializeDateTime(DateTime dateTime, boolean useWorkScheduleTimeZone, String timeZoneId) {
		if (dateTime == null) {
			return null;
		}
		DateTimeZone tz = getTimeZone(timeZoneId, useWorkScheduleTimeZone);
		if (tz == null) {
			return null;
		}
 		// Keeps the same instant and changes only the zone used for its fields.
 		return dateTime.toDateTime(tz);
	}
    
    public DateTime serializeDateTime(DateTime dateTime) {
		return serializeDateTime(dateTime, false, "");
	}

	/**
	 * Serialize dates according to the date time format specified in the
	 * User's Profile.
	 */
	public String serializeWithUserDateTimeFormat(DateTime dateTime) {
		if (dateTime == null) {
			return "";
		}

		// Re-zones into the profile zone first. If there is no profile, getTimeZone uses the
		// provider default, and the method then returns "" at the profile check.
		DateTime serializedDate = serializeDateTime(dateTime, false, "");
		SystemProfile systemProfile = UserUtils.getCurrentUserSystemProfile();
		
		if (systemProfile == null){
			return "";
		}
		
		return serializedDate.toString(_DateTimeFormat.get(systemProfile.getDateFormat()));
	}

	/**
	 * Serialize dates according to the date format specified in the
	 * User's Profile.
	 */
	public String serializeWithUserDateTimeFormat(LocalDate dateTime) {
		if (dateTime == null) {
			return "";
		}
		SystemProfile systemProfile = UserUtils.getCurrentUserSystemProfile();
		
		if (systemProfile == null){
			return "";
		}
		return dateTime.toString(_DateFormat.get(systemProfile.getDateFormat()));
	}
	
	
	/**
	 * An empty ID ("" or null) means "use the user's or system default". An ID that is whitespace
	 * only, such as "  ", is not empty, fails isNotBlank and gives null, which callers turn into a
	 * null result.
	 */
	private DateTimeZone getTimeZone(String timeZoneId, boolean useWorkScheduleTimeZone) {

		String timeZoneString = "";
		if (useWorkScheduleTimeZone) {
			timeZoneString = getTimeZoneProvider().getDefaultSystemWorkScheduleTimeZoneId();		
		} else {
			if (StringUtils.isEmpty(timeZoneId)) {
				SystemProfile systemProfile = UserUtils.getCurrentUserSystemProfile();
				
				if (systemProfile != null){
					timeZoneString = systemProfile.getLocalTimeZone();
				} else {
					timeZoneString = getTimeZoneProvider().getDefaultSystemWorkScheduleTimeZoneId();
				}
			} else {
				if (StringUtils.isNotBlank(timeZoneId)) {
					// Checked before use, so an unknown ID fails here rather than inside the zone
					// lookup.
					DateTimeZoneUtils.validateTimeZoneId(timeZoneId);
					timeZoneString = timeZoneId;
				} else {
					return null;
				}
			}
		}
			
		return DateTimeZone.forTimeZone(DateTimeZoneUtils.getTimeZone(timeZoneString));
	}
	
	public String convertDateTimeToAuditTrailLoggingFormat(DateTime dateTime) {
		if (dateTime == null) {
			return "";
		}
		// Always uses the US 12-hour pattern and the DateTime's own zone, whatever the user's
		// profile says.
		return dateTime.toString(_DateTimeFormat.get(AUDIT_TRAIL_LOGGING_FORMAT));
	}
	
	public String convertDateTimeToAuditTrailLoggingFormat(LocalDate localDate) {
		if (localDate == null) {
			return "";
		}
		return localDate.toString(_DateFormat.get(AUDIT_TRAIL_LOGGING_FORMAT));
	}

	/**
	 * Return the local time zone ID for the given container definition.
     * 
	 * @param containerDefinitionId
	 */
	public String getLocalTimeZoneId(Long containerDefinitionId) {
		return getTimeZoneProvider().getLocalTimeZoneId(containerDefinitionId);
	}

}

package com.lorlarix.footprints.core.domain.business.calendar.util;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

import org.apache.commons.lang.Validate;
import org.joda.time.DateTimeZone;

/**
 * Utility class for <code>Date</code>. It provides methods {@link #parseRfc3339Calendar},
 * {@link #formatRfc3339Calendar}, {@link #getInstance}, {@link #getDateTimeInstance}, {@link #getTimeZone}, {@link #toJodaDateTime}, {@link #getUtcDateTimeInstance}, {@link #getSupportedTimeZoneIDs}.
 */
public final class DateUtil {
	
	/**
	 * Default DateTime pattern
	 */
	public static final String DEFAULT_DATE_TIME_PATTERN = "yyyyMMdd'T'HHmmss";
	
	/**
	 * Default Date pattern
	 */
	public static final String DEFAULT_DATE_PATTERN = "yyyyMMdd";
	
	private static final String RFC3339_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
	
	private static final Pattern GMT_PATTERN = Pattern.compile("GMT");
	
	private static final int TIMEZONE_ID_SHIFT_9 = 9;
	
	private static final int TINEZONE_INDEX_SHIFT_6 = 6;
	
	/** The ical4j timezone registry */
	static final TimeZoneRegistry REGISTRY = TimeZoneRegistryFactory.getInstance().createRegistry();
	
	/** Regular expression for accepted timezone ID prefixes */
	static final Pattern TIMEZONE_ID_PREFIXES = Pattern.compile("^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*");

	/** List of timezone id not supported by ical4j */
	static final List<String> NOT_SUPPORTED_TIMEZONE_IDS = Arrays.asList("America/Metlakatla", "Asia/Hebron",
			"America/North_Dakota/Beulah", "Africa/Juba", "America/Creston", "America/Kralendijk", "America/Lower_Princes",
			"America/Marigot", "America/St_Barthelemy", "Asia/Ho_Chi_Minh", "America/Argentina/Salta", "America/Argentina/San_Luis",
			"America/Bahia_Banderas", "America/Matamoros", "Asia/Novokuznetsk", "America/Ojinaga", "America/Santa_Isabel",
			"America/Santarem", "America/Sitka", "Asia/Kathmandu", "Asia/Kolkata", "Pacific/Chuuk", "Pacific/Pohnpei");
	
	
	private static final Object SYNC_LOCK = new Object();
	
	/** List of supported IDs since ical4j does not support all of them */
	private static List<String> _SupportedTimeZoneIds;
	
	/**
	 * Determine if supported Time Zone IDs have been set.
	 */
	private static volatile boolean _IsSupportedTimeZoneIDsSet = false;

	/**
	 * Default Private constructor.
	 */
	private DateUtil() {
		super();
	}

	/**
	 * Parse the RFC339 timezone format.
	 * @param value the RFC339 date format.
	 * @return calendar instance.
	 * @throws ParseException if unable to parse date value.
	 */
	public static Calendar parseRfc3339Calendar(final String value) throws ParseException {
		final SimpleDateFormat sdf = new SimpleDateFormat(RFC3339_DATE_FORMAT);
		final TimeZone timezone;
		final Date date;
		// A trailing 'Z' means UTC. It becomes "GMT-00:00", a zone that the 'z' pattern letter can
		// parse.
		if (value.charAt(value.length() - 1) == 'Z') {
			final String formattedDateValue = value.replace("Z", "GMT-00:00");
			timezone = TimeZone.getTimeZone("GMT-00:00");
			date = sdf.parse(formattedDateValue);
		} else {
			// The offset "+05:30" is 6 characters long, so this index lands on its sign.
			final int timeZoneIndex = value.length() - TINEZONE_INDEX_SHIFT_6;
			// Values that already say "GMT" skip this branch, even though "GMT+05:30" also has a
			// sign 6 characters from the end. Example: "2020-01-02T03:04:05+05:30" is rewritten to
			// "2020-01-02T03:04:05GMT+05:30".
			if (!value.contains("GMT") && (value.charAt(timeZoneIndex) == '+' || value.charAt(timeZoneIndex) == '-')) {
				final String offset = value.substring(timeZoneIndex);
				final String tzId = "GMT" + offset;
				final String formattedDateValue = value.substring(0, timeZoneIndex) + tzId;
				timezone = TimeZone.getTimeZone(tzId);
				date = sdf.parse(formattedDateValue);
			} else {
				// Expects the value to end in a 9-character zone such as "GMT+05:30". Shorter
				// values throw StringIndexOutOfBoundsException here.
				final String tzId = value.substring(value.length() - TIMEZONE_ID_SHIFT_9);
				timezone = TimeZone.getTimeZone(tzId);
				date = sdf.parse(value);
			}
		}
		// The parsed instant is kept, and the calendar takes the zone given in the text rather
		// than the JVM default.
		final Calendar cal = new GregorianCalendar(timezone);
		cal.setTime(date);
		return cal;
	}

	/**
	 * Format calendar to RFC3339 format.
	 * @param cal the calendar entity.
	 * @return the formatted calendar.
	 */
	public static String formatRfc3339Calendar(final Calendar cal) {
		final TimeZone tz = cal.getTimeZone();
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		if (tz != null) {
			formatter.setTimeZone(tz);
		}
		final String raw = formatter.format(cal.getTime());
		// The "XXX" pattern letters write the RFC 3339 offset, such as "+05:30" or "Z", so no
		// "GMT" prefix is left to remove.
		return GMT_PATTERN.matcher(raw).replaceFirst("");
	}

	/**
	 * Get ical4j Date instance.
	 * @param date the input date.
	 * @param type the date type.
	 * @return ical4j Date instance.
	 */
	public static net.fortuna.ical4j.model.Date getInstance(final Date date, final net.fortuna.ical4j.model.Date type) {
		// The type decides the result. Null or a DateTime gives a DateTime that copies the type's
		// UTC flag or zone. Any other Date gives a date-only value.
		if (type == null || type instanceof DateTime) {
			final DateTime dt = new DateTime(date);
			if (type != null) {
				final DateTime dateTime = (DateTime) type;
				if (dateTime.isUtc()) {
					dt.setUtc(true);
				} else {
					dt.setTimeZone(dateTime.getTimeZone());
				}
			}
			return dt;
		}
		return new net.fortuna.ical4j.model.Date(date);
	}

	/**
	 * Get ical4j DateTime instance.
	 * @param value the date value.
	 * @param timeZoneId the time zone ID.
	 * @return the ical4j DateTime.
	 */
	public static DateTime getDateTimeInstance(final String value, final String timeZoneId) {
		final net.fortuna.ical4j.model.TimeZone timeZone = getTimeZone(timeZoneId);
		try {
			// A null zone ID passes a null zone here. Parse failures are rethrown unchecked as
			// IllegalArgumentException.
			return new DateTime(value, timeZone);
		} catch (final ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Get ical4j Time zone.
	 * @param timeZoneId the time zone ID.
	 * @return the time zone entity.
	 */
	public static net.fortuna.ical4j.model.TimeZone getTimeZone(final String timeZoneId) {
		if (timeZoneId == null) {
			return null;
		}
		return REGISTRY.getTimeZone(timeZoneId);
	}

	/**
	 * Convert ical4j date instance to joda time instance.
	 * @param date the ical4j Date entity.
	 * @return joda time instance.
	 */
	public static org.joda.time.DateTime toJodaDateTime(final net.fortuna.ical4j.model.Date date) {
		if (date == null) {
			return null;
		}
		if (date instanceof DateTime) {
			return toJodaDateTime((DateTime) date);
		}
		// Date-only values are read as midnight-based instants in UTC.
		return new org.joda.time.DateTime(date.getTime(), DateTimeZone.UTC);
	}
	
	/**
	 * Get UTC date time instance.
	 * @param date the date entity.
	 * @return date time instance.
	 */
	public static DateTime getUtcDateTimeInstance(final org.joda.time.DateTime date) {
		return getUtcDateTimeInstance(date.toDate());
	}

	/**
	 * Get UTC date time instance.
	 * @param duration the duration entity.
	 * @param date the date entity.
	 * @return date time instance.
	 */
	public static DateTime getUtcDateTimeInstance(final Dur duration, final org.joda.time.DateTime date) {
		final Date endDate = duration.getTime(date.toDate());
		return getUtcDateTimeInstance(endDate);
	}

	/**
	 * Get UTC date time instance.
	 * @param date the date entity.
	 * @return date time instance.
	 */
	public static DateTime getUtcDateTimeInstance(final Date date) {
		final DateTime dateTime = new DateTime(date);
		dateTime.setUtc(true);
		return dateTime;
	}
	
	/**
	 * Get the supported time zones.
	 * @return supported time zone IDs.
	 */
	public static List<String> getSupportedTimeZoneIDs() {
		// Double-checked lazy init. The volatile flag is written only after the list is filled, so
		// a reader that sees true also sees the complete list.
		if(!_IsSupportedTimeZoneIDsSet) {
			synchronized (SYNC_LOCK) {//NOSONAR
				if(!_IsSupportedTimeZoneIDsSet) {
					
					_SupportedTimeZoneIds = new ArrayList<String>();
					
					for (final String id : DateTimeZoneUtils.getAvailableTimeZoneIds()) {
						// Only region-prefixed IDs are kept, minus those listed as unsupported by
						// ical4j.
						if( TIMEZONE_ID_PREFIXES.matcher(id).matches() && !NOT_SUPPORTED_TIMEZONE_IDS.contains(id)) {
							_SupportedTimeZoneIds.add(id);
						}
					}
					_IsSupportedTimeZoneIDsSet = true;
				}
			}
		}
		
		// Callers get a read-only view so the shared cached list cannot be changed.
		return Collections.unmodifiableList(_SupportedTimeZoneIds);
	}

	/**
	 * Convert joda time instance to ical4j Date instance.
	 * @param date the joda time Date entity.
	 * @return ical4j Date instance.
	 */
	public static DateTime fromJodaDateTime(final org.joda.time.DateTime date) {
		if (date == null) {
			return null;
		}
		
		final String timeZoneId = date.getZone().getID();
		final net.fortuna.ical4j.model.TimeZone timeZone = DateUtil.getTimeZone(timeZoneId);
		// Throws IllegalArgumentException when the registry has no zone for the Joda ID.
		Validate.notNull(timeZone, "Time Zone ID " + timeZoneId + " is not supported by iCalendar.");
		
		final DateTime dateTime = new DateTime();
		dateTime.setTimeZone(timeZone);
		// The zone is set before the instant, so the result carries exactly the Joda millis.
		dateTime.setTime(date.getMillis());
		return dateTime;
	}

	/**
	 * Converts date time instance to joda time for toJodaDateTime.
	 * @param dateTime the date time entity.
	 * @return the date time appropriate for joda.
	 */
	private static org.joda.time.DateTime toJodaDateTime(final DateTime dateTime) {
		final net.fortuna.ical4j.model.TimeZone timeZone = dateTime.getTimeZone();
		DateTimeZone zone;
		// The UTC flag wins over any attached zone. A floating value with no zone is mapped by
		// Joda to the JVM default zone.
		if (dateTime.isUtc()) {
			zone = DateTimeZone.UTC;
		} else {
			zone = DateTimeZone.forTimeZone(timeZone);
		}
		return new org.joda.time.DateTime(dateTime, zone);
	}
}

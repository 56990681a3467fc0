package com.lorlarix.footprints.infrastructure.utility.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeZoneUtils  {

	private static final Log LOG = LogFactory.getLog();

	protected DateTimeZoneUtils() {
		// Override default public constructor for this utility class.
	}
	
	public static final String UTC_TIMEZONE_ID = "UTC";

	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(UTC_TIMEZONE_ID);

	public static final String TIMEZONE_OFFSET_PREFIX = "GMT";

	private static final String GMT_TIMEZONE_ID = TIMEZONE_OFFSET_PREFIX;

	// ===========================
	// Date Time string formats
	// ===========================

	public static final String DATE_STRING_FORMAT = "yyyy-MM-dd";

	/**
	 * Checks shape only: four, two and two digits, so "2024-13-45" matches.
	 */
	public static final String DATE_STRING_REGEX = "^\\d\\d\\d\\d-\\d\\d-\\d\\d$";

	public static final String DATE_TIME_SIMPLE_STRING_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * Joda keeps only milliseconds, so the last three fraction digits print as zeros.
	 */
	public static final String DATE_TIME_SIMPLE_STRING_FORMAT_UNIX = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	public static final String DATE_TIME_ISO8601_FORMAT_S = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	public static final String DATE_TIME_ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	public static final String DATE_TIME_ISO8601_FORMAT_WITHOUT_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss";

	public static final String SEARCH_GRID_DATE_FORMAT = "MM/dd/yyyy";
	
	public static final String EXPANDED_SEARCH_GRID_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	/**
	 * A single S prints tenths of a second: 431 ms prints as 4.
	 */
	public static final String SIMPLE_SEARCH_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
	
	public static final String RFC3339_DATE_FORMAT_WITH_SPACES = "yyyy-MM-dd HH:mm:ss z'('Z')'";

	public static final String ISO_8601_DATE_FORMAT_WO_TIME = "yyyy-MM-dd";
	
	public static final String RFC3339_DATE_FORMAT_WO_TZ = "yyyy-MM-dd'T'HH:mm:ss";

	public static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	// ===========================
	// Date Time milliseconds constants
	// ===========================
		
	public static final int PRECISION_IN_MILLIS = 10;

	public static final long MILLIS_PER_SECOND = 1000;

	public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

	public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

	public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

	// ===========================
	// Date Hours, minutes and seconds constants
	// ===========================

	public static final int MAX_HOUR = 23;

	public static final int MAX_MINUTE = 59;

	public static final int MAX_SECOND = 59;

	public static final int MAX_MILLIS = 999;

	public static final int NOON_HOUR = 12;

	// ===========================
	// Time Zone IDs constants
	// ===========================

	private static final String PREFIXES_SUPPORTED = //
	"Africa" + "|" + "America" + "|" + "Asia" + "|" + "Atlantic" + "|"
			+ "Australia" + "|" + "Europe" + "|" + "Indian" + "|" + "Pacific"
			+ "|" + UTC_TIMEZONE_ID;

	/**
	 * Used with String.matches, which must match the whole ID. The ".*" lets anything follow the
	 * region name.
	 */
	public static final String SUPPORTED_TIMEZONE_IDS_PREFIXES = "^("
			+ PREFIXES_SUPPORTED + ").*";

	// Time zone IDs known to the JodaTime library but not supported by the
	// ICal library. These are excluded from the supported time zones.
	static final List<String> ICAL_UNSUPPORTED_TIMEZONE_IDS = Arrays
			.asList(new String[] {

					"America/Metlakatla",
					"Asia/Hebron",
					"America/North_Dakota/Beulah",
					"Africa/Juba",
					"America/Creston",
					"America/Kralendijk",
					"America/Lower_Princes",
					"America/Marigot",
					"America/St_Barthelemy",
					"Asia/Ho_Chi_Minh",
					"America/Argentina/Salta",
					"America/Argentina/San_Luis",
					"America/Bahia_Banderas",
					"America/Matamoros",
					"Asia/Novokuznetsk",
					"America/Ojinaga",
					"America/Santa_Isabel",
					"America/Santarem",
					"America/Sitka",
					"Asia/Kathmandu",
					"Asia/Kolkata",
					"Pacific/Chuuk",
					"Pacific/Pohnpei",
					"Pacific/Ponape",
					"Pacific/Yap",
					"Pacific/Truk",
					"Asia/Saigon",
					"Asia/Katmandu",
					"Asia/Calcutta",
					"Asia/Famagusta",
					"Asia/Yangon",
					"Asia/Rangoon",
					"Pacific/Tongatapu",
					"Africa/Khartoum",
					"America/Grand_Turk",
					"Australia/LHI",
					"Australia/Lord_Howe"

			});

	private static Object _TimeZoneIdsSyncLock = new Object();
	private static volatile boolean _WereTimeZoneIdsInitialized = false;
	private static Set<String> _SupportedTimeZoneIds;
	/**
	 * Holds the cached Java instances in processing order. Sorting works on copies of the
	 * list.
	 */
	private static List<TimeZone> _SupportedTimeZones;
	
	// Supported time zones keyed by their time zone ID.
	private static Map<String, TimeZone> _SupportedTimeZonesMap = new HashMap<String, TimeZone>();

	// Build the supported time zone collections when the class is loaded.
	static {
		// This must stay below the declarations of LOG, the lock, the map and the unsupported ID
		// list. Static initializers run in text order, and those fields would still be null here
		// otherwise.
		initializeSupportedTimeZones();
	}

	// ===========================
	// Public static Enums
	// ===========================

	/**
	 * Contains the default time to use for a specific date - START represents
	 * 00:00:00:00 - END represents 23:59:59:999 - CURRENT represents the
	 * current time.
	 */
	public static enum RangeTime {
		START, END, CURRENT
	};

	/**
	 * Contains the default time to use for a specific week - FIRST_DAY
	 * represents the first day of the week (considering SUNDAY as the first day
	 * of the week) - LAST_DAY represents the last day of the week
	 * (considering SATURDAY as the last day of the week)
	 */
	public static enum RangeWeek {
		FIRST_DAY, LAST_DAY
	};

	/**
	 * Contains the default time to use for a specific month - FIRST_DAY
	 * represents the first day of the month - LAST_DAY represents the last day
	 * of the month
	 */
	public static enum RangeMonth {
		FIRST_DAY, LAST_DAY
	};

	/**
	 * Returns a UTC DateTime for the given milliseconds, truncated to the
	 * precision of {@link #PRECISION_IN_MILLIS}.
	 * 
	 * @param dateInMillis
	 *            - Date in milliseconds to be used to generate the DateTime.
	 * 
	 * @return DateTime with normalized milliseconds.
	 */
	public static DateTime normalizeDateTime(long dateInMillis) {

		return normalizeDateTime(dateInMillis, getUtcTimeZone());
	}

	/**
	 * Returns the given DateTime with its milliseconds truncated to the
	 * precision of {@link #PRECISION_IN_MILLIS}.
	 * 
	 * @param date
	 *            - DateTime object.
	 * 
	 * @return DateTime with normalized milliseconds (Time zone of parameter is
	 *         preserved), or null when the parameter is null.
	 */
	public static DateTime normalizeDate(DateTime date) {

		if (date == null) {
			return null;
		}

		// Keeps the zone of the given DateTime and truncates only the millis.
		return normalizeDateTime(date.getMillis(), date.getZone());
	}

	/**
	 * Returns a DateTime in the given time zone for the given milliseconds,
	 * truncated to the precision of {@link #PRECISION_IN_MILLIS}.
	 * 
	 * @param dateInMillis
	 *            - Date in milliseconds to be used to generate the DateTime.
	 * @param timeZone
	 *            - Time zone the DateTime object will have.
	 * 
	 * @return DateTime with normalized milliseconds.
	 */
	public static DateTime normalizeDateTime(long dateInMillis,
			DateTimeZone timeZone) {

		return new DateTime(normalizeMillis(dateInMillis), timeZone);
	}

	/**
	 * Return the millis truncated because we need to consider up to ten
	 * milliseconds less give the environment. The idea is normalize the
	 * milliseconds to have resolution to the tenths rather that resolution to
	 * milliseconds.
	 * 
	 * @param millis
	 *            - Milliseconds to normalize.
	 * 
	 * @return Milliseconds normalized
	 */
	public static long normalizeMillis(long millis) {

		// Integer division truncates toward zero: 1234567 becomes 1234560, and -15 becomes -10,
		// not -20.
		long truncatedDate = millis / PRECISION_IN_MILLIS;
		// Normalizing to the expected precision
		return truncatedDate * PRECISION_IN_MILLIS;
	}

	/**
	 * Returns a copy of the supported time zone object for the requested Time
	 * Zone ID. A "GMT" Time Zone ID is treated as UTC.
	 * 
	 * @param timeZoneId
	 *            - Time Zone ID to use for retrieving time zone.
	 * 
	 * @return Time zone object
	 * 
	 * @throws DateTimeUtilsException
	 *             when given Time Zone ID is not within the collection of
	 *             supported Time Zone IDs.
	 */
	public static TimeZone getTimeZone(String timeZoneId) {

		String timeZoneString = timeZoneId;

		// UTC may arrive from Java as a "GMT" time zone ID, we need to be
		// prepared for this.
		if (timeZoneString.equals(GMT_TIMEZONE_ID)) {
			timeZoneString = UTC_TIMEZONE_ID;
		}

		// Validation must come before the lookup, because the map only has entries for supported
		// IDs. The cached instances are shared and may carry an overridden raw offset. Callers
		// therefore get a clone they can change without touching the cache.
		validateTimeZoneId(timeZoneString);

		// Return a clone from our cached supported Time Zones.
		return (TimeZone) _SupportedTimeZonesMap.get(timeZoneString).clone();
	}

	/**
	 * Return the display name representation of a time zone. Ex: '(GMT-05:00) America/New_York (EST)'
	 * 
	 * @param timeZoneId full time zone ID
	 * @param currentTimeMilliseconds Time in milliseconds used for calculating the actual time zone abbreviation name, e.g. 'EST' or 'EDT'
	 * @return Display name format string
	 */
	public static String getTimeZoneDisplayName(String timeZoneId, long currentTimeMilliseconds) {
		
		// An unsupported ID throws DateTimeUtilsException here. Unlike getTimeZone, this path does
		// not map "GMT" to UTC.
		DateTime todayUtc           = convertMillisecondsToUtcDateTime(currentTimeMilliseconds);
		DateTime todayInZone        = convertDateTimeTimeZone(todayUtc, timeZoneId);
		String   timeZoneShortName  = getTimeZoneShortName(timeZoneId, todayInZone);
		
		// Everything after ZZ is one quoted literal holding the ID and the short name. ZZ prints
		// the offset with a colon, e.g. -05:00. Both the offset and the name follow the given
		// instant, so New York shows -04:00 and EDT in summer.
		DateTimeFormatter fmt                 = DateTimeFormat.forPattern("'(GMT'ZZ') " + timeZoneId + " (" + timeZoneShortName + ")'");
		return fmt.print(todayInZone);
	}

	/**
	 * Gets the short name of a time zone. Ex: for EST: 'EST' or 'EDT'
	 * 
	 * @param timeZoneId full time zone ID
	 * @param dateTime Date used to decide whether daylight saving time applies
	 * @return Short name of the time zone
	 */
	public static String getTimeZoneShortName(String timeZoneId, DateTime dateTime) {
		
		validateTimeZoneId(timeZoneId);

		// Return a clone from our cached supported Time Zones.
		TimeZone zone               = (TimeZone) _SupportedTimeZonesMap.get(timeZoneId).clone();
		// Whether daylight saving applies at the given instant decides between the standard and
		// the daylight short name.
		return zone.getDisplayName(zone.inDaylightTime(dateTime.toDate()), TimeZone.SHORT);
	}

	/**
	 * Returns the UTC time zone based on the Joda time library.
	 * 
	 * @return UTC time zone as defined by the Joda time library.
	 */
	public static DateTimeZone getUtcTimeZone() {

		return DateTimeZone.UTC;
	}
	
	/**
	 * Returns the UTC time zone based on the Java time zone library.
	 * 
	 * @return UTC time zone as defined by the Java time zone library.
	 */
	public static TimeZone getJavaUtcTimeZone() {

		return UTC_TIME_ZONE;
	}

	/**
	 * Converts a DateTime from one time zone to another.
	 * 
	 * @param dateTime
	 *            - DateTime object in the source time zone.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime object in the target time zone.
	 */
	public static DateTime convertDateTimeTimeZone(DateTime dateTime,
			TimeZone timeZone) {

		return convertDateTimeTimeZone(dateTime, toDateTimeZone(timeZone));
	}

	/**
	 * Converts a DateTime from one time zone to another.
	 * 
	 * @param dateTime
	 *            - DateTime object in the source time zone.
	 * @param timeZoneId
	 *            - Target time zone ID.
	 * 
	 * @return DateTime object in the target time zone.
	 */
	public static DateTime convertDateTimeTimeZone(DateTime dateTime,
			String timeZoneId) {

		return convertDateTimeTimeZone(dateTime, getDateTimeZone(timeZoneId));
	}

	/**
	 * Converts a DateTime from one time zone to another.
	 * 
	 * @param dateTime
	 *            - DateTime object in the source time zone.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime object in the target time zone.
	 */
	public static DateTime convertDateTimeTimeZone(DateTime dateTime,
			DateTimeZone timeZone) {

		Validate.notNull(dateTime, "DateTime parameter is null");
		validateTimeZone(timeZone);

		// Zones are compared by ID, not by instance, so an equal zone returns the same object
		// unconverted.
		if (dateTime.getZone().getID().equals(timeZone.getID())) {

			// The time is already in the target time zone.
			return dateTime;
		}

		// Keeps the instant and changes only the zone and the field values.
		return dateTime.toDateTime(timeZone);
	}

	/**
	 * Converts a time in milliseconds to a UTC DateTime object.
	 * 
	 * @param timeInMilliseconds
	 *            - Time in milliseconds.
	 * 
	 * @return UTC DateTime object.
	 * 
	 * @throws DateTimeUtilsException
	 *             when given Time Zone ID is not within the collection of
	 *             supported Time Zone IDs.
	 */
	public static DateTime convertMillisecondsToUtcDateTime(
			long timeInMilliseconds) {

		return convertMillisecondsToDateTime(timeInMilliseconds,
				getUtcTimeZone());
	}

	/**
	 * Converts a time in milliseconds to a DateTime object that has the desired
	 * time zone.
	 * 
	 * @param timeInMilliseconds
	 *            - Time in milliseconds.
	 * @param timeZoneId
	 *            - ID for target time zone.
	 * 
	 * @return DateTime object in the target time zone.
	 * 
	 * @throws DateTimeUtilsException
	 *             when given Time Zone ID is not within the collection of
	 *             supported Time Zone IDs.
	 */
	public static DateTime convertMillisecondsToDateTime(long timeInMilliseconds, String timeZoneId) {

		return convertMillisecondsToDateTime(timeInMilliseconds,
				getDateTimeZone(timeZoneId));
	}
	public static DateTime convertMillisecondsToDateTime(long timeInMilliseconds, TimeZone timeZone) {

		return convertMillisecondsToDateTime(timeInMilliseconds,
				toDateTimeZone(timeZone));
	}
	
	/**
	 * Converts a time in milliseconds to a DateTime object that has the desired
	 * time zone.
	 * 
	 * @param timeInMilliseconds
	 *            - Time in milliseconds.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime object in the target time zone.
	 * 
	 * @throws DateTimeUtilsException
	 *             when given Time Zone is not within the collection of
	 *             supported Time Zones.
	 */
	public static DateTime convertMillisecondsToDateTime(long timeInMilliseconds, DateTimeZone timeZone) {

		validateTimeZone(timeZone);

		// No normalization is applied here, unlike normalizeDateTime.
		return new DateTime(timeInMilliseconds, timeZone);
	}

	/**
	 * This method converts a DateTime to String using the default DateTime
	 * Simple String representation format.
	 * 
	 * @param dateTime
	 *            - DateTime object to be formatted.
	 * 
	 * @return String the representation of the given DateTime.
	 * 
	 * @throws IllegalArgumentException
	 *             when given DateTime to format is null.
	 */
	public static String convertDateTimeToSimpleString(DateTime dateTime) {

		return convertDateTimeToString(DATE_TIME_SIMPLE_STRING_FORMAT,
				dateTime);
	}

	/**
	 * This method converts a DateTime to String using the default DateTime ISO
	 * 8601 String representation format.
	 * 
	 * @param dateTime
	 *            - DateTime object to be formatted.
	 * 
	 * @return String the representation of the given DateTime.
	 * 
	 * @throws IllegalArgumentException
	 *             when given DateTime to format is null.
	 */
	public static String convertDateTimeToString(DateTime dateTime) {

		return convertDateTimeToString(DATE_TIME_ISO8601_FORMAT, dateTime);
	}

	/**
	 * This method converts a DateTime to String using the given format string.
	 * 
	 * @param dateTimeStringFormat
	 *            - String to be used as format of the date returned.
	 * @param dateTime
	 *            - DateTime object to be formatted.
	 * 
	 * @return String the representation of the given DateTime.
	 * 
	 * @throws IllegalArgumentException
	 *             when given DateTime to format is null.
	 */
	public static String convertDateTimeToString(String dateTimeStringFormat,
			DateTime dateTime) {

		Validate.notNull(dateTime, "DateTime parameter is null.");

		String dateFormat = dateTimeStringFormat;

		// A null format counts as blank too, so it also falls back to ISO 8601.
		if (StringUtils.isBlank(dateTimeStringFormat)) {
			// Use the ISO 8601 format as default when the given format string is
			// blank.
			dateFormat = DATE_TIME_ISO8601_FORMAT;
		}

		// Any 'z' in the pattern triggers the rewrite, including a 'z' inside quoted text. The
		// short-name lookup validates the DateTime's zone ID, so a DateTime in an unsupported zone
		// throws DateTimeUtilsException here.
		if (dateFormat.contains("z")) {
			// Modify the format pattern to replace the time zone short name
			// 'z' by the quoted time zone short name text.
			dateFormat = modifyFormatPatternToSupportShortNames(dateFormat,
					dateTime);
		}

		// Printed in the DateTime's own zone.
		return dateTime.toString(dateFormat);
	}

	/**
	 * Modifies the format pattern to replace the time zone short name 'z' by
	 * the quoted short name of the DateTime's time zone.
	 * 
	 * @param dateTimeStringFormat
	 *            - String to be used as format of the date returned.
	 * @param dateTime
	 *            - DateTime object that has the desired time zone.
	 * 
	 * @return Modified format pattern.
	 */
	private static String modifyFormatPatternToSupportShortNames(
			String dateTimeStringFormat, DateTime dateTime) {

		String modifiedFormatPattern = dateTimeStringFormat;

		String timeZoneShortName = getTimeZoneShortName(dateTime.getZone()
				.getID(), dateTime);

		// When 'z' directly precedes a quote, the quote that opens the following literal is
		// reused. Example with RFC3339_DATE_FORMAT_WITH_SPACES and EST: "z'('Z')'" becomes
		// "'EST('Z')'", which prints "EST(-0500)". Otherwise every 'z' becomes its own quoted
		// name.
		if (dateTimeStringFormat.contains("z'")) {
			// Remove the 'z' from the pattern to use the standard escaping
			// already provided.
			modifiedFormatPattern = modifiedFormatPattern.replace("z'", "\'"
					+ timeZoneShortName);

		} else {

			// Add standard escaping around time zone short name identifier.
			modifiedFormatPattern = modifiedFormatPattern.replace("z", "\'"
					+ timeZoneShortName + "\'");
		}

		LOG.debug(
				"To support time zone short names the format pattern was modified from {0} to {1}",
				dateTimeStringFormat, modifiedFormatPattern);

		return modifiedFormatPattern;
	}

	/**
	 * This method converts a DateTime to ISO8601 String.
	 * 
	 * @param dateTime
	 *            - DateTime object to be formatted.
	 * 
	 * @return String the representation of the given DateTime.
	 * 
	 * @throws IllegalArgumentException
	 *             when given DateTime to format is null.
	 */
	public static String convertDateTimeToISO8601String(DateTime dateTime) {

		Validate.notNull(dateTime, "DateTime parameter is null.");

		return dateTime.toString(DATE_TIME_ISO8601_FORMAT);
	}

	/**
	 * Converts a String to a DateTime. This assumes the string date is in
	 * default format e.g.: 2012-12-18 18:42:29.431.
	 * 
	 * @param dateTimeString
	 *            - String date/time in default format.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime convertSimpleStringToUtcDateTime(
			String dateTimeString) throws ParseException {

		return parseDateTimeString(DATE_TIME_SIMPLE_STRING_FORMAT,
				dateTimeString, getUtcTimeZone());
	}

	/**
	 * Converts a String to a DateTime. This assumes the string date is in
	 * default format e.g.: 2012-12-18 18:42:29.431.
	 * 
	 * @param stringSimpleFormatDate
	 *            - String date/time in default format as the definition of the
	 *            DateTime.
	 * @param timeZoneId
	 *            - ID of the target time zone.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime convertSimpleStringToDateTime(
			String stringSimpleFormatDate, String timeZoneId)
			throws ParseException {

		return parseDateTimeString(DATE_TIME_SIMPLE_STRING_FORMAT,
				stringSimpleFormatDate, getDateTimeZone(timeZoneId));
	}

	/**
	 * Converts a String to a DateTime. This assumes the string date is in
	 * default format e.g.: 2012-12-18 18:42:29.431.
	 * 
	 * @param stringSimpleFormatDate
	 *            - String date/time in default format as the definition of the
	 *            DateTime.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime convertSimpleStringToDateTime(
			String stringSimpleFormatDate, DateTimeZone timeZone)
			throws ParseException {

		return parseDateTimeString(DATE_TIME_SIMPLE_STRING_FORMAT,
				stringSimpleFormatDate, timeZone);
	}

	/**
	 * Converts a ISO 8601 String date to a DateTime.
	 * 
	 * @param iso8601DateTimeString
	 *            - String date/time in ISO 8601 format.
	 * @param timeZoneId
	 *            - ID of the target time zone.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime convertIso8601StringToDateTime(
			String iso8601DateTimeString, String timeZoneId)
			throws ParseException {

		// getTimeZone maps "GMT" to UTC. This overload therefore accepts "GMT", while the
		// overloads that go through getDateTimeZone reject it.
		return convertIso8601StringToDateTime(iso8601DateTimeString,
				getTimeZone(timeZoneId));
	}

	/**
	 * Converts a ISO 8601 String date to a DateTime.
	 * 
	 * @param iso8601DateTimeString
	 *            - String date/time in ISO 8601 format.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime convertIso8601StringToDateTime(
			String iso8601DateTimeString, DateTimeZone timeZone)
			throws ParseException {

		DateTime date = parseDateTimeString(DATE_TIME_ISO8601_FORMAT,
				iso8601DateTimeString, timeZone);

		// The formatter was given timeZone, so the parsed value already carries it. The offset in
		// the string only fixes the instant. The conversion below returns the value unchanged when
		// the IDs match.
		if (timeZone == getUtcTimeZone()) {

			// Date is already in UTC time zone.
			return date;
		}

		// Convert date to target time zone.
		return convertDateTimeTimeZone(date, timeZone);
	}

	/**
	 * Converts a ISO 8601 String date to a DateTime.
	 * 
	 * @param iso8601DateTimeString
	 *            - String date/time in ISO 8601 format.
	 * @param timeZone
	 *            - Target time zone.
	 * 
	 * @return DateTime of the given String.
	 * 
	 * @throws IllegalArgumentException
	 *             when the string is blank.
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	private static DateTime convertIso8601StringToDateTime(
			String iso8601DateTimeString, TimeZone timeZone)
			throws ParseException {

		DateTime date = parseDateTimeFormattedString(DATE_TIME_ISO8601_FORMAT,
				iso8601DateTimeString, timeZone);

		// Reference comparison. A clone of UTC, such as the one getTimeZone("UTC") returns, skips
		// this branch. The conversion then returns the date unchanged, because the zone IDs match.
		if (timeZone == getJavaUtcTimeZone()) {

			// Date is already in UTC time zone.
			return date;
		}

		// Convert date to target time zone.
		return convertDateTimeTimeZone(date, timeZone);
	}

	/**
	 * Indicates if the given Time Zone ID is supported by the product or not.
	 * 
	 * @param timeZoneId
	 *            - Time Zone ID to use for validating.

	 * @return {@code true} if the Time Zone ID is valid.
	 */
	public static boolean isSupportedTimeZoneId(String timeZoneId) {

		if (StringUtils.isBlank(timeZoneId)) {
			return false;
		}

		// Exact, case-sensitive match against the Java-resolved IDs built at class load.
		return _SupportedTimeZoneIds.contains(timeZoneId);
	}

	/**
	 * Indicates if the given time zone is supported by the product or not.
	 * Delegates to {@link #isSupportedTimeZoneId(String)}.
	 * 
	 * @param timeZone
	 *            - Time zone to use for validating.
	 * 
	 * @return {@code true} if the time zone is valid.
	 * 
	 * @throws IllegalArgumentException
	 *             when the time zone is null.
	 * @see #isSupportedTimeZoneId(String)
	 */
	public static boolean isSupportedTimeZone(TimeZone timeZone) {

		Validate.notNull(timeZone, "Time zone parameter is null.");

		return isSupportedTimeZoneId(timeZone.getID());
	}

	/**
	 * Validate if the given Time Zone ID is valid. Delegates to
	 * {@link #isSupportedTimeZoneId(String)}.
	 * 
	 * @param timeZoneId
	 *            - Time Zone ID to use for validating.

	 * @throws DateTimeUtilsException
	 *             when given Time Zone ID is not within the collection of
	 *             supported Time Zone IDs.
	 * @see #isSupportedTimeZoneId(String)
	 */
	public static void validateTimeZoneId(String timeZoneId) {

		if (!isSupportedTimeZoneId(timeZoneId)) {
			throw new DateTimeUtilsException(
					DateTimeUtilsErrorCode.INVALID_TIMEZONE_ID, timeZoneId);
		}
	}

	/**
	 * Validate if the given time zone is valid. Delegates to
	 * {@link #isSupportedTimeZone(TimeZone)}
	 * 
	 * @param timeZone
	 *            - Time zone to use for validating.

	 * @throws DateTimeUtilsException
	 *             when given time zone is not within the collection of
	 *             supported time zones.
	 * @see #isSupportedTimeZone(TimeZone)
	 */
	public static void validateTimeZone(TimeZone timeZone) {

		if (!isSupportedTimeZone(timeZone)) {
			throw new DateTimeUtilsException(
					DateTimeUtilsErrorCode.INVALID_TIMEZONE_ID,
					timeZone.getID());
		}
	}

	/**
	 * Parses a date String w/o time with the given time zone.
	 * 
	 * @param dateStringWithoutTime
	 *            - Date string to use
	 * @param timeZoneId
	 *            - Time Zone ID to use to define the DateTime.
	 * @return DateTime for the parsed date
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime parseDateTimeStringWithoutTime(
			String dateStringWithoutTime, String timeZoneId)
			throws ParseException {

		// The parsed date gets midnight in the given zone.
		return parseDateTimeString(DATE_STRING_FORMAT, dateStringWithoutTime,
				getDateTimeZone(timeZoneId));
	}

	/**
	 * Parses a date String with the given format and time zone.
	 * 
	 * @param dateTimeFormat
	 *            - Format to use to parse the string into a date.
	 * @param dateTimeString
	 *            - Date string to use
	 * @param timeZoneId
	 *            - Time Zone ID to use to define the DateTime.
	 * @return DateTime for the parsed date
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime parseDateTimeString(String dateTimeFormat,
			String dateTimeString, String timeZoneId) throws ParseException {

		return parseDateTimeString(dateTimeFormat, dateTimeString,
				getDateTimeZone(timeZoneId));
	}

	/**
	 * Parses a date String without setting a time zone on the formatter.
	 * 
	 * @param stringFormat
	 *            - Format to use to parse the string into a date with default
	 *            the system time zone.
	 * @param stringDate
	 *            - Date string to use
	 * @return DateTime for the parsed date
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime parseDateTimeString(String stringFormat,
			String stringDate) throws ParseException {

		// The cast picks the DateTimeZone overload, because a bare null would be ambiguous with
		// the String overload. A null zone leaves the formatter on Joda's default zone.
		return parseDateTimeString(stringFormat, stringDate,
				(DateTimeZone) null);
	}

	/**
	 * Parses a date String without setting a time zone on the formatter.
	 * 
	 * @param dateFormat
	 *            - Format to use to parse the string into a date.
	 * @param dateTimeString
	 *            - Date string to use
	 * @return DateTime for the parsed date
	 * @throws ParseException
	 *             when given String is not in the expected format.
	 */
	public static DateTime parseDateTimeStringWithoutTimeZone(
			String dateFormat, String dateTimeString) throws ParseException {

		// toDateTimeZone maps null to null, so the result uses Joda's default zone.
		return parseDateTimeFormattedString(dateFormat, dateTimeString, null);
	}

	/**
	 * Parses a date string with given string format and time zone.
	 * 
	 * @param stringFormat
	 *            - Format to use to parse date.
	 * @param stringToParse
	 *            - Date string to parse.
	 * @param timeZone
	 *            - Time zone used to generate parsed date. If no time zone is
	 *            desired to be used for parsing then set it to null (The parsed
	 *            DateTime will have the system time zone as default).
	 * 
	 * @return DateTime representation of the string date passed as parameter
	 * @throws ParseException
	 *             if the string cannot be parsed
	 */
	protected static DateTime parseDateTimeFormattedString(String stringFormat,
			String stringToParse, TimeZone timeZone) throws ParseException {

		return parseDateTimeString(stringFormat, stringToParse,
				toDateTimeZone(timeZone));
	}
	
	/**
	 * Gets the range of a Range of Months' days with given time start (i.e:
	 * First or Last day with default time). The target month is calculated by
	 * requesting a number of months relative to the given date to calculate
	 * from. The first day of the month is a date including year, month and day
	 * of the month set to default time start (00:00:00:000). The last day of the
	 * month is a date including year, month and day of the month set to default
	 * time end (23:59:59:999), the day is calculated by finding the maximum
	 * value of days on that month. All generated dates are returned in UTC time
	 * zone for database queries.
	 * 
	 * @param dateToCalculateFrom
	 *            - Date to use to calculate first and last dates for month.
	 * @param month
	 *            - Month of the calculated range. This is represented as an
	 *            offset from the given date month, so 0 is the same month, -1
	 *            is last month and 1 is next month.
	 * @param monthDay
	 *            - Indicates if should calculate first day, or last day of the
	 *            month.
	 * @param time
	 *            - Indicates if should return the first day or last day month
	 *            with midnight or end of day time.
	 * @param timeZoneId
	 *            - ID of target time zone.
	 * 
	 * @return DateTime for the range of months days requested.
	 * @throws DateTimeUtilsException
	 *             if the time zone is not supported.
	 */
	public static DateTime getMonthRange(DateTime dateToCalculateFrom,
			int month, RangeMonth monthDay, RangeTime time, String timeZoneId) {

		// The ID is validated even when a date is given, so an unsupported ID throws before any
		// calculation. A null monthDay or time fails in the switch with NullPointerException.
		DateTimeZone timeZone = getDateTimeZone(timeZoneId);

		DateTime targetDate = dateToCalculateFrom;
		if (targetDate == null) {

			// Use the current date in the given time zone.
			targetDate = new DateTime(timeZone);
		}

		// The date is moved into the target zone before the month offset, so month boundaries are
		// those of that zone. plusMonths clamps the day: January 31 plus one month gives the last
		// day of February.
		targetDate = targetDate.toDateTime(timeZone).plusMonths(month);

		switch (monthDay) {
		case FIRST_DAY:
			targetDate = targetDate.withDayOfMonth(1);
			break;
		case LAST_DAY:
			// The maximum is taken after the offset, so it is the target month's length, e.g. 29
			// for February 2024.
			targetDate = targetDate.withDayOfMonth(targetDate.dayOfMonth()
					.getMaximumValue());
			break;
		default:
			// Nothing to do
			break;
		}

		targetDate = setTime(targetDate, time);

		// Keeps the instant: START of 2024-03-01 in America/New_York is 00:00-05:00, which becomes
		// 05:00Z.
		return targetDate.toDateTime(DateTimeZone.UTC);
	}

	/**
	 * Gets a date relative to the given date, with the given time of day set
	 * before the offset is applied. The result is returned in UTC time zone
	 * for database queries.
	 * 
	 * @param dateToCalculateFrom
	 *            - Base date; the current date in the given time zone is used
	 *            when null.
	 * @param operation
	 *            - Unit of the offset: 1 for years, 2 for months, 4 for weeks,
	 *            5 for days. Any other value applies no offset.
	 * @param value
	 *            - Number of units to add (negative values subtract).
	 * @param time
	 *            - Indicates if should set the time to midnight, end of day or
	 *            keep the current time.
	 * @param timeZoneId
	 *            - ID of target time zone.
	 * 
	 * @return DateTime for the requested date in UTC.
	 */
	public static DateTime getDateTime(DateTime dateToCalculateFrom,
			int operation, int value, RangeTime time, String timeZoneId) {

		DateTimeZone timeZone = getDateTimeZone(timeZoneId);

		DateTime targetDate = dateToCalculateFrom;
		if (targetDate == null) {

			// Use the current date in the given time zone.
			targetDate = new DateTime(timeZone);
		}

		// Rebuild the DateTime from a calendar that uses Monday as the first
		// day of the week.
		Calendar cal = targetDate.toDateTime(timeZone).toGregorianCalendar();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		targetDate = new DateTime(cal, timeZone);

		// The time is set before the offset. Joda's plus methods keep the local time of day, so
		// END stays 23:59:59.999 on the resulting date.
		targetDate = setTime(targetDate, time);

		// The codes equal the java.util.Calendar field numbers YEAR (1), MONTH (2), WEEK_OF_MONTH
		// (4) and DATE (5). Code 3 or any other value leaves the date unchanged.
		switch (operation) {
		case 1: // years
			targetDate = targetDate.plusYears(value);
			break;
		case 2: // months
			targetDate = targetDate.plusMonths(value);
			break;
		case 4: // weeks
			targetDate = targetDate.plusWeeks(value);
			break;
		case 5: // days
			targetDate = targetDate.plusDays(value);
			break;
		}

		return targetDate.toDateTime(DateTimeZone.UTC);
	}

	/**
	 * Returns a date relative to the Sunday that starts the week of the given
	 * date.
	 * 
	 * @param dateToCalculateFrom
	 *            - Date to use to calculate the day of the week.
	 * @param day
	 *            - day of the week. 0 for Sunday, 1 for Monday, 2 for
	 *            Tuesday, 3 for Wednesday, 4 for Thursday, 5 for Friday, 6 for
	 *            Saturday. Values of 7 or more return the Sunday.
	 * @param week
	 *            - Week of the calculated range. This is represented as an
	 *            offset from the given date week, so 0 is the same week, -1 is
	 *            last week and 1 is next week.
	 * @param time
	 *            - Indicates if should return the day with midnight, end of
	 *            day or current time.
	 * @param timeZoneId
	 *            - ID of target time zone.
	 * 
	 * @return DateTime for the requested day of the week specified, in UTC.
	 */
	public static DateTime getDayOfWeek(DateTime dateToCalculateFrom, int day,
			int week, RangeTime time, String timeZoneId) {

		DateTime dateTime = getWeekRange(dateToCalculateFrom, week,
				RangeWeek.FIRST_DAY, time, timeZoneId);

		// Days 0 to 6 are added to the Sunday. A value of 7 or more returns the Sunday itself, and
		// a negative value moves before it.
		if (day < 7) {
			dateTime = dateTime.plusDays(day);
		}

		return dateTime.toDateTime(DateTimeZone.UTC);

	}

	/**
	 * Gets the range of a Range of a Week's days with given time start (i.e:
	 * First or Last day with default time). The target week is calculated by
	 * requesting a number of weeks relative to the given date to calculate
	 * from. The first day of the week (Sunday) is a date including year, month
	 * and day of the month set to default time start (00:00:00:000). The last
	 * day of the week (Saturday) is a date including year, month and day of the
	 * month set to default time end (23:59:59:999). All generated dates are
	 * returned in UTC time zone for database queries.
	 * 
	 * @param dateToCalculateFrom
	 *            - Base date to calculate a week's days from.
	 * @param week
	 *            - Weeks offset from base date's week, where zero is the same
	 *            week, positive numbers are the next weeks and negative numbers
	 *            are the last weeks.
	 * @param weekDay
	 *            - Indicates if should calculate first day, or last day of the
	 *            week.
	 * @param time
	 *            - Indicates if should return the first day or last day week
	 *            with midnight or end of day time.
	 * @param timeZoneId
	 *            - ID of target time zone.
	 * 
	 * @return DateTime for the range of weeks days requested.
	 */
	public static DateTime getWeekRange(DateTime dateToCalculateFrom,
			int week, RangeWeek weekDay, RangeTime time, String timeZoneId) {

		DateTimeZone timeZone = getDateTimeZone(timeZoneId);

		DateTime targetDate = dateToCalculateFrom;
		if (targetDate == null) {

			// Use the current date in the given time zone.
			targetDate = new DateTime(timeZone);
		}

		// Week arithmetic happens in the zone of dateToCalculateFrom. timeZoneId only sets the
		// zone of the default current date, and it is validated.
		targetDate = targetDate.plusWeeks(week);

		switch (weekDay) {
		case FIRST_DAY:
			// Joda weeks run from Monday (1) to Sunday (7), so withDayOfWeek(7) moves forward to
			// the Sunday that ends the week. For a date that is not a Sunday, stepping back a week
			// first gives the Sunday before it. Example: Wednesday 2024-05-15 becomes Wednesday
			// 05-08, then Sunday 05-12. A given Sunday maps to itself.
			if ((dateToCalculateFrom != null)
					&& (dateToCalculateFrom.getDayOfWeek() == 7)) {
				targetDate = targetDate.withDayOfWeek(7);
			} else {
				targetDate = targetDate.minusWeeks(1).withDayOfWeek(7);
			}
			break;
		// withDayOfWeek(6) gives the Saturday of the same Monday-based week: Wednesday 2024-05-15
		// becomes Saturday 05-18.
		case LAST_DAY:
			if ((dateToCalculateFrom != null)
					&& (dateToCalculateFrom.getDayOfWeek() == 7)) {
				targetDate = targetDate.plusWeeks(1).withDayOfWeek(6);
			} else {
				targetDate = targetDate.withDayOfWeek(6);
			}
			break;
		default:
			// Nothing to do
			break;
		}

		targetDate = setTime(targetDate, time);

		return targetDate.toDateTime(DateTimeZone.UTC);
	}

	/**
	 * Returns the Date Time Zone for the requested Time Zone ID.
	 * 
	 * @param timeZoneId
	 *            - Time Zone ID to use for retrieving time zone.
	 * 
	 * @return DateTime time zone object
	 * 
	 * @throws DateTimeUtilsException
	 *             when given Time Zone ID is not within the collection of
	 *             supported Time Zone IDs.
	 */
	public static DateTimeZone getDateTimeZone(String timeZoneId) {

		validateTimeZoneId(timeZoneId);

		return DateTimeZone.forID(timeZoneId);
	}

	/**
	 * Sets the given time (hour/minute/second/millis) to a DateTime.
	 * 
	 * @param dateTime
	 *            - Date to set the time to.
	 * @param time
	 *            - Indicates if the time is set to start of day, end of day, or
	 *            current time.
	 * 
	 * @return DateTime with modified time based on parameters.
	 * 
	 * @throws NullPointerException
	 *             when given DateTime parameter is null.
	 */
	private static DateTime setTime(DateTime dateTime, RangeTime time) {

		// lang3 Validate.notNull throws NullPointerException for a null DateTime.
		Validate.notNull(dateTime);

		DateTime result = dateTime;

		// A null time fails here with NullPointerException. In a zone that skips midnight on that
		// date, Joda rejects hour 0 with an exception.
		switch (time) {
		case START:
			result = result.withHourOfDay(0).withMinuteOfHour(0)
					.withSecondOfMinute(0).withMillisOfSecond(0);
			break;
		case END:
			result = result.withHourOfDay(MAX_HOUR).withMinuteOfHour(MAX_MINUTE)
					.withSecondOfMinute(MAX_SECOND).withMillisOfSecond(MAX_MILLIS);
			break;
		case CURRENT:
			// Nothing to do
			break;
		}

		return result;
	}

	/**
	 * Tries MM/dd/yyyy first, then yyyy-MM-dd HH:mm, both in UTC, so no daylight saving gap can
	 * reject a time. Example: "05/15/2024" becomes "2024-05-15 00:00:00.0". Input matching neither
	 * format, null included, is returned unchanged.
	 */
	public static String reformatDateTime(String oldFormatDate) {
		DateTimeFormatter gridFormat = DateTimeFormat.forPattern(SEARCH_GRID_DATE_FORMAT).withZone(DateTimeZone.UTC);
		DateTime dateTime = null;
		String newDate = oldFormatDate;
		try {
			dateTime = gridFormat.parseDateTime(oldFormatDate);
			newDate = dateTime.toString(SIMPLE_SEARCH_DATE_FORMAT);
		}
		catch (Throwable e) {}
		
		// dateTime stays null only when the first parse failed, because it is assigned only by a
		// successful parse.
		if (dateTime == null) {
			gridFormat = DateTimeFormat.forPattern(EXPANDED_SEARCH_GRID_DATE_FORMAT).withZone(DateTimeZone.UTC);
			try {
				dateTime = gridFormat.parseDateTime(oldFormatDate);
				newDate = dateTime.toString(SIMPLE_SEARCH_DATE_FORMAT);
			}
			catch (Throwable e) {}			
		}
		
		return newDate;	
	}
	
	/**
	 * Converts a java calendar to a DateTime
	 * 
	 * @param calendar
	 *            object
	 * 
	 * @return the joda DateTime for the Calendar object
	 */
	public static DateTime convertCalendarToDateTime(Calendar calendar) {
		final DateTime dateTime = new DateTime(calendar);
		// The offset is read at the calendar's own instant, so the shift below uses that moment's
		// standard or daylight offset.
		final int offset = dateTime.getZone().getOffset(dateTime);
		
		// Converting to UTC keeps the instant. Adding the offset then moves the instant so the UTC
		// fields show the calendar's wall-clock time. Example: 10:00 in a zone at -05:00 is
		// 15:00Z, and adding -5 hours gives 10:00Z.
		DateTime timeUtc = dateTime.toDateTime(DateTimeZone.UTC);
		timeUtc = timeUtc.plusMillis(offset);
		
		return timeUtc;
	}	

	/**
	 * Converts a java data to a DateTime
	 * 
	 * @param the
	 *            date object
	 * 
	 * @return the joda DateTime for the specified date object
	 */
	public static DateTime convertDateToDateTime(Date date) {

		// A null date fails with NullPointerException.
		return convertMillisecondsToUtcDateTime(date.getTime());
	}
	
	/**
	 * Converts a LocalDate to a DateTime
	 * 
	 * @param the
	 *            LocalDate object
	 * 
	 * @return the joda DateTime for the specified LocalDate object
	 */
	public static DateTime convertLocalDateToDateTime(LocalDate localDate) {
		
		if (localDate == null) {
			return null;
		}

		// Noon keeps the calendar date when the result is later viewed in any zone less than 12
		// hours from UTC. Midnight would fall on the previous day in every zone west of UTC.
		return localDate.toDateTime(new LocalTime(NOON_HOUR, 0, 0), DateTimeZone.UTC);
	}
	
	/**
	 * Converts a DateTime to a java.sql.Timestamp
	 * 
	 * @param the
	 *            dateTime object
	 * 
	 * @return the java.sql.Timestamp for the specified DateTime object
	 */
	public static Timestamp convertDateTimeToTimestamp(DateTime dateTime) {
		
		if (dateTime == null) {
			return null;
		}
		
		// Timestamp.valueOf reads the printed fields in the JVM default time zone. The Timestamp
		// therefore matches the DateTime's wall-clock fields, and matches its instant only when
		// the DateTime is in that zone. Only milliseconds are carried.
		return Timestamp.valueOf(dateTime.toString(DATE_TIME_SIMPLE_STRING_FORMAT));
	}
	
	/**
	 * The static initializer has already run the initialization, so this normally just returns the
	 * read-only set.
	 */
	public static Set<String> findSupportedTimeZoneIds() {

		initializeSupportedTimeZones();

		return _SupportedTimeZoneIds;
	}

	/**
	 * Returns every time zone ID that JodaTime knows, before any filtering.
	 */
	public static Set<String> getAvailableTimeZoneIds() {
		return DateTimeZone.getAvailableIDs();
	}

	/**
	 * Populates the collections of supported time zones once, guarded by a
	 * lock.
	 */
	private static void initializeSupportedTimeZones() {

		// Double-checked locking. The volatile flag lets every call after the static initializer
		// skip the lock.
		if (!_WereTimeZoneIdsInitialized) {

			synchronized (_TimeZoneIdsSyncLock) {

				if (!_WereTimeZoneIdsInitialized) {

					// Java time zones we are interested in
					processAvailableTimeZones();

					// Set only after every collection is built. The volatile write publishes those
					// collections to threads that read the flag.
					_WereTimeZoneIdsInitialized = true;
				}
			}
		}
	}

	/**
	 * Builds the supported time zone collections from the time zone IDs
	 * available in JodaTime.
	 */
	private static void processAvailableTimeZones() {

		LOG.debug("Initializing collections of supported time zones...");

		// Java and Joda offsets are compared at this single instant only, so a difference that
		// appears in another season is not detected.
		final DateTime today = new DateTime();

		long todayMillis = today.getMillis();

		final Set<String> timeZoneIds = new LinkedHashSet<String>();
		timeZoneIds.addAll(DateTimeZone.getAvailableIDs());

		final Set<String> supportedTimeZoneIds = new LinkedHashSet<String>();
		_SupportedTimeZones = new ArrayList<TimeZone>();
		
		for (String id : timeZoneIds) {

			// String.matches must match the whole ID. Example: "Etc/UTC" is skipped, while "UTC"
			// and IDs under the listed regions pass.
			if (!id.matches(SUPPORTED_TIMEZONE_IDS_PREFIXES)) {
				// Skip IDs without a supported region prefix, e.g. CST, CET, MST.
				LOG.debug(
						"Time zone '{0}' does not have a supported time zone prefix. Supported prefixes: {1}",
						id, PREFIXES_SUPPORTED);
				continue;
			}

			// This is checked against the Joda ID, before Java may map it to another ID.
			if (ICAL_UNSUPPORTED_TIMEZONE_IDS.contains(id)) {
				// Specific list of time zones that is by design not supported by the ICal library.
				LOG.debug(
						"Time zone '{0}' is not supported by ICal implementation. This time zone ID will not be supported by the product.",
						id);

				continue;
			}

			String supportedId = id;
			TimeZone javaTimeZone = TimeZone.getTimeZone(id);
			String javaId = javaTimeZone.getID();

			// TimeZone.getTimeZone returns GMT for an ID it does not know, so a GMT result means
			// Java has no zone for this ID.
			if (javaId.equals(GMT_TIMEZONE_ID)) {

				// Java does not support the time zone ID from Joda time. We
				// will not support it.
				LOG.debug("Java does not support time zone ID " + supportedId
						+ ". This time zone ID will not be supported by the product.");

				continue;
			}

			if (!javaId.equals(id)) {

				// Use the ID Java resolved the time zone to.
				LOG.debug("Java converted Joda time zone ID " + id + " to "
						+ javaId + ". Using the Java Time Zone ID.");

				// The Java ID is the one stored, validated against, and later passed to
				// DateTimeZone.forID.
				supportedId = javaId;
			}

			DateTimeZone jodaTimeZone = DateTimeZone.forID(supportedId);

			// Align the Java time zone offset with the JodaTime offset.
			int jodaOffset = jodaTimeZone.getOffset(todayMillis);
			int javaOffset = javaTimeZone.getOffset(todayMillis);
			if (jodaOffset != javaOffset) {

				LOG.debug("Overriding Java time zone offset for time zone ID "
						+ id + " from " + javaOffset + " to " + jodaOffset
						+ " to match JodaTime offset.");

				// This mutates the instance that is cached below, which is why lookups hand out
				// clones.
				javaTimeZone.setRawOffset(jodaOffset);
			}

			// Several Joda IDs can resolve to one Java ID. The first one processed wins and later
			// ones are dropped.
			if (!supportedTimeZoneIds.contains(supportedId)) {
				supportedTimeZoneIds.add(supportedId);
				
				_SupportedTimeZones.add(javaTimeZone);
				_SupportedTimeZonesMap.put(supportedId, javaTimeZone);
			}
		}

		// This read-only view is what findSupportedTimeZoneIds hands out.
		_SupportedTimeZoneIds = Collections
				.unmodifiableSet(supportedTimeZoneIds);
	}

	/**
	 * Sorts a copy of the shared _SupportedTimeZones list. It returns the cached instances
	 * themselves, not clones, so callers must not change them. The order depends on the given
	 * instant, because offsets change with daylight saving time.
	 */
	public static Set<TimeZone> findSupportedTimeZonesSortedByOffset(long currentTimeMilliseconds) {

		// Sort the supported time zones by their offsets from UTC time.
		return DateTimeZoneUtils.sortTimeZonesByOffset(new ArrayList<TimeZone>(_SupportedTimeZones), currentTimeMilliseconds);
	}

	protected static Set<TimeZone> sortTimeZoneIdsByOffset(Collection<String> idsCollection, final long currentTimeMilliseconds) {

		List<TimeZone> timeZones = new ArrayList<TimeZone>();
		for (String id : idsCollection) {
			timeZones.add(TimeZone.getTimeZone(id));
		}
		return DateTimeZoneUtils.sortTimeZonesByOffset(timeZones, currentTimeMilliseconds);
	}

	protected static Set<TimeZone> sortTimeZonesByOffset(List<TimeZone> timeZones, final long currentTimeMilliseconds) {

		// Collections.sort reorders the caller's list and is stable, so zones with equal offsets
		// keep their input order. Offsets lie within one day's millis, so the subtraction cannot
		// overflow an int.
		Collections.sort(timeZones, 
				new Comparator<TimeZone>() {

					@Override
					public int compare(TimeZone first, TimeZone second) {
						return first.getOffset(currentTimeMilliseconds) - second.getOffset(currentTimeMilliseconds);
					}
			
				});

		Set<TimeZone> sortedTimeZones = new LinkedHashSet<TimeZone>(timeZones);

		return Collections.unmodifiableSet(sortedTimeZones);
	}

	/**
	 * Null maps to null instead of failing. Callers that then validate the DateTimeZone fail with
	 * NullPointerException.
	 */
	public static DateTimeZone toDateTimeZone(TimeZone timeZone) {

		if (timeZone == null) {
			return null;
		}

		String timeZoneId = timeZone.getID();

		validateTimeZoneId(timeZoneId);

		return DateTimeZone.forID(timeZoneId);
	}

	/**
	 * Validate if the given time zone is valid. Delegates to
	 * {@link #isSupportedTimeZoneId(String)}
	 * 
	 * @param timeZone
	 *            - Time zone to use for validating.

	 * @throws DateTimeUtilsException
	 *             when given time zone is not within the collection of
	 *             supported time zones.
	 * @see #isSupportedTimeZoneId(String)
	 */
	public static void validateTimeZone(DateTimeZone timeZone) {

		// lang3 Validate.notNull throws NullPointerException for a null zone.
		Validate.notNull(timeZone);

		// Validate the time zone by its ID, equality does not work 
		// at times due to intermediate wrappers that represent the time zone.
		String timeZoneId = timeZone.getID();
		
		if (!isSupportedTimeZoneId(timeZoneId)) {
			throw new DateTimeUtilsException(
					DateTimeUtilsErrorCode.INVALID_TIMEZONE_ID,
					timeZoneId);
		}
	}

	/**
	 * Parses a date string with given string format and time zone.
	 * 
	 * @param stringFormat
	 *            - Format to use to parse date.
	 * @param stringDate
	 *            - Date string to parse.
	 * @param timeZone
	 *            - Time zone used to generate parsed date. If no time zone is
	 *            desired to be used for parsing then set it to null (The parsed
	 *            DateTime will have the system time zone as default).
	 * 
	 * @return DateTime representation of the string date passed as parameter
	 * @throws ParseException
	 *             if the string cannot be parsed for any reason
	 */
	public static DateTime parseDateTimeString(String stringFormat, String stringDate, DateTimeZone timeZone) throws ParseException {

		// The blank checks and the pattern and zone validation run outside the try, so they keep
		// their own exception types. Only failures of the parse itself become ParseException.
		if (StringUtils.isBlank(stringFormat)) {
			throw new IllegalArgumentException("String format is null or empty.");
		}

		if (StringUtils.isBlank(stringDate)) {
			throw new IllegalArgumentException("String date to parse is null or empty.");
		}

		DateTimeFormatter formatter = DateTimeFormat.forPattern(stringFormat);

		if (timeZone != null) {

			validateTimeZone(timeZone);
			formatter = formatter.withZone(timeZone);
		}

		try {
			return formatter.parseDateTime(stringDate);
		} catch (Throwable e) {
			throw new ParseException("String '" + stringDate
					+ "' cannot be parsed using format '" + stringFormat
					+ "'  - Reason: " + e.getMessage(), 0);
		}
	}
}

package com.lorlarix.footprints.infrastructure.utility.common;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class supports formatting of date-time related values for log files.
 */
public final class LogDateTimeFormatUtils {

    /**
     * Quoted 'T' is a literal, so the output looks like 2009-05-20T09:59:22.243 with no zone.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static final long MILLISECONDS_IN_A_SECOND = 1000;

    public static final long SECONDS_IN_A_MINUTE = 60;

    public static final long MINUTES_IN_AN_HOUR = 60;

    public static final long HOURS_IN_A_DAY = 24;

    /**
     * Prevents instantiation of static class.
     */
    private LogDateTimeFormatUtils() {

    }

    /**
     * Generates time stamp for the given milliseconds as string with date-time format where date-time part
     * is separated from the time zone with separator and the time zone is added to end of pattern.
     *
     * @param milliseconds
     *            the milliseconds.
     * @param timeZoneSeparator
     *            the time zone separator.
     * @return time with date-time format e.g. 2009-05-20T09:59:22.243 UTC
     */
    public static String getTimeStampWithTimeZone(long milliseconds, String timeZoneSeparator) {
        // Joda's "z" prints the short zone name after the separator, e.g. a separator of " " gives
        // "2009-05-20T09:59:22.243 UTC".
        String dateTimeFormat = DATE_TIME_FORMAT + timeZoneSeparator + "z";

        return formatDateTime(milliseconds, dateTimeFormat);
    }

    /**
     * Generates time stamp for the given milliseconds as string with date-time format.
     *
     * @param milliseconds
     *            the milliseconds.
     * @return time with date-time format e.g. 2009-05-20T09:59:22.243
     */
    public static String getTimeStamp(long milliseconds) {
        return formatDateTime(milliseconds, DATE_TIME_FORMAT);
    }

    /**
     * Formats date time from milliseconds with specified date time pattern.
     *
     * @param milliseconds
     *            the milliseconds are formatted.
     * @param dateFormat
     *            the date format to specify milliseconds.
     * @return the String appropriate date time in specified format.
     */
    private static String formatDateTime(long milliseconds, String dateFormat) {
        // The JVM default zone is read on every call, so changing it affects all timestamps
        // formatted afterwards.
        DateTime timestamp = DateTimeZoneUtils.normalizeDateTime(milliseconds, DateTimeZone.getDefault());

        // The pattern is parsed again on each call; both public methods pass fixed patterns.
        DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);

        return fmt.print(timestamp);
    }

    /**
     * Returns value of given milliseconds as descriptive time duration
     *
     * @param milliseconds
     *            the given time to convert to descriptive value
     * @param autoSize
     *            the true means auto size. That means minimal number of time item in relation of value of milliseconds.
     *            For example autoSize leaves out the day part if there are not milliseconds in size of one
     *            day or more. The parameter <code>autoSize</code> doesn't remove part of smaller time of day.
     * @return the String with duration e.g. 1.200
     */
    public static String getDuration(long milliseconds, boolean autoSize) {
        // Each unit is a total derived from the one before; the modulo in the format step turns it
        // into a field. Example: 90061001 ms gives 90061 s, 1501 min, 25 h and 1 day, printed as
        // "1:01:01:01.001".
        long seconds = milliseconds / MILLISECONDS_IN_A_SECOND;
        long minutes = seconds / SECONDS_IN_A_MINUTE;
        long hours = minutes / MINUTES_IN_AN_HOUR;
        long days = hours / HOURS_IN_A_DAY;

        String duration = "";
        // Without autoSize the day field always appears, e.g. 1200 ms gives "0:00:00:01.200".
        if (autoSize == false || days > 0) {
            duration = String.format("%d:%02d:%02d:%02d.%03d", days // 
                            , hours % HOURS_IN_A_DAY // 
                            , minutes % MINUTES_IN_AN_HOUR // 
                            , seconds % SECONDS_IN_A_MINUTE // 
                            , milliseconds % MILLISECONDS_IN_A_SECOND // 
            );
        } else {
            // Here days is 0, so hours is already below 24 and the modulo leaves it unchanged.
            if (hours > 0) {
                duration = String.format("%d:%02d:%02d.%03d", hours % HOURS_IN_A_DAY // 
                                , minutes % MINUTES_IN_AN_HOUR // 
                                , seconds % SECONDS_IN_A_MINUTE // 
                                , milliseconds % MILLISECONDS_IN_A_SECOND // 
                );
            } else if (minutes > 0) {
                // Here hours is 0, so minutes is below 60.
                duration = String.format("%d:%02d.%03d", minutes % MINUTES_IN_AN_HOUR // 
                                , seconds % SECONDS_IN_A_MINUTE // 
                                , milliseconds % MILLISECONDS_IN_A_SECOND // 
                );
            } else {
                // Shortest form, e.g. 1200 ms gives "1.200".
                duration = String.format("%d.%03d", seconds % SECONDS_IN_A_MINUTE // 
                                , milliseconds % MILLISECONDS_IN_A_SECOND // 
                );
            }
        }

        return duration;
    }

}

package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * Constants used by logging.
 */
final class LoggingConstants {

    /** Default separator of <code>LogEntry</code> attributes. */
    public static final String DEFAULT_LOG_ENTRY_SEPARATOR = "|";

    /** Value of the substitute for log character in <code>LogEntry</code> of instance in message pattern to avoid corruption of <code>LogEntry</code>. */
    public static final String REPLACEMENT_FOR_LOG_ENTRY_SEPARATOR_IN_MESSAGE_PATTERN = "--";

    /** Type of date to stamp the generation date of the file e.g. the date of creation of the file. */
    public static final String HEADER_DATE_FORMAT = "yyyy-MM-dd  HH:mm:ss z";

    /**The TRACE_IN_MARKER is inserted to name of class and method when method tracing performs start or count of tracing. */
    public static final String TRACE_IN_MARKER = " IN";

    /**The TRACE_OUT_MARKER is inserted to name of class and method when method trace ends. */
    public static final String TRACE_OUT_MARKER = "OUT";

    /** The TRACE_MARKER_SEPARATOR is inserted to name of class and method between class and method name and default tracing marker for entering. */
    public static final String TRACE_MARKER_SEPARATOR = " - ";

    /** The TIME_FILTER is the prefix of filters for time tracing. */
    public static final String TIME_FILTER = "time.";

    /** The TIME_LEVEL is name of logger level for time tracing. */
    public static final String TIME_LEVEL = "TIME";

    /** The TRACE_FILTER is the prefix of filters for tracing. */
    public static final String TRACE_FILTER = "trace.";


    /**
     * The single instance of the class.
     */
    private static final LoggingConstants CONSTANTS = new LoggingConstants();

    /**
     * Hides utility class constructor.
     */
    private LoggingConstants()
    {
        // intentionally blank
    }


}

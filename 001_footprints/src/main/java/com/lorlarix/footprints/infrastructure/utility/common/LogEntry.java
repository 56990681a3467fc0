package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * The <code>LogEntry</code> class encapsulates information about one log entry.
 */
public class LogEntry {
    /**
     * Common new line separator used to recognize beginning of a multiline message.
     */
    private static final String COMMON_NEW_LINE_SEPARATOR = "\n";

    /**
     * Field separator of LogEntry attributes in output string.
     */
    private static String _LogEntrySeparator = LoggingConstants.DEFAULT_LOG_ENTRY_SEPARATOR;

    private String _message;

    private String _marker;

    private String _callerName;

    /**
     * Holds the stopwatch text taken when it was set, not a live value.
     */
    private String _time;

    private LoggerLevel _loggerLevel;

    /**
     * Set new separator of field attributes to output string. A blank separator sets the default one.
     * 
     * @param separator
     *            the new separator stored in LogEntry.
     */
    public static void setSeparator(String separator) {
        // Blank covers null, empty and whitespace-only, so whitespace can never become the
        // separator.
        if (StringUtils.isBlank(separator)) {
            _LogEntrySeparator = LoggingConstants.DEFAULT_LOG_ENTRY_SEPARATOR;
        } else {
            _LogEntrySeparator = separator;
        }
    }

    /**
     * Reset a field separator to default value.
     */
    public static void resetSeparator() {
        // Null counts as blank, which restores the default.
        setSeparator(null);
    }

    /**
     * Return a separator of field attributes to output string.
     * 
     * @return the separator e.g. <code>|</code>.
     */
    public static String getSeparator() {
        // The separator is static and shared by all entries, so a change applies to every entry
        // formatted afterwards, including entries created earlier.
        return _LogEntrySeparator;
    }

    /**
     * Get text of the message.
     * 
     * @return the text of the message e.g. <code>Square can be calculated by Pythagoras.</code>.
     */
    public String getMessage() {
        return _message;
    }

    /**
     * Get marker of the message.
     * 
     * @return the text of the marker e.g. <code>Inverse Method</code>.
     */
    public String getMarker() {
        return _marker;
    }

    /**
     * Get original caller of the message e.g. classname.method.
     * 
     * @return the name of caller class.
     */
    public String getCallerName() {
        return _callerName;
    }

    /**
     * Sets text representation of the time of the given <code>StopWatch</code> into <code>LogEntry</code>.
     * 
     * @param stopwatch
     *            the measured time to be set; ignored if null.
     */
    public void setTime(StopWatch stopwatch) {
        // A null stopwatch leaves the previous time in place. From the constructors that means
        // null, which prints as an empty field.
        if (stopwatch != null) {
            // This is a snapshot; later changes to the stopwatch do not reach the entry.
            _time = stopwatch.toString();
        }
    }

    /**
     * Get value of text representation of time.
     * 
     * @return the time corresponding to text representation.
     */
    public String getTime() {
        return _time;
    }

    /**
     * Get level of <code>LogEntry</code> due to logger level.
     * 
     * @return the level of <code>LogEntry</code>.
     */
    public LoggerLevel getLoggerLevel() {
        return _loggerLevel;
    }

    /**
     * Set level of <code>LogEntry</code> due to logger level.
     * 
     * @param loggerLevel
     *            the level of <code>LogEntry</code>.
     */
    public void setLoggerLevel(LoggerLevel loggerLevel) {
        this._loggerLevel = loggerLevel;
    }

    /**
     * Creates a log entry.
     * 
     * @param loggerLevel
     *            the logger level is indicating level of <code>LogEntry</code>.
     * @param message
     *            the text of message is part of <code>LogEntry</code>.
     * @param callerName
     *            the name of caller method and caller class is part of <code>LogEntry</code>.
     */
    public LogEntry(LoggerLevel loggerLevel, String message, String callerName) {
        // Marker and time stay null and print as empty fields.
        this(loggerLevel, null, message, callerName, null);
    }

    /**
     * Creates a log entry.
     * 
     * @param loggerLevel
     *            the logger level is indicating level of <code>LogEntry</code>.
     * @param message
     *            the text of message is part of <code>LogEntry</code>.
     * @param callerName
     *            the name of caller method and caller class is part of <code>LogEntry</code>.
     * @param stopwatch
     *            the measured time is part of <code>LogEntry</code>.
     */
    public LogEntry(LoggerLevel loggerLevel, String message, String callerName, StopWatch stopwatch) {
        this(loggerLevel, null, message, callerName, stopwatch);
    }

    /**
     * Creates a log entry.
     * 
     * @param loggerLevel
     *            the logger level is indicating level of <code>LogEntry</code>.
     * @param marker
     *            the marker of type of log as brief information into brief log.
     * @param message
     *            the text of message is part of <code>LogEntry</code>.
     * @param callerName
     *            the name of caller method and caller class is part of <code>LogEntry</code>.
     */
    public LogEntry(LoggerLevel loggerLevel, String marker, String message, String callerName) {
        this(loggerLevel, marker, message, callerName, null);
    }

    /**
     * Creates a log entry.
     * 
     * @param loggerLevel
     *            the logger level is indicating level of <code>LogEntry</code>.
     * @param marker
     *            the marker of type of log as brief information into brief log.
     * @param message
     *            the text of message is part of <code>LogEntry</code>.
     * @param callerName
     *            the name of caller method and caller class is part of <code>LogEntry</code>.
     * @param stopwatch
     *            the measured time is part of <code>LogEntry</code>.
     */
    public LogEntry(LoggerLevel loggerLevel, String marker, String message, String callerName, StopWatch stopwatch) {
        this._loggerLevel = loggerLevel;
        this._message = message;
        this._marker = marker;
        this._callerName = callerName;

        // Goes through the setter so a null stopwatch keeps _time null.
        setTime(stopwatch);
    }

    /**
     * Return entry of a <code>Log</code> as level, caller, marker, time and message, each followed by the separator.
     */
    @Override
    public String toString() {
        // Every field, even an empty one, is followed by the separator, so columns keep their
        // positions, e.g. "INFO|Caller|||text|".
        StringBuilder messageBuiler = new StringBuilder();

        // logger level

        messageBuiler.append(_loggerLevel.name());
        messageBuiler.append(_LogEntrySeparator);

        // caller
        if (_callerName != null) {
            messageBuiler.append(_callerName);
        }
        messageBuiler.append(_LogEntrySeparator);

        // marker
        if (_marker != null) {
            messageBuiler.append(_marker);
        }
        messageBuiler.append(_LogEntrySeparator);

        // duration
        if (_time != null) {
            messageBuiler.append(_time);
        }
        messageBuiler.append(_LogEntrySeparator);

        // message
        if (_message != null) {
            // to support multi-line lines replacement is needed
            String logMessage = _message;

            // Only the first line break gets the separator inserted before it, so the first
            // message line ends a complete row. For example "a\nb" becomes "a|\nb", then the
            // closing separator follows.
            if (_message.contains(EnvironmentUtils.getNewLineSeparator())) {
                logMessage =
                        _message.replaceFirst(EnvironmentUtils.getNewLineSeparator(),
                                _LogEntrySeparator + EnvironmentUtils.getNewLineSeparator());
            } else if (_message.contains(COMMON_NEW_LINE_SEPARATOR)) {
                // Fallback for messages that use "\n" when the platform separator does not occur
                // in them.
                logMessage = _message.replaceFirst(COMMON_NEW_LINE_SEPARATOR, _LogEntrySeparator + COMMON_NEW_LINE_SEPARATOR);
            }

            messageBuiler.append(logMessage);
        }
        messageBuiler.append(_LogEntrySeparator);

        return messageBuiler.toString();
    }

}

package com.lorlarix.footprints.infrastructure.utility.common;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Logging API wrapping the underlying logging framework. For the info, time, debug and trace levels the message
 * arguments are only formatted if the appropriate logging level is enabled. By using this class
 * it gives developers a very complete API for logging any kind of information without having to worry about the underlying logging framework.
 *
 * <p>Since this is a wrapper of Log4J, all the calls are routed 
 * to the appropriate enabled loggers (according to the LoggerLevel) that are configured for Log4J.</p>
 * 
 * <p>TIP: Use the {@link #isTraceEnabled()} and {@link #isTraceInOutEnabled()} if appropriate to improve your performance. 
 * Wrap that conditional calls with an IF,
 * otherwise the runtime will be checking the conditional first, extracting the stacktrace information and then effectively calling
 * the log destination to evaluate if the entry should be dispatched or not. </p>
 */

public class Log {

	/**
	 * Message used in case the exception thrown has a {@code null} message.
	 * @see #formatMultipleArguments(Throwable, String, Object...)
	 */
	private final static String NULL_MESSAGE_IN_THROWN_EXCEPTION = "Null message in thrown exception.";
	/**
	 * The logger for this class, obtained via the API provided by {@link LogFactory}.
	 */
	private final static Log LOG = LogFactory.getLog();
	private Logger _log;

	private Logger _logTime;

	private Logger _logTrace;

	public static final String DEFAULT_APPLICATION_LOG_FILE_NAME = "footprints.log";
	private final static String LOG_FILE_MASK = "*.log*";
	private final static int LOG_FILE_READ_BUFFER_SIZE = 1024;

	
	private static String _LogFolderPath;

	/**
	 * Creates a new logger instance, using the class concrete instance as the basis for all the loggers (i.e. normal, trace, time).
	 * @param classType
	 */
	Log(Class classType) {
		_log = LogManager.getLogger(classType);
		// The "time." and "trace." prefixes put these loggers in separate Log4j hierarchies, so
		// their levels are configured apart from the main logger. The set*LoggerLevel methods
		// rebuild the same names and must keep the same prefixes.
		_logTime = LogManager.getLogger("time." + classType.getName());
		_logTrace = LogManager.getLogger("trace." + classType.getName());
	}

	/**
	 * Creates a new logger instance, using the class/category name as the basis for all the loggers (i.e. normal, trace, time).
	 * @param loggerName
	 */
	Log(String loggerName) {
		_log = LogManager.getLogger(loggerName);
		_logTime = LogManager.getLogger("time." + loggerName);
		_logTrace = LogManager.getLogger("trace." + loggerName);
	}

	/**
	 * @return {@code true} if info logging is enabled on the main logger.
	 */
	public boolean isInfoEnabled() {
		return _log.isInfoEnabled();
	}

	/**
	 * @return {@code true} if time logging is enabled. Use this method to determine whether to do work like streams concatenation before making appropriate time() call.
	 */
	public boolean isTimeEnabled() {
		return _logTime.isInfoEnabled();
	}

	/**
	 * Use this operation to determine whether to do work like streams concatenation as a parameter to a debug() API call
	 * @return {@code true} if debug logging is enabled.
	 */
	public boolean isDebugEnabled() {
		return _log.isDebugEnabled();
	}

	/**
	 * Use this operation to determine whether to do work like streams concatenation as a parameter to the trace() API call
	 * @return {@code true} if trace logging is enabled.
	 */
	public boolean isTraceEnabled() {
		return _logTrace.isTraceEnabled();
	}

	/**
	 * Tells whether the "in"/"out" tracing of methods is enabled.
	 * @return {@code true} if trace logging is enabled (same check as {@link #isTraceEnabled()}).
	 */
	public boolean isTraceInOutEnabled() {
		// Uses the same trace logger and the same check as isTraceEnabled, so in/out tracing
		// cannot be switched separately from trace().
		return _logTrace.isTraceEnabled();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//                              NORMAL LOG4j LOGGING SPECIFIC                           //
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Logs a message object with the {@code FATAL} log level.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void fatal(String message, Object... messageArguments) {
		// fatal, error and warn are not wrapped in a level check. Formatting and the caller lookup
		// run even when the level is disabled.
		fatalWithMarker(null, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code FATAL} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void fatalWithMarker(String marker, String message, Object... messageArguments) {
		fatalWithMarker(null, marker, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void fatal(Throwable throwable, String message, Object... messageArguments) {
		fatalWithMarker(throwable, null, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void fatalWithMarker(Throwable throwable, String marker, String message, Object... messageArguments) {
		String logMessage = formatMultipleArguments(throwable, message, messageArguments);

		LogEntry logEntry = new LogEntry(LoggerLevel.FATAL, marker, logMessage, getMethodCaller());
		_log.fatal(logEntry, throwable);
	}

	/**
	 * Logs a message object with the {@code ERROR} log level..
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void error(String message, Object... messageArguments) {
		errorWithMarker(null, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code ERROR} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void errorWithMarker(String marker, String message, Object... messageArguments) {
		errorWithMarker(null, marker, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void error(Throwable throwable, String message, Object... messageArguments) {
		errorWithMarker(throwable, null, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void errorWithMarker(Throwable throwable, String marker, String message, Object... messageArguments) {
		String logMessage = formatMultipleArguments(throwable, message, messageArguments);
		LogEntry logEntry = new LogEntry(LoggerLevel.ERROR, marker, logMessage, getMethodCaller());
		_log.error(logEntry, throwable);

	}

	/**
	 * Logs a message object with the {@code WARNING} log level.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void warn(String message, Object... messageArguments) {
		warnWithMarker(null, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code WARNING} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void warnWithMarker(String marker, String message, Object... messageArguments) {
		warnWithMarker(null, marker, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void warn(Throwable throwable, String message, Object... messageArguments) {
		warnWithMarker(throwable, null, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param throwable the exception thrown
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void warnWithMarker(Throwable throwable, String marker, String message, Object... messageArguments) {
		String logMessage = formatMultipleArguments(throwable, message, messageArguments);
		LogEntry logEntry = new LogEntry(LoggerLevel.WARN, marker, logMessage, getMethodCaller());
		_log.warn(logEntry, throwable);
	}

	/**
	 * Logs a message object with the {@code INFORMATION} log level.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void info(String message, Object... messageArguments) {
		infoWithMarker(null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code INFORMATION} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void infoWithMarker(String marker, String message, Object... messageArguments) {
		// Checked before formatting, so a disabled info call costs only this check plus building
		// the varargs array.
		if (_log.isInfoEnabled()) {
			String logMessage = formatMultipleArguments(null, message, messageArguments);
			LogEntry logEntry = new LogEntry(LoggerLevel.INFO, marker, logMessage, getMethodCaller());
			_log.info(logEntry);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//                                TIME LOG4j LOGGING SPECIFIC                           //
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Logs a message object with the {@code INFORMATION} log level with category time.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void time(String message, Object... messageArguments) {
		timeWithMarker(null, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code INFORMATION} log level with category time.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void timeWithMarker(String marker, String message, Object... messageArguments) {
		timeWithMarker(null, marker, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code INFORMATION} log level with category time.
	 * @param stopwatch StopWatch object that helps in the time computation.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void time(StopWatch stopwatch, String message, Object... messageArguments) {
		timeWithMarker(stopwatch, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code INFORMATION} log level with category time.
	 * @param stopwatch StopWatch object that helps in the time computation.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void timeWithMarker(StopWatch stopwatch, String marker, String message, Object... messageArguments) {
		// Time entries depend only on the "time." logger being at INFO, independent of the main
		// logger's level.
		if (_logTime.isInfoEnabled()) {
			String logMessage = formatMultipleArguments(null, message, messageArguments);
			LogEntry logEntry = new LogEntry(LoggerLevel.TIME, marker, logMessage, getMethodCaller(), stopwatch);
			_logTime.info(logEntry);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//                                DEBUG LOG4j LOGGING                                   //
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Logs a message object with the {@code DEBUG} log level.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debug(String message, Object... messageArguments) {
		debugWithMarker(null, null, null, message, messageArguments);
	}

	/**
	 * Relays the exception and an optional custom message.
	 * @param th the exception thrown
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debug(Throwable th, String message, Object... messageArguments) {
		debugWithMarker(th, null, null, message, messageArguments);
	}

	/**
	 * Logs a debug message object with the {@code DEBUG} log level, using custom StopWatch.
	 * @param stopwatch custom stopwatch
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debug(StopWatch stopwatch, String message, Object... messageArguments) {
		debugWithMarker(null, stopwatch, null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code DEBUG} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debugWithMarker(String marker, String message, Object... messageArguments) {
		debugWithMarker(null, null, marker, message, messageArguments);
	}

	/**
	 * Logs a debug message object with the {@code DEBUG} log level, using custom StopWatch.
	 * @param stopwatch StopWatch to be used to measure an action in the logs
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debugWithMarker(StopWatch stopwatch, String marker, String message, Object... messageArguments) {
		debugWithMarker(null, stopwatch, marker, message, messageArguments);
	}

	/**
	 * Log this message.
	 * 
	 * @param th Throwable to log (may be null)
	 * @param stopwatch a {@code StopWatch} to record elapsed time (may be null)
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void debugWithMarker(Throwable th, StopWatch stopwatch, String marker, String message, Object... messageArguments) {
		// The throwable goes both into the formatted text and to Log4j as the event's throwable.
		if (_log.isDebugEnabled()) {
			String logMessage = formatMultipleArguments(th, message, messageArguments);
			LogEntry logEntry = new LogEntry(LoggerLevel.DEBUG, marker, logMessage, getMethodCaller(), stopwatch);
			_log.debug(logEntry, th);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//                                TRACE LOG4j LOGGING                                   //
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Logs a message object with the {@code TRACE} log level.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void trace(String message, Object... messageArguments) {
		traceWithMarker(null, message, messageArguments);
	}

	/**
	 * Logs a message object with the {@code TRACE} log level.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void traceWithMarker(String marker, String message, Object... messageArguments) {
		// With four arguments, the private trace(StopWatch, String, String, Object[]) is chosen
		// over trace(String, Object...), because matching without varargs takes precedence. The
		// marker must therefore stay the second argument.
		trace(null, marker, message, messageArguments);
	}

	/**
	 * Logs a debug message object with the {@code TRACE} log level, using custom StopWatch.
	 * @param stopwatch custom stopwatch
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	private void trace(StopWatch stopwatch, String marker, String message, Object[] messageArguments) {
		if (isTraceEnabled()) {
			String logMessage = formatMultipleArguments(null, message, messageArguments);
			LogEntry logEntry = new LogEntry(LoggerLevel.TRACE, marker, logMessage, getMethodCaller(), stopwatch);
			// Gated on TRACE but written with info(), so the Log4j event carries INFO.
			// Log4jLoggingFormatter takes the shown level name from the message text before the
			// first separator instead.
			_logTrace.info(logEntry);
		}
	}	

	/**
	 * Logs a debug message object with the {@code TRACE} log level, using custom StopWatch.
	 * @param stopwatch custom stopwatch
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	private void traceInOut(StopWatch stopwatch, String marker, String message, Object[] messageArguments) {
		if (isTraceInOutEnabled()) {
			String logMessage = formatMultipleArguments(null, message, messageArguments);
			LogEntry logEntry = new LogEntry(LoggerLevel.TRACE, marker, logMessage, getMethodCaller(), stopwatch);
			_logTrace.info(logEntry);
		}
	}

	/**
	 * @see #traceInWithMarker(String, String, Object...)
	 */
	public StopWatch traceIn() {
		return traceInWithMarker(null, null);
	}

	/**
	 * @see #traceInWithMarker(String, String, Object...)
	 */	
	public StopWatch traceIn(String message, Object... messageArguments) {
		return traceInWithMarker(null, message, messageArguments);
	}

	/**
	 * <p>
	 * Logs a "in" message object with the {@code TRACE} log level for TRACE-"in" levels.
	 * For instance, if you want to track down method executions, you may want to call this method at the very beginning of the method call.
	 * Use {@link #traceOutWithMarker(StopWatch, String, String, Object...)} to register when that method has ended.
	 * </p>
	 * <p>Use this instead of calling the similar method: {@link #traceIn(String, Object...)} when you care about getting an instant time reference
	 * of the "in" state so you can compare this to the parameter StopWatch later on.</p>
	 * 
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 * @return a started {@code StopWatch} used for tracing the track. This stopwatch must then be used where appropriate in {@link #traceOut(StopWatch, String, Object...)}
	 */
	public StopWatch traceInWithMarker(String marker, String message, Object... messageArguments) {
		// The watch is started even when tracing is off, so the caller can always hand it to
		// traceOut or a time call.
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();
		if (isTraceInOutEnabled()) {
			// The leading space makes " IN" three characters, like "OUT", so in and out entries
			// line up.
			String traceInMarker = " IN";
			if (StringUtils.isNotBlank(marker)) {
				traceInMarker = traceInMarker + " - " + marker;
			}
			// The "in" entry carries no stopwatch. Only the matching traceOut entry reports the
			// measured time.
			traceInOut(null, traceInMarker, message, messageArguments);
		}

		return stopwatch;
	}

	/**
	 * @see #traceOutWithMarker(StopWatch, String, String, Object...)
	 */
	public void traceOut() {
		// With two nulls only traceOutWithMarker(String, String, Object...) applies, because the
		// StopWatch overload needs at least three arguments. Marker and message are both null.
		traceOutWithMarker(null, null);
	}

	/**
	 * @see #traceOutWithMarker(StopWatch, String, String, Object...)
	 */
	public void traceOut(String message, Object... messageArguments) {
		traceOutWithMarker(null, null, message, messageArguments);
	}

	/**
	 * @see #traceOutWithMarker(StopWatch, String, String, Object...)
	 */
	public void traceOutWithMarker(String marker, String message, Object... messageArguments) {
		// Passing the Object[] directly makes the StopWatch overload applicable without varargs
		// expansion, so the arguments are not wrapped again.
		traceOutWithMarker(null, marker, message, messageArguments);
	}

	/**
	 * @see #traceOutWithMarker(StopWatch, String, String, Object...)
	 */
	public void traceOut(StopWatch stopwatch) {
		traceOutWithMarker(stopwatch, null, null);
	}

	/**
	 * @see #traceOutWithMarker(StopWatch, String, String, Object...)
	 */
	public void traceOut(StopWatch stopwatch, String message, Object... messageArguments) {
		traceOutWithMarker(stopwatch, null, message, messageArguments);
	}

	/**
	 * <p>
	 * Logs a "out" message object with the {@code TRACE} log level for TRACE-"out" levels.
	 * For instance, if you want to track down method executions, after {@link #traceInWithMarker(String, String, Object...)} call, you may want to call this method to mark the
	 * end of the track.
	 * </p>
	 * <p>If you want to start and end a method call "tracks" in one line, you may consider using {@link #traceInWithMarker(String, String, Object...)} and {@link #traceOutWithMarker(StopWatch, String, String, Object...)} code block sandwich. 
	 * Appropriate for cases where you are not doing anything fancy in between.</p>
	 * @param stopwatch StopWatch to summarize the time that was measured in total
	 * @param message Message object.
	 * @param marker Marker that will help in the categorization of the log entry.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 * 
	 * @see #traceInWithMarker(String, String, Object...)
	 */
	public void traceOutWithMarker(StopWatch stopwatch, String marker, String message, Object... messageArguments) {
		if (isTraceInOutEnabled()) {
			String traceOutMarker = "OUT";
			if (StringUtils.isNotBlank(marker)) {
				traceOutMarker = traceOutMarker + " - " + marker;	
			}
			traceInOut(stopwatch, traceOutMarker, message, messageArguments);
		}
	}

	/**
	 * Formats the message pattern with the given arguments ({0}-style placeholders). If no arguments are given, the pattern
	 * is used as a straight message without formatting. Separator occurrences are replaced so they do not break the entry.
	 * 
	 * @param throwable optional exception whose information is appended
	 * @param inputMessagePattern String to format a message
	 * @param messageArguments arguments
	 */
	String formatMultipleArguments(Throwable throwable, String inputMessagePattern, Object... messageArguments) {
		// Blank here means null, empty or whitespace only, per StringUtils.isNotBlank. All of
		// these take the else branch further down.
		String formattedMessage = "";
		if (StringUtils.isNotBlank(inputMessagePattern)) {
			// Separators in caller text become "--" so they cannot add fields.
			// Log4jLoggingFormatter splits the text at the first separator to find the level name.
			String messagePattern = inputMessagePattern.replace(LogEntry.getSeparator(), "--");
			if (messageArguments == null || messageArguments.length == 0) {
				formattedMessage = messagePattern;
				//If no arguments were provided but the exception contains information to be added to the message, then add it
				if (throwable != null && messagePattern.indexOf("{0}") > -1) {
					String exMessage = throwable.getMessage();
					if (exMessage == null) {
						exMessage = NULL_MESSAGE_IN_THROWN_EXCEPTION;
					}

					String throwableMessage = exMessage.replace(LogEntry.getSeparator(), "--");
					formattedMessage = messagePattern + ". Reason: " + throwableMessage;
				}
				
				formattedMessage = formattedMessage + StackUtils.getStackTraceSummary(throwable);

			} else {

				// Any Throwable from formatting, not only format errors, drops into the
				// concatenation fallback below.
				try {
					//go with the Java formatting (it will use {0} placeholders)
					formattedMessage = MessageFormatUtils.format(messagePattern, messageArguments);

					//append possible exception/stack trace info
					formattedMessage = formattedMessage + StackUtils.getStackTraceSummary(throwable);
				} catch (Throwable ex) {

					//last resort, we fell back to the lame concatenation of arguments list
					StringBuilder argsContent = new StringBuilder();
					argsContent.append(messagePattern);
					argsContent.append(" [");
					// Every argument is followed by ", ", including the last. Example: pattern "a"
					// with arguments 1 and null gives "a [1, null, ]".
					for (Object arg : messageArguments) {
						String argumentValue = "null";
						if (arg != null) {
							argumentValue = arg.toString();
						}
						argsContent.append(argumentValue).append(", ");
					}
					argsContent.append("]");

					// The fallback appends only the exception message, never the stack trace
					// summary.
					if (throwable != null) {
						String exMessage = throwable.getMessage();
						if (exMessage == null) {
							exMessage = NULL_MESSAGE_IN_THROWN_EXCEPTION;
						}

						String throwableMessage = exMessage.replace(LogEntry.getSeparator(), "--");
						argsContent.append(". Reason: " + throwableMessage);
					}

					formattedMessage = argsContent.toString();

				}

			}
		} else {
			if (throwable != null) {
				String throwableMessage = StackUtils.getInnermostExceptionMessage(throwable);

				if (throwableMessage != null) {
					throwableMessage = throwableMessage.replace(LogEntry.getSeparator(), "--");
				}

				// If the innermost message is null, string concatenation yields the literal text
				// "null".
				formattedMessage = formattedMessage + throwableMessage;
			} else {
				// With a blank pattern and no throwable, the message consists of just one
				// separator.
				formattedMessage = formattedMessage + LogEntry.getSeparator();
			}

			formattedMessage = formattedMessage + StackUtils.getStackTraceSummary(throwable);

		}

		return formattedMessage;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//                                LOG4j LOGGING LEVEL METHODS                           //
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Forces the log entry to be logged at {@code INFO} level. Recommended only for temporary debugging and later removal of this call is required to eliminate performance degradation. 
	 * Responsible developers should not take this shortcut to avoid temptation.
	 * @param loggingClass Class used for logging purposes.
	 * @param message Message object.
	 * @param messageArguments Varargs messageArguments objects to replace format specifiers in the message
	 */
	public void forceInfo(Class loggingClass, String message, Object... messageArguments) {
		// The main logger of loggingClass is raised to INFO for this one entry and then restored
		// to the level it had before, including having no own level.
		Log classLog = new Log(loggingClass);
		Level currentLevel = classLog._log.getLevel();
		classLog._log.setLevel(Level.INFO);
		classLog.info(message, messageArguments);
		classLog._log.setLevel(currentLevel);
	}

	/**
	 * <b>This operation may be heavy, as it inspects the stack trace.</b>
	 * 
	 * @return the FQN of the public API caller of the logging call.
	 */
	private String getMethodCaller() {
		return StackUtils.getClassApiCallerMethod(true, null);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value.  The main logger (programmatic, diagnostic entries) is affected.
	 * @param loggerLevel
	 */
	public void setLoggerLevel(LoggerLevel loggerLevel) {
		setLoggerLevel(_log, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The main logger (programmatic, diagnostic entries) is affected.
	 * @param loggerClass Class used to identify the logger.
	 * @param loggerLevel
	 */
	public void setLoggerLevel(Class loggerClass, LoggerLevel loggerLevel) {
		Logger logger = LogManager.getLogger(loggerClass);
		setLoggerLevel(logger, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The main logger (programmatic, diagnostic entries) is affected.
	 * @param loggerName Logger identifier.
	 * @param loggerLevel
	 */
	public void setLoggerLevel(String loggerName, LoggerLevel loggerLevel) {
		Logger logger = LogManager.getLogger(loggerName);
		setLoggerLevel(logger, loggerLevel);	
	}

	/**
	 * Gets the current logger level of the main logger (programmatic, diagnostic entries).
	 * @param loggerClass
	 * @return
	 */
	public LoggerLevel getLoggerLevel(Class loggerClass) {
		return getLoggerLevel(loggerClass.getName());
	}

	/**
	 * Gets the current logger level of the main logger (programmatic, diagnostic entries).
	 * @param loggerName
	 * @return
	 */
	public LoggerLevel getLoggerLevel(String loggerName) {
		Logger logger = LogManager.getLogger(loggerName);
		Level level = logger.getEffectiveLevel();
		
		//No level set, delegate to root
		if (level == null) {
			// getEffectiveLevel already walks the parent categories up to the root.
			level = Logger.getRootLogger().getLevel();	
		}
		return convertFromLog4JLevel(level);

	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The time logger (performance entries) is affected.
	 * @param loggerLevel
	 */
	public void setTimeLoggerLevel(LoggerLevel loggerLevel) {
		setLoggerLevel(_logTime, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The time logger (performance entries) is affected.
	 * @param loggerClass Class used to identify the logger.
	 * @param loggerLevel
	 */
	public void setTimeLoggerLevel(Class loggerClass, LoggerLevel loggerLevel) {
		// Must match the "time." prefix used in the constructors, or a different logger is
		// changed.
		Logger logTiming = LogManager.getLogger("time." + loggerClass.getName());
		setLoggerLevel(logTiming, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The time logger (performance entries) is affected.
	 * @param loggerName Logger identifier.
	 * @param loggerLevel
	 */
	public void setTimeLoggerLevel(String loggerName, LoggerLevel loggerLevel) {
		Logger logTiming = LogManager.getLogger("time." + loggerName);
		setLoggerLevel(logTiming, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The trace logger is affected. 
	 * @param loggerLevel
	 */
	public void setTraceLoggerLevel(LoggerLevel loggerLevel) {
		setLoggerLevel(_logTrace, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The trace logger (track entries) is affected.
	 * @param loggerClass Class used to identify the logger.
	 * @param loggerLevel
	 */
	public void setTraceLoggerLevel(Class loggerClass, LoggerLevel loggerLevel) {
		// Must match the "trace." prefix used in the constructors.
		Logger logTrace = LogManager.getLogger("trace." + loggerClass.getName());
		setLoggerLevel(logTrace, loggerLevel);
	}

	/**
	 * Sets the logger logging level to a given {@link LoggerLevel logging level} value. The trace logger (track entries) is affected.
	 * @param loggerName Logger identifier.
	 * @param loggerLevel
	 */
	public void setTraceLoggerLevel(String loggerName, LoggerLevel loggerLevel) {
		Logger logTrace = LogManager.getLogger("trace." + loggerName);
		setLoggerLevel(logTrace, loggerLevel);
	}

	/**
	 * Sets the logger and its related loggers logging level to a given {@link LoggerLevel logging level} value. 
	 * All different loggers are affected.
	 * @param loggerLevel
	 */
	public void setLoggersLevel(LoggerLevel loggerLevel) {
		setLoggerLevel(_log, loggerLevel);
		setLoggerLevel(_logTime, loggerLevel);
		setLoggerLevel(_logTrace, loggerLevel);
	}

	/**
	 * Sets all the loggers logging level to a given {@link LoggerLevel logging level} value. All different loggers are affected.
	 * @param loggerLevel
	 */
	public static void setAllLoggersLevel(LoggerLevel loggerLevel) {
		// The (String) cast is required: a bare null would match both the Class and String
		// overloads and fail to compile as ambiguous.
		setAllLoggersLevel((String)null, loggerLevel);
	}

	/**
	 * Sets all the loggers (filter by class) logging level to a given {@link LoggerLevel logging level} value. All different loggers are affected.
	 * @param loggerClass
	 * @param loggerLevel
	 */
	public static void setAllLoggersLevel(Class loggerClass, LoggerLevel loggerLevel) {
		setAllLoggersLevel(loggerClass.getName(), loggerLevel);
	}

	/**
	 * Sets all the loggers (filter by name) logging level to a given {@link LoggerLevel logging level} value. All different loggers are affected.
	 * @param loggerName
	 * @param loggerLevel
	 */
	public static void setAllLoggersLevel(String loggerName, LoggerLevel loggerLevel) {
		// Only loggers that already exist are changed, and Log4j's getCurrentLoggers does not
		// include the root logger. Matching is by substring, so "Order" matches "com.x.Order",
		// "time.com.x.Order", "trace.com.x.Order" and also "com.x.OrderItem".
		Enumeration loggers = LogManager.getCurrentLoggers();
		while (loggers.hasMoreElements()) {
		  Logger logger = (Logger) loggers.nextElement(); 
		  if (loggerName != null) {
			  if (logger.getName().contains(loggerName)) {
				  setLoggerLevel(logger, loggerLevel);
			  }
		  } else {
			  setLoggerLevel(logger, loggerLevel);
		  }
		}
	}

	
	/**
	 * Sets the logger log level. Centralized to avoid mistakes
	 * @param logger
	 * @param level
	 */
	private static void setLoggerLevel(Logger logger, LoggerLevel level) {
		//Log4j is the default implementation
		logger.setLevel(convertToLog4JLevel(level));
	}
	
	/**
	 * Common levels conversion method (abstract level to Log4j-based instance).
	 * 
	 * @param level
	 * @return
	 */
	private static Level convertToLog4JLevel(LoggerLevel level) {
		Level returnLevel;
		// Switching on a null level throws NullPointerException. Every value not listed here,
		// including TIME, maps to Level.OFF, so setting a logger to LoggerLevel.TIME silences it.
		switch (level) {
		case ALL:
			returnLevel = Level.ALL;
			break;
		case DEBUG:
			returnLevel = Level.DEBUG;
			break;
		case ERROR:
			returnLevel = Level.ERROR;
			break;
		case FATAL:
			returnLevel = Level.FATAL;
			break;
		case INFO:
			returnLevel = Level.INFO;
			break;
		case TRACE:
			returnLevel = Level.TRACE;
			break;
		case WARN:
			returnLevel = Level.WARN;
			break;
			//Also contemplate OFF and every other allowed level
		default:
			returnLevel = Level.OFF;
		}
		return returnLevel;
	}
	
	/**
	 * Common levels conversion method (abstract level from a Log4j-based instance).
	 * 
	 * @param level
	 * @return
	 */
	private static LoggerLevel convertFromLog4JLevel(Level level) {
		LoggerLevel returnLevel;
		// Matching is by the level's name. A custom Log4j level, or OFF, comes back as
		// LoggerLevel.OFF.
		switch (level.toString()) {
		case "ALL":
			returnLevel = LoggerLevel.ALL;
			break;
		case "DEBUG":
			returnLevel = LoggerLevel.DEBUG;
			break;
		case "ERROR":
			returnLevel = LoggerLevel.ERROR;
			break;
		case "FATAL":
			returnLevel = LoggerLevel.FATAL;
			break;
		case "INFO":
			returnLevel = LoggerLevel.INFO;
			break;
		case "TRACE":
			returnLevel = LoggerLevel.TRACE;
			break;
		case "WARN":
			returnLevel = LoggerLevel.WARN;
			break;
			//Also contemplate OFF and every other allowed level
		default:
			returnLevel = LoggerLevel.OFF;
		}
		return returnLevel;
	}
	
	/**
	 * Sets the log header that must be added to any log file created after this method's invocation.
	 * Important: the text is NOT trimmed (allows for multiple-line headers if such are needed).
	 * 
	 * @param logHeader
	 */
	public static void setLogHeader(String logHeader) {
		//Log4j is the default implementation
		Log4jLoggingFormatter.setLogHeader(logHeader);
	}

	/**
	 * Gets a byte array representation of a compressed .zip file containing the log files produced by the application.
	 * When all log files are requested, only non-zero files that match the LOG_FILE_MASK parameter will be picked up.
	 *  
	 * @param allLogFiles {@code true} to include all log files, {@code false} for the current application log file only.
	 * @return an array of bytes representing a .zip with files contents
	 * @throws IOException
	 */
	public byte[] getApplicationLogsZip(boolean allLogFiles) throws IOException {

		// The file list is built first. A missing logs folder throws IOException before any zip
		// stream is opened.
		List<String> logFilesToProcess = buildLogFilesList(allLogFiles);
		ZipOutputStream zipOutputStream = null;

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

			for (String fileName : logFilesToProcess) {
				FileInputStream fileInputStream = null;
				// A file that fails is logged and skipped, and the archive is still finished with
				// the remaining files.
				try {
					File logFile = new File(fileName);
					LOG.debug("Compressing log file: " + logFile.getName());
					// Entries are named by file name only. All files come from one folder, so the
					// names do not collide.
					ZipEntry zipEntry = new ZipEntry(logFile.getName());
					zipOutputStream.putNextEntry(zipEntry);
					fileInputStream = new FileInputStream(logFile);
					copyToOutputStream(fileInputStream, zipOutputStream);
					zipOutputStream.closeEntry();

				} catch (Throwable th) {
					//Never fail due to this situation, just log the problem and continue
					LOG.error("Could not compress log file: " + fileName + " - Reason: " + StackUtils.getInnermostExceptionMessage(th));
				} finally {
					closeStream(fileInputStream);
				}
			}
			// finish writes the zip's central directory. Reading the bytes before this would give
			// an incomplete archive.
			zipOutputStream.finish();
			return byteArrayOutputStream.toByteArray();

		} finally {
			//Make sure file streams are closed
			closeStream(zipOutputStream);
		}
	}

	/**
	 * Gets a list of file names with the log files currently existing in the logs folder.
	 * Only non-zero files that match the LOG_FILE_MASK parameter will be picked up.
	 * Important: all log files as defined in LOG_FILE_MASK will be searched; i.e. not only the latest one (for the case
	 * purpose of keeping historical information).
	 * 
	 * @return a {@link List<String>}
	 * @throws IOException
	 */
	private List<String> buildLogFilesList(boolean allLogFiles) throws IOException {
		List<String> result = Lists.newArrayList();
		String logsFolderPath = SystemInstanceInfo.getLogsFolderPath();

		if (logsFolderPath == null) {
			throw new IOException("Could not find the application logs folder.");
		}

		if (allLogFiles) {
			File dir = new File(logsFolderPath);
			// "*.log*" also matches rotated files, for example footprints.log.1.
			FileFilter fileFilter = new WildcardFileFilter(LOG_FILE_MASK);
			File[] files = dir.listFiles(fileFilter);

			// listFiles returns null when the path is not a readable directory. Either that or no
			// matches produces a zip with no entries.
			if (files == null || files.length == 0) {
				return result;
			}
			for (File file : files) {
				String fileName = file.getName();
				//Collect all log files except the ones with no data on them (never been written into), the migration's and the email ones
				if (file.length() > 0 && !fileName.contains("migration") && !fileName.contains("email_")) {
					result.add(file.getAbsolutePath());
				}
			}
		} else {
			//Get only the current footprints log file
			result.add(logsFolderPath + File.separator + DEFAULT_APPLICATION_LOG_FILE_NAME);
		}
		return result;
	}
	
	/**
	 * Tries to close a stream, ignoring any failure.
	 * @param outputStream {@link Closeable}
	 */
	private void closeStream(Closeable outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable th) {
				//failure to close is ignored
				th.getClass();
			}
		}
	}

	/**
	 * Copies the contents of the input stream into the output one.
	 *
	 * @param in input stream
	 * @param out output stream
	 * @return the number of bytes copied
	 * @throws IOException in case of I/O errors
	 */
	private static long copyToOutputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[LOG_FILE_READ_BUFFER_SIZE];
		int len;

		long totalBytesCopied = 0;
		// read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the > 0
		// test ends the loop only at the end of the stream.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
			totalBytesCopied = totalBytesCopied + len;
		}
		out.flush();

		return totalBytesCopied;
	}
	

}

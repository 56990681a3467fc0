package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.emailrequest.command.CommandParameters;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.LoggerLevel;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * Helper API to write log messages related to Email request processing
 * 
 *
 */
@Component
public class IncomingEmailLoggingHelper {
	private static final Log LOG = LogFactory.getLog();
	@Autowired
	private IncomingEmailAdministration _incomingEmailAdministration;

	/**
	 * Gets the value of incoming email logging.
	 *
	 * @return <code>true</code> if the debug level for Email request logging is enabled
	 */
	public boolean isExtraDebugLoggingEnabled() {
		EmailIncomingSystemConfigurationInfo emailrequestSystemInfo = _incomingEmailAdministration
		        .getSystemConfigurationInfo();
		// The configuration is read again on every call, so a settings change takes effect without
		// a restart.
		return emailrequestSystemInfo.isDebugEnabled();
	}

	/**
	 * Generates a log entry for incoming email command when debug level is enabled.
	 *
	 * @param commandName
	 * @param isStartAction if it is <code>true</code> then put "STARTED" string to log messages
	 * else put "FINISHED" string
	 * 
	 * @param messageId
	 */
	public void generateLogEntryForCommandStartOrFinish(String commandName, boolean isStartAction,
	        String messageId) {
		EmailIncomingSystemConfigurationInfo emailrequestSystemInfo = _incomingEmailAdministration
		        .getSystemConfigurationInfo();
		// Gated by the email-request debug setting, not only by the logger level.
		if (emailrequestSystemInfo.isDebugEnabled()) {
			StringBuilder message = new StringBuilder();
			// Only the start entry carries the message id. For command X and id 42 it reads "
			// -----  Email message ID=42 -----  Incoming email X command STARTED ", and the finish
			// entry reads " -----  Incoming email X command FINISHED ".
			if (isStartAction) {
				message.append(" ----- ");
				message.append("Email message ID=").append(messageId);
			}

			message.append(" ----- ");
			message.append(" Incoming email ");
			message.append(commandName);
			message.append(" command ");
			if (isStartAction) {
				message.append("STARTED ");
			} else {
				message.append("FINISHED ");
			}

			debug(message.toString());
		}
	}

	/**
	 * Writes the message to the Email logger at DEBUG level when extra debug logging is enabled.
	 * The calling method is obtained via StackUtils.getClassApiCallerMethod and used as marker.
	 *
	 * @param message the message string to be logged
	 * @param messageArguments An array of objects used to replace placeholders ("{0}", "{1}", etc.) in
	 *        the message string before it is logged. This array can be empty if the message does not
	 *        contain any placeholders.
	 */
	public void debug(String message, Object... messageArguments) {
		// Every call checks the configuration first, so nothing is formatted or written when extra
		// debug logging is off.
		if (isExtraDebugLoggingEnabled()) {
			LOG.debugWithMarker(StackUtils.getClassApiCallerMethod(true, null), message,
			        messageArguments);
		}
	}

	/**
	 * Writes the message and the exception to the Email logger at DEBUG level when extra debug
	 * logging is enabled. The calling method is obtained via StackUtils.getClassApiCallerMethod and
	 * used as marker.
	 *
	 * @param th The <code>throwable</code> from which the exception is thrown and whose stack trace
	 *        will be written to the log
	 * @param message The message string to be logged
	 * @param messageArguments An array of objects used to replace placeholders ("{0}", "{1}", etc.) in
	 *        the message string before it is logged. This array can be empty if the message does not
	 *        contain any placeholders.
	 */
	public void debug(Throwable th, String message, Object... messageArguments) {
		// Same gate as debug(String, Object...); the throwable is dropped when extra debug logging
		// is off.
		if (isExtraDebugLoggingEnabled()) {
			LOG.debugWithMarker(th, null, StackUtils.getClassApiCallerMethod(true, null), message,
			        messageArguments);

		}
	}

	/**
	 * Logs the command parameters value if the debug level is enabled.
	 *
	 * @param message message written before the parameters
	 * @param commandParameters used command parameter object
	 */
	public void logCommandParameters(String message, CommandParameters commandParameters) {

		// Checked first so the entry is not built when it would not be logged.
		if (!isExtraDebugLoggingEnabled()) {
			return;
		}

		StringBuilder logEntry = new StringBuilder();

		logEntry.append(message);
		// With null parameters nothing is logged at all, not even the message.
		if (commandParameters == null)
			return;
		logEntry.append(" -- Command parameters:");
		logEntry.append("\n\titemTypeId=").append(commandParameters.getItemTypeId());
		logEntry.append("\n\tworkspaceId=").append(commandParameters.getWorkspaceId());
		logEntry.append("\n\tticketdate=").append(commandParameters.getTicketDate());
		logEntry.append("\n\tmessageId=").append(commandParameters.getMessageId());
		logEntry.append("\n\tlocaleCode=").append(commandParameters.getLocaleCode());

		logEntry.append("\n\nHeader parameters:");
		// Null or empty maps leave only the section heading in the entry.
		if (MapUtils.isNotEmpty(commandParameters.getHeadValues())) {
			for (Map.Entry<String, Object> headerValuesEntry : commandParameters.getHeadValues()
			        .entrySet()) {
				logEntry.append("\n\tKey=").append(headerValuesEntry.getKey())
				        .append(" Value=").append(headerValuesEntry.getValue());
			}
		}

		logEntry.append("\n\nSubject parameters:");
		if (MapUtils.isNotEmpty(commandParameters.getSubjectValues())) {
			for (Map.Entry<String, Object> subjectValuesEntry : commandParameters.getSubjectValues()
			        .entrySet()) {
				logEntry.append("\n\tKey=").append(subjectValuesEntry.getKey())
				        .append(" Value=").append(subjectValuesEntry.getValue());
			}
		}

		logEntry.append("\n\nBody parameters:");
		if (MapUtils.isNotEmpty(commandParameters.getBodyValues())) {
			for (Map.Entry<String, Object> bodyValuesEntry : commandParameters.getBodyValues()
			        .entrySet()) {
				logEntry.append("\n\tKey=").append(bodyValuesEntry.getKey()).append(" Value=")
				        .append(bodyValuesEntry.getValue());
			}
		}
		logEntry.append("\n");
		debug(logEntry.toString());
	}

	/**
	 * Set the LOG Level of the Email Request Usecase
	 *
	 * @param loggerLevel
	 */
	public void setLoggerLevel(LoggerLevel loggerLevel) {
		// Changes the level of the shared static logger, so it affects every user of this class.
		LOG.setLoggerLevel(loggerLevel);
	}
}

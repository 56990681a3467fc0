package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j message formatting.
 */

public class Log4jLoggingFormatter extends PatternLayout {

	private static final int PADDING_VALUE = 5; //max level length for all log levels defined
	private static String _HostName;
	private static List<String> _ClassNamesToFilterOut = new ArrayList<String>();
	private static String _LogHeader;	
	
	//initialize static variables necessary for this implementation
	static {
		// The host name is resolved once, when the class loads, and reused for every entry.
		_HostName = EnvironmentUtils.getHostname();
		
		//Populate collection that defines class names to exclude from logging calls. 
		_ClassNamesToFilterOut.add("log4j");
		_ClassNamesToFilterOut.add(".common.Log");
		_ClassNamesToFilterOut.add("logging");
		_ClassNamesToFilterOut.add("springframework");
		_ClassNamesToFilterOut.add(".proxy.");
		_ClassNamesToFilterOut.add(".reflect");
		_ClassNamesToFilterOut.add("java.");
		_ClassNamesToFilterOut.add("slf4j");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String format(LoggingEvent event) {
		
		String levelName = event.getLevel().toString();
		String separator = LogEntry.getSeparator();
		String message;
		
		
		message = event.getMessage().toString();
		
		//If this entry was generated using the methods exposed by the Log class, then the level name comes before the first separator
		if (message.contains(separator)) {
			// Only the first separator is used. Any later separators stay inside the message as
			// field boundaries.
			int separatorOffset = message.indexOf(separator);
			levelName = message.substring(0, separatorOffset); 
			// Skips the whole separator, whatever its length.
			message = message.substring(separatorOffset + separator.length());
		} else {
			//this entry came from a dev using the direct API from the logger, then the calling information
			//has to be taken from the stack trace, filtering out the logging infrastructure classes
			String externalCaller = StackUtils.getClassApiCallerMethod(false, _ClassNamesToFilterOut);
			
			//Fill up the missing elements the message needs
			StringBuilder messageWithSeparators = new StringBuilder();
			// Entries logged directly through Log4j get a caller, two empty fields, the message
			// and an empty timer field. Their level name then comes from the event.
			messageWithSeparators.append(externalCaller)
				.append(separator)
				.append(separator)
				.append(separator)
				.append(message)
				.append(separator); //where the timer information is expected
			message = messageWithSeparators.toString();
		}		
		
		
		StringBuilder formattedMessage = new StringBuilder();
		// Names shorter than five characters are padded, for example "INFO" becomes "INFO ".
		// Longer names are not cut.
		formattedMessage.append(StringUtils.rightPad(levelName, PADDING_VALUE, ' '))
				.append(separator)
				.append(LogDateTimeFormatUtils.getTimeStampWithTimeZone(event.getTimeStamp(), separator))
				.append(separator)
				.append(_HostName)
				.append(separator)
				.append(event.getThreadName())
				.append(separator)
				.append(message)
				.append(EnvironmentUtils.getNewLineSeparator())
				;
		
		return formattedMessage.toString();
	}
	
	/**
	 * Sets the log header that must be added to any log file created after this method's invocation.
	 * Important: the text is NOT trimmed (allows for multiple-line headers if such are needed).
	 * 
	 * @param logHeader
	 */
	static void setLogHeader(String logHeader) {
		_LogHeader = logHeader;
	}
	

    /**
     * Overrides the default header method to return the configured log header, untrimmed.
     * 
     */
    @Override
    public String getHeader() {
    
    	//Force to return an empty string header if none was provided
    	if (_LogHeader == null) {
    		// The header is static and shared by every layout instance. A null header yields ""
    		// rather than null, and a set header is returned untrimmed.
    		return "";
    	}
    	
    	return _LogHeader;
    } 

	
}

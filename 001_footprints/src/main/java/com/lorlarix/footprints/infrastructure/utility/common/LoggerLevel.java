package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * The <code>LoggerLevel</code> object encapsulates map of Log4J levels and custom TIME level for Logger
 * 
 */
public enum LoggerLevel
{
    /**
     * Log4J levels from least to most verbose, then the custom TIME.
     */
    OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL, TIME
}

/*
 * Checked exception for command line parsing and validation errors, such as unsupported, duplicate
 * or non-lowercase options and missing required values.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

public class CommandLineUtilsException extends Exception {

    private static final long serialVersionUID = 395204994213170774L;

    public CommandLineUtilsException() {
        super();
    }

    public CommandLineUtilsException(String message) {
        super(message);
    }

    public CommandLineUtilsException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandLineUtilsException(Throwable cause) {
        super(cause);
    }

}

package com.lorlarix.footprints.tool.translation;

/**
 * Exception for errors thrown by the properties file messages scanner tool.
 *
 */
public class ScannerToolException extends Exception {

    /**
     * Keeps the serialized form stable across recompiles; change it only when the serialized form
     * must stop matching older copies.
     */
    private static final long serialVersionUID = 1281811272261756997L;

    /**
     * Empty constructor for a new ScannerToolException instance.
     */
    public ScannerToolException() {
        super();
    }

    /**
     * Creates a new ScannerToolException instance with a message.
     *
     * @param message   The exception message
     */
    public ScannerToolException(String message) {
        super(message);
    }

    /**
     * Creates a new ScannerToolException instance with a message and cause.
     *
     * @param message   The exception message
     * @param cause     The exception cause
     */
    public ScannerToolException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new ScannerToolException with a cause.
     *
     * @param cause     The exception cause
     */
    public ScannerToolException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString(), so the cause's class and
        // message still show.
        super(cause);
    }

}

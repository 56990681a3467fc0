/*
 * Carries an XmlUtils failure unchecked, with a message and the underlying cause.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * Unchecked failure of an XmlUtils operation.
 */
public class XmlUtilsException extends RuntimeException {

    private static final long serialVersionUID = 6502337151894211820L;

    public XmlUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}

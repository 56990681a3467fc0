/*
 * Checked exception for failures in the CRC32 checksum helpers, such as a file that cannot be
 * opened or an I/O error while reading or closing a stream.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

public class ChecksumUtilsException extends Exception {

    private static final long serialVersionUID = 32704807535017085L;

    public ChecksumUtilsException() {
        super();
    }

    public ChecksumUtilsException(String message) {
        super(message);
    }

    public ChecksumUtilsException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChecksumUtilsException(Throwable cause) {
        super(cause);
    }

}

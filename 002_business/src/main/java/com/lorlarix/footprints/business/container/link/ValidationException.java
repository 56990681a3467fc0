package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Validation Exception to be thrown when validation error occurs.
 *
 */
public class ValidationException extends ApplicationException {

	/**
	 * Changing this value breaks deserialization of exceptions serialized earlier.
	 */
	private static final long serialVersionUID = 7125385759833496244L;

	/**
     * Constructs a new {@code ValidationException} without detail errorCode.
     * Use with caution. Always provide an errorCode whenever it is possible.
     */
    protected ValidationException() {
        // This leaves the exception with no error code. Because it is protected, only subclasses
        // and this package can call it.
        super();
    }

    /**
     * Constructs a new {@code ValidationException} with specified detail {@code applicationException}.
     *
     * @param applicationException detail errorCode
     */
    public ValidationException(ApplicationException applicationException) {
        // This wraps an existing ApplicationException, carrying over its details.
        super(applicationException);
    }

    /**
     * Constructs a new {@code ValidationException} with specified detail {@code errorCode}.
     *
     * @param errorCode detail errorCode
     */
	public ValidationException(ErrorCode errorCode) {
		// BasicLinkValidator.isTrue throws through this constructor.
		super(errorCode);
	}

    /**
     * Constructs a new {@code ValidationException} with specified detail {@code errorCode} and {@code parameters}.
     *
     * @param errorCode detail errorCode
     * @param parameters error parameters
     */
    public ValidationException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    /**
     * Constructs a new {@code ValidationException} with specified detail {@code errorCode} and {@code cause}.
     *
     * @param errorCode detail errorCode
     * @param cause The cause
     */
    public ValidationException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * Constructs a new {@code ValidationException} with specified detail {@code errorCode},{@code parameters} and {@code cause}.
     *
     * @param errorCode detail errorCode
     * @param parameters errorCode parameters
     * @param cause The cause
     */
    public ValidationException(ErrorCode errorCode, Object[] parameters, Throwable cause) {
        super(errorCode, parameters, cause);
    }
}

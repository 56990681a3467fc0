package com.lorlarix.footprints.core.usermanagement.team;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.Arrays;

/**
 * An exception for the Team Management Service errors.
 */
public class TeamManagementServiceException extends ApplicationException {

	private static final long serialVersionUID = -800704441056179034L;

	/**
	 * Being protected, this constructor can only be used by subclasses and this package to build
	 * an exception with no error code.
	 */
	protected TeamManagementServiceException() {
		super();
	}

	/**
	 * @param applicationException
	 *            The ApplicationException to wrap
	 */
	public TeamManagementServiceException(ApplicationException applicationException) {
		// The error code and parameters of the given exception are handed to the superclass
		// unchanged.
		super(applicationException);
	}

	/**
	 * Creates a new exception using the specified {@link ErrorCode}.
	 * 
	 * @param errorCode
	 *            the error code.
	 */
	public TeamManagementServiceException(final ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * Creates a new exception using the specified {@link ErrorCode}.
	 * 
	 * @param errorCode
	 *            the error code.
	 * @param parameters
	 *            the parameters used to allow for a customizable error message.
	 */
	public TeamManagementServiceException(final ErrorCode errorCode, final Object[] parameters) {
		super(errorCode, parameters);
	}

	/**
	 * Creates a new exception using the specified {@link ErrorCode} and
	 * {@link Throwable}.
	 * 
	 * @param errorCode
	 *            the error code.
	 * @param cause
	 *            the {@link Throwable} that caused this exception.
	 */
	public TeamManagementServiceException(final ErrorCode errorCode, final Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Creates a new exception using the specified {@link ErrorCode} and
	 * {@link Throwable}.
	 * 
	 * @param errorCode
	 *            the error code.
	 * @param parameters
	 *            the parameters used to allow for a customizable error message.
	 * @param cause
	 *            the {@link Throwable} that caused this exception.
	 */
	public TeamManagementServiceException(final ErrorCode errorCode, final Object[] parameters, final Throwable cause) {
		super(errorCode, parameters, cause);
	}

	/**
	 * @see TeamManagementServiceException#TeamManagementServiceException(ErrorCode, Object[])
	 */
	public TeamManagementServiceException(final ErrorCode errorCode, String... parameters) {
		// The copy is needed here. It turns String[] into Object[] so this call resolves to the
		// Object[] constructor. A String[] passed as it is would match this constructor again, and
		// the recursive constructor call would not compile. A null array throws
		// NullPointerException at parameters.length. Passing no strings gives an empty array.
		this(errorCode, Arrays.copyOf(parameters, parameters.length, Object[].class));
	}

}

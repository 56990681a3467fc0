package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception thrown by system configuration service.
 * 
 */
public class SystemConfigurationServiceException extends ApplicationException {

	/** This class serial version UID. */
	private static final long serialVersionUID = 212694583312387053L;

	/**
	 * Protected constructor.
	 */
	protected SystemConfigurationServiceException() {
	}

	/**
	 * Creates a new instance of class SystemConfigurationServiceException::SystemConfigurationServiceException.
	 * 
	 * @param applicationException
	 *            The application exception.
	 */
	public SystemConfigurationServiceException(final ApplicationException applicationException) {
		// Wraps an existing ApplicationException instead of building a new error code.
		super(applicationException);
	}

	/**
	 * Creates a new instance of class SystemConfigurationServiceException::SystemConfigurationServiceException.
	 * 
	 * @param errorCode
	 *            The error code.
	 */
	public SystemConfigurationServiceException(final ErrorCode errorCode) {
		// Use this for a bare failure; SAVE_ERROR, RETRIEVE_ERROR and DELETE_ERROR are the codes
		// defined for this service.
		super(errorCode);
	}

	/**
	 * Creates a new instance of class SystemConfigurationServiceException::SystemConfigurationServiceException.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @param parameters
	 *            The messages parameters.
	 */
	public SystemConfigurationServiceException(final ErrorCode errorCode, final Object[] parameters) {
		// The parameters array is passed to ApplicationException unchanged.
		super(errorCode, parameters);
	}

	/**
	 * Creates a new instance of class SystemConfigurationServiceException::SystemConfigurationServiceException.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @param throwable
	 *            The throwable cause (which is saved for later retrieval by the getCause() method).
	 */
	public SystemConfigurationServiceException(final ErrorCode errorCode, final Throwable throwable) {
		// Keeps the cause so the original failure stays reachable through getCause().
		super(errorCode, throwable);
	}

	/**
	 * Creates a new instance of class SystemConfigurationServiceException::SystemConfigurationServiceException.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @param parameters
	 *            The messages parameters.
	 * @param throwable
	 *            The throwable cause (which is saved for later retrieval by the getCause() method).
	 */
	public SystemConfigurationServiceException(final ErrorCode errorCode, final Object[] parameters,
			final Throwable throwable) {
		// Combines message parameters and cause; all three go to the superclass unchanged.
		super(errorCode, parameters, throwable);
	}

}

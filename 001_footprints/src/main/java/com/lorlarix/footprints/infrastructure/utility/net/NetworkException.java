package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * General network exception.
 */
public class NetworkException extends ApplicationException {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = -5860397866134920436L;

	/**
	 * Protected constructor.
	 */
	protected NetworkException() {
		super();
	}

	/**
	 * Constructor with its parts.
	 * 
	 * @param applicationException
	 *            application expcetion.
	 */
	public NetworkException(final ApplicationException applicationException) {
		super(applicationException);
	}

	/**
	 * Constructor with its parts.
	 * 
	 * @param errorCode
	 *            error code.
	 */
	public NetworkException(final ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * Constructor with its parts.
	 * 
	 * @param errorCode
	 *            error code.
	 * @param params
	 *            error params.
	 */
	public NetworkException(final ErrorCode errorCode, final Object[] params) {
		super(errorCode, params);
	}

	/**
	 * Constructor with its parts.
	 * 
	 * @param errorCode
	 *            error code.
	 * @param cause
	 *            error cause exception.
	 */
	public NetworkException(final ErrorCode errorCode, final Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Constructor with its parts.
	 * 
	 * @param errorCode
	 *            error code.
	 * @param params
	 *            error params.
	 * @param cause
	 *            error cause exception.
	 */
	public NetworkException(final ErrorCode errorCode, final Object[] params, final Throwable cause) {
		super(errorCode, params, cause);
	}

	

}

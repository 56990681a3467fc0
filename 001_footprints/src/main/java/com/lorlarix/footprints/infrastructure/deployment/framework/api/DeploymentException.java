package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The <code>DeploymentException</code> is thrown to indicate that an error occurred during the deployment and application of the application flows setup.
 */
public class DeploymentException extends Exception {

	private static final long serialVersionUID = -3614786291174337938L;

	private static final Log LOG = LogFactory.getLog();

	private String _errorCode;
	private Object[] _args;

	public String getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(String errorCode) {
		this._errorCode = errorCode;
	}

	public Object[] getArgs() {
		return _args;
	}

	public void setArgs(Object[] args) {
		this._args = args;
	}

	/**
	 * Constructs a new <code>DeploymentException</code> with the specified detail message.
	 * 
	 * @param msg - The detail message.
	 */
	public DeploymentException(String msg) {
		// Without an explicit code, the code is UNKNOWN.
		this(msg, DeploymentErrorCodes.UNKNOWN);
	}

	/**
	 * Constructs a new <code>DeploymentException</code> with the specified detail message and cause.
	 * 
	 * @param msg - The detail message.
	 * @param cause - The exception cause.
	 */
	public DeploymentException(String msg, Throwable cause) {
		this(msg, DeploymentErrorCodes.UNKNOWN, cause);
	}

	/**
	 * Constructs a new <code>DeploymentException</code> with the specified detail message and specified error code.
	 * 
	 * @param msg - The detail message.
	 * @param errorCode - The error code.
	 */
	public DeploymentException(String msg, String errorCode) {
		this(msg, errorCode, null);
	}

	/**
	 * Constructs a new <code>DeploymentException</code> with the specified detail message, cause, and a error code.
	 * 
	 * @param msg - The detail message.
	 * @param errorCode - The error code.
	 * @param cause -The exception cause.
	 */
	public DeploymentException(String msg, String errorCode, Throwable cause) {
		// Empty arguments make getMessage return the raw message unformatted.
		this(msg, errorCode, cause, new Object[0]);
	}

	/**
	 * Constructs a new <code>DeploymentException</code> with the specified detail message, cause, a error code, and arguments.
	 * 
	 * @param msg - The detail message.
	 * @param errorCode - The error code.
	 * @param cause -The exception cause.
	 * @param args - The message arguments.
	 */
	public DeploymentException(String msg, String errorCode, Throwable cause, Object... args) {
		super(msg, cause);
		_errorCode = errorCode;
		_args = args;
	}

	/**
	 * The message is a pattern filled with the arguments. If formatting fails, the error is logged
	 * and the unformatted message is returned, not thrown.
	 */
	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (message != null && ArrayUtils.isNotEmpty(_args)) {
			try {
				message = MessageFormatUtils.format(message, _args);
			} catch (Throwable e) {
				LOG.error("Could not format error message '%s' with arguments %s", message, _args);
			}
		}
		return message;
	}

	/**
	 * Falls back to the formatted detail message when there is no code, the bundle or key is
	 * missing, or the pattern is blank. Lookup failures are logged, never thrown.
	 */
	public String getLocalizedMessage(String errorBundleName, Locale locale) {
		String result = super.getLocalizedMessage();
		if (_errorCode != null) {
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(errorBundleName, locale);
				String pattern = bundle.getString(_errorCode);
				if (StringUtils.isNotBlank(pattern)) {
					result = MessageFormatUtils.format(pattern, _args);
				}
			} catch (Throwable ex) {
				LOG.error("Could not localize error code '%s'[bundle = %s, locale = %s]", _errorCode, errorBundleName, locale);
			}
		}
		return result;
	}
}

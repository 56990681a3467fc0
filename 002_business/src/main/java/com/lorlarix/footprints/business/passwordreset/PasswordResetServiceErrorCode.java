/*
 * Lists the password reset error codes Business.PasswordReset.001 to 009, each with a default
 * message from @ErrorCodeValue. The private constructor makes these nine constants the only
 * instances. They cover loading and saving the certificate, checks on the chosen questions and
 * answers, credentials, the enabled flag, registration, and failure of the reset itself.
 */
package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of password reset.
 */
public final class PasswordResetServiceErrorCode extends ErrorCode {
	private static final long serialVersionUID = 2009601860726244454L;

	@ErrorCodeValue(code = "Business.PasswordReset.001", defaultMessage = "Cannot load the security certificate.")
	public static final PasswordResetServiceErrorCode CERTIFICATE_LOAD_FAILED = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.002", defaultMessage = "Cannot save the security certificate.")
	public static final PasswordResetServiceErrorCode CERTIFICATE_SAVE_FAILED = new PasswordResetServiceErrorCode();

	/**
	 * INVALID_ANSWERS is about answers that are wrong, while REPEATED_ANSWERS and
	 * REPEATED_QUESTIONS below are about duplicates among the ones given.
	 */
	@ErrorCodeValue(code = "Business.PasswordReset.003", defaultMessage = "The answers are not correct.")
	public static final PasswordResetServiceErrorCode INVALID_ANSWERS = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.004", defaultMessage = "The user name or password is not correct.")
	public static final PasswordResetServiceErrorCode INVALID_USER_CREDENTIALS = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.005", defaultMessage = "Password reset is disabled.")
	public static final PasswordResetServiceErrorCode PASSWORD_RESET_DISABLED = new PasswordResetServiceErrorCode();

	/**
	 * This is the only code here with a {0} placeholder, which carries detail about the failed
	 * reset.
	 */
	@ErrorCodeValue(code = "Business.PasswordReset.006", defaultMessage = "The password could not be reset. {0}")
	public static final PasswordResetServiceErrorCode PASSWORD_RESET_ERROR = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.007", defaultMessage = "The same answer is given more than once.")
	public static final PasswordResetServiceErrorCode REPEATED_ANSWERS = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.008", defaultMessage = "The same question is chosen more than once.")
	public static final PasswordResetServiceErrorCode REPEATED_QUESTIONS = new PasswordResetServiceErrorCode();

	@ErrorCodeValue(code = "Business.PasswordReset.009", defaultMessage = "The user is not registered for password reset.")
	public static final PasswordResetServiceErrorCode USER_NOT_REGISTERED = new PasswordResetServiceErrorCode();

	private PasswordResetServiceErrorCode() {
	}
}

package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/** Utilities for password complexity verification. */
public final class PasswordComplexity {

	/**
	 * The password validator use only static methods.
	 * Therefore the constructor is declared protected.
	 */
	protected PasswordComplexity() { }

	/**
	 * Tells whether the password meets the complexity rules; currently every password is accepted.
	 *
	 * @param clearPassword
	 *            	Password in plain text
	 *
	 * @return
	 * 		{@code true} if password is valid, {@code false} otherwise
	 */
	public static boolean isValid(String clearPassword) {
		// No rule is applied: every input, including null or empty, is accepted.
		NopUtils.unused( clearPassword);
		return true;
	}

	/**
	 * Checks if a given password is valid and throws otherwise.
	 *
	 * @param clearPassword
	 *            Password in plain text
	 */
	public static void validate(String clearPassword) {
		if (!isValid( clearPassword)) {
			// Callers get PASSWORD_COMPLEXITY only when isValid returns false, which the code
			// above never does.
			throw new SecurityServiceException( SecurityServiceErrorCode.PASSWORD_COMPLEXITY);
		}
	}
}

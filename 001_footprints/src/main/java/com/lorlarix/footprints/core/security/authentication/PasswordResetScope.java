package com.lorlarix.footprints.core.security.authentication;

/**
 * The system provides different mechanisms to apply the password reset for external and internal users.
 *
 */
public enum PasswordResetScope {

	/**
	 * Defines a password reset scope for internal users.
	 */
	INTERNAL,

	/**
	 * Defines a password reset scope for external users.
	 */
	EXTERNAL;

}

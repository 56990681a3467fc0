package com.lorlarix.footprints.core.security.authentication;

/** Commonly used constants for the authentication module. */
public final class AuthenticationConstants {

	/** Constants class must not be instantiated. */
	private AuthenticationConstants() {
		// Private so the class only holds static keys and no instance is ever created.
		super();
	}

	/** Spring Security key used to store the current user's login. */
	public static final String SPRING_SECURITY_LAST_USERNAME_KEY = "SPRING_SECURITY_LAST_USERNAME";

	/** The name for the attribute which tells whether the license has been checked. */
	public static final String LICENSE_CHECKED_ATTRIBUTE_NAME = "___LicenseChecked___";
}

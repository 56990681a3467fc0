package com.lorlarix.footprints.core.security.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * Construct a user details object based on an incoming request.
 * 
 */
public class LoginFormUserDetailsSource extends GenericUserDetailsSource {

	/** {@inheritDoc} */
	@Override
	public String resolveUsername(final HttpServletRequest request) {
		final String usernameParameter = "username";
		// Reads the "username" form parameter; when it is absent the result is null and
		// buildDetails returns no details.
		return request.getParameter(usernameParameter);
	}

}

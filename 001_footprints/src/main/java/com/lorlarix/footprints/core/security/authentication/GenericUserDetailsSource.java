package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Builds user authentication details from the login resolved out of an incoming request.
 */
public abstract class GenericUserDetailsSource implements AuthenticationDetailsSource<HttpServletRequest, UserDetails> {

	/** Used to get the User Object */
	private UserDataSource	_userDataSource;

	/**
	 * @param userDataSource
	 *            The userDataSource to set
	 */
	public void setUserDataSource(final UserDataSource userDataSource) {
		_userDataSource = userDataSource;
	}

	/** {@inheritDoc} */
	@Override
	public UserDetails buildDetails(final HttpServletRequest request) {
		// The subclass decides where the login comes from; a null or empty login yields null
		// details rather than an error.
		final String username = resolveUsername(request);
		UserDetails userDetails = null;

		if (StringUtils.isNotEmpty(username)) {
			// setUserDataSource must have been called before a non-empty login arrives.
			final ApplicationUser applicationUser = _userDataSource.getUserByLogin( username);
			if (applicationUser != null) {
				// An unknown login also yields null details.
				userDetails = new UserAuthenticationDetails( applicationUser);
			}
		}
		return userDetails;
	}

	/**
	 * Resolve the login.
	 *
	 * @param request
	 *            the incoming Http request
	 *
	 * @return The Login
	 */
	public abstract String resolveUsername(final HttpServletRequest request);

}

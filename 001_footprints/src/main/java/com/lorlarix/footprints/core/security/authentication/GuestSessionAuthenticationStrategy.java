package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.systemsession.SystemComponent;

import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;

/**
 * Session authentication strategy for guest user sessions.
 */
public interface GuestSessionAuthenticationStrategy extends SessionAuthenticationStrategy {

	/**
	 * Modifies the system component to be used.
	 *
	 * @param systemComponent
	 *            New component to be set
	 */
	void setSystemComponent(final SystemComponent systemComponent);

	/**
	 * Completes all the actions pertaining to a detection of an invalid authentication.
	 */
	void onInvalidAuthentication();

}

/*
 * Makes sure a valid system session exists after authentication, creating a guest session of the
 * configured component only when none exists, so an existing session is kept. The component
 * defaults to the portal guest and can be replaced through the setter. On invalid authentication
 * the current session in SystemSessionContext is invalidated.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request without a valid session gets a guest session of the strategy's guest component (the
 * portal guest unless set); an invalid authentication drops the current session.
 */
@Component
public class DefaultGuestSessionAuthenticationStrategy implements GuestSessionAuthenticationStrategy {

	/**
	 * Lazy, so the session service is resolved on first use.
	 */
	@Autowired
	@Lazy
	private SystemSessionService _systemSessionService;

	private SystemComponent _systemComponent = SystemComponent.PORTAL_GUEST;

	@Override
	public void setSystemComponent(final SystemComponent systemComponent) {
		_systemComponent = systemComponent;
	}

	@Override
	public void onAuthentication(final Authentication authentication, final HttpServletRequest request,
			final HttpServletResponse response) {
		// The authentication, request and response are not consulted; only the session context
		// decides.
		if (!SystemSessionContext.hasValidSession()) {
			_systemSessionService.createGuestSession(_systemComponent);
		}
	}

	@Override
	public void onInvalidAuthentication() {
		SystemSessionContext.invalidateSession();
	}
}

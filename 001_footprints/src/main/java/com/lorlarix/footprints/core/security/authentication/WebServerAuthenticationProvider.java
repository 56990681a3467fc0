/*
 * Builds the authenticated result directly from the looked-up user, checking no credential at all.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

/**
 * The web server method: the web server has authenticated the login already, so a known user
 * passes.
 */
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class WebServerAuthenticationProvider extends AbstractEnabledBasedAuthenticationProvider {

	@Override
	public Authentication authenticate(final Authentication authentication) {
		final ApplicationUser user = getApplicationUser(authentication);
		final UserAuthenticationDetails details = new UserAuthenticationDetails(user);
		// The three-argument PreAuthenticatedAuthenticationToken constructor marks the token
		// authenticated. The principal is the user's details object, the incoming credentials are
		// carried over and the authorities come from those details.
		final PreAuthenticatedAuthenticationToken result =
				new PreAuthenticatedAuthenticationToken(details, authentication.getCredentials(), details.getAuthorities());
		// Request details are copied so they survive on the result.
		result.setDetails(authentication.getDetails());
		return result;
	}

	@Override
	public boolean supports(final Class<?> authentication) {
		// Only pre-authenticated tokens are accepted, so a username-password request is never
		// routed here.
		return PreAuthenticatedAuthenticationToken.class.isAssignableFrom(authentication);
	}

	@Override
	public AuthenticationMethodType getAuthenticationType() {
		return AuthenticationMethodType.WEBSERVER;
	}
}

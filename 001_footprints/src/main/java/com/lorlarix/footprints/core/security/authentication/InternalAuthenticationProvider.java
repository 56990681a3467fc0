/*
 * Authenticates a login by comparing the supplied password with the stored password of the
 * looked-up user. The prototype scope creates a new provider instance for each bean lookup.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.usermanagement.DefaultUserManagementService;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * The internal method: the password must match the user's stored hash.
 */
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class InternalAuthenticationProvider extends AbstractEnabledBasedAuthenticationProvider {

	@Override
	public Authentication authenticate(final Authentication authentication) {
		final ApplicationUser user = getApplicationUser(authentication);
		// Any mismatch fails with the same generic BadCredentialsException message used throughout
		// these providers.
		if (!DefaultUserManagementService.matchesPassword(getPassword(authentication), user.getPassword())) {
			throw new BadCredentialsException("Bad credentials");
		}
		// Only a matching password reaches the success token, built by the shared base-class
		// helper.
		return createSuccessAuthentication(user, authentication);
	}

	@Override
	public AuthenticationMethodType getAuthenticationType() {
		return AuthenticationMethodType.INTERNAL;
	}
}

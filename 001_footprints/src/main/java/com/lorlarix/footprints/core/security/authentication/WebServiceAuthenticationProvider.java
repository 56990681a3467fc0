/*
 * Delegates the credential check to the provider registered for the user's own method. The user's
 * system profile gives a method id, the provider manager's map gives the provider, and the request
 * is rewrapped as a username-password token for it. The success token is built from the original
 * request, not from the delegate's result.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * The web-service login (the provider the manager keeps under -1): the login and password are
 * checked by the provider of the user's own authentication method.
 */
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class WebServiceAuthenticationProvider extends AbstractEnabledBasedAuthenticationProvider {

	@Autowired
	@Lazy
	private AuthenticationProviderManager _authenticationProviderManager;

	@Autowired
	@Lazy
	private UserManagementService _userManagementService;

	@Override
	public Authentication authenticate(final Authentication authentication) {
		final ApplicationUser user = getApplicationUser(authentication);
		final SystemProfile systemProfile = _userManagementService.getSystemProfileByUserId(user.getId());
		// A missing profile, or a profile without a method, leaves no provider, which is refused
		// like bad credentials.
		final Long methodId = systemProfile == null ? null : systemProfile.getAuthenticationMethod();
		final EnabledBasedAuthenticationProvider provider =
				methodId == null ? null : _authenticationProviderManager.getProviders().get(methodId);
		// Refusing this provider itself stops a profile that points at the web-service method from
		// calling back into this method; a disabled delegate is refused too.
		if (provider == null || provider == this || !provider.isEnabled()) {
			throw new BadCredentialsException("Bad credentials");
		}
		// The delegate receives a plain username-password token with the same name, credentials
		// and details, and must declare support for that class.
		final UsernamePasswordAuthenticationToken request =
				new UsernamePasswordAuthenticationToken(authentication.getName(), authentication.getCredentials());
		request.setDetails(authentication.getDetails());
		if (!provider.supports(request.getClass())) {
			throw new BadCredentialsException("Bad credentials");
		}
		final Authentication result = provider.authenticate(request);
		// A null or unauthenticated result counts as failure; exceptions thrown by the delegate
		// propagate unchanged.
		if (result == null || !result.isAuthenticated()) {
			throw new BadCredentialsException("Bad credentials");
		}
		return createSuccessAuthentication(user, authentication);
	}

	/** Enabled unless a web service method is configured and disabled. */
	@Override
	public boolean isEnabled() {
		final AuthenticationMethod method =
				getSecurityAuthenticationAdministrationService().retrieveFirstAuthenticationMethod(AuthenticationMethodType.WEBSERVICE);
		// A configured method with a null enabled flag counts as disabled.
		return method == null || Boolean.TRUE.equals(method.isEnabled());
	}

	@Override
	public boolean supports(final Class<?> authentication) {
		// Only WebServiceAuthenticationToken requests reach this provider.
		return WebServiceAuthenticationToken.class.isAssignableFrom(authentication);
	}

	@Override
	public AuthenticationMethodType getAuthenticationType() {
		return AuthenticationMethodType.WEBSERVICE;
	}
}

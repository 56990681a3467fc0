package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * The part the providers share: the method they stand for, its enabled flag and the application
 * user behind a login. A provider is a prototype bean, one per authentication method.
 */
public abstract class AbstractEnabledBasedAuthenticationProvider implements EnabledBasedAuthenticationProvider {

	private Long _authenticationMethodId;

	@Autowired
	@Lazy
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private UserDataSource _userDataSource;

	@Override
	public Long getAuthenticationMethodId() {
		return _authenticationMethodId;
	}

	@Override
	public void setAuthenticationMethodId(final Long authenticationMethodId) {
		_authenticationMethodId = authenticationMethodId;
	}

	@Override
	public boolean isEnabled() {
		return getSecurityAuthenticationAdministrationService().isAuthenticationMethodEnabled(getAuthenticationMethodId());
	}

	@Override
	public boolean supports(final Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}

	protected SecurityAuthenticationAdministrationService getSecurityAuthenticationAdministrationService() {
		return _securityAuthenticationAdministrationService;
	}

	protected AuthenticationMethod getAuthenticationMethod() {
		return getSecurityAuthenticationAdministrationService().getAuthenticationMethodById(getAuthenticationMethodId());
	}

	/**
	 * @return the application user of the request's login
	 * @throws BadCredentialsException if there is none
	 */
	protected ApplicationUser getApplicationUser(final Authentication authentication) {
		final ApplicationUser user = _userDataSource.getUserByLogin(authentication.getName());
		if (user == null) {
			throw new BadCredentialsException("Bad credentials");
		}
		return user;
	}

	/**
	 * @return an authenticated token for the user
	 */
	protected Authentication createSuccessAuthentication(final ApplicationUser user, final Authentication authentication) {
		final UserAuthenticationDetails details = new UserAuthenticationDetails(user);
		final UsernamePasswordAuthenticationToken result =
				new UsernamePasswordAuthenticationToken(details, authentication.getCredentials(), details.getAuthorities());
		result.setDetails(authentication.getDetails());
		return result;
	}

	/**
	 * @return the credentials of the request as text, never null
	 */
	protected static String getPassword(final Authentication authentication) {
		return authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
	}
}

/*
 * Adds an enabled flag and an authentication method id to a Spring authentication provider; the
 * manager delegates to it only when it is enabled and supports the token.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;

import org.springframework.security.authentication.AuthenticationProvider;

public interface EnabledBasedAuthenticationProvider extends AuthenticationProvider {

	boolean isEnabled();

	Long getAuthenticationMethodId();

	void setAuthenticationMethodId(Long authenticationMethodId);

	AuthenticationMethodType getAuthenticationType();
}

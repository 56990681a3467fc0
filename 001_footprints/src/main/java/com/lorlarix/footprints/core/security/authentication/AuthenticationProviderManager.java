package com.lorlarix.footprints.core.security.authentication;

import java.util.Map;

/** Manager for the usage of Spring AuthenticationProviders . */
public interface AuthenticationProviderManager {

	/**
	 * Sets the providers known by this manager.
	 * 
	 * @param providers
	 *            The list of available providers
	 */
	void setProviders(Map<Long, EnabledBasedAuthenticationProvider> providers);

	/**
	 * Obtains the providers known by this manager.
	 * 
	 * @return The list of available providers
	 */
	Map<Long, EnabledBasedAuthenticationProvider> getProviders();

	/**
	 * Registers a provider for the given authentication method.
	 * 
	 * @param authenticationMethodId
	 *            The authentication method id the provider is tied to
	 * @param provider
	 *            The provider to register
	 */
	void addProvider(Long authenticationMethodId, EnabledBasedAuthenticationProvider provider);
}

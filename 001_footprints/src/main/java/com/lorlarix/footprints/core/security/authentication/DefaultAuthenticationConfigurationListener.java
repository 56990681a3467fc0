/*
 * Builds and maintains the providers held by the enabledBasedProviderManager bean. After its own
 * context is refreshed it registers itself with the administration service and fills the manager:
 * first the web-service provider, then one provider per stored method whose type maps to a
 * provider class. Each later configuration event either removes the provider under the method's id
 * or builds a new one under that id. Providers are fetched from the context by type and then given
 * their method id, so each fetch must yield a new instance for the ids to stay apart.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Keeps the providers of the authentication manager in step with the authentication methods:
 * one provider per stored method (by its type), the web-service provider under -1, and a provider
 * added, replaced or dropped with each created, changed or removed method.
 */
@Component
public class DefaultAuthenticationConfigurationListener implements AuthenticationConfigurationListener,
		ApplicationListener<ContextRefreshedEvent> {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * Serves both as the manager key and as the method id the web-service provider is given.
	 */
	static final Long WEBSERVICE_PROVIDER_ID = -1L;

	@Autowired
	private ApplicationContext _applicationContext;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	/**
	 * Looked up by bean name on each use.
	 */
	private AuthenticationProviderManager getProviderManager() {
		return _applicationContext.getBean("enabledBasedProviderManager", AuthenticationProviderManager.class);
	}

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		// A refresh of any other context is ignored, so providers load once per refresh of this
		// context.
		if (event.getApplicationContext() != _applicationContext) {
			return;
		}
		// Removing first keeps a repeated refresh from registering this listener twice.
		_securityAuthenticationAdministrationService.removeAuthenticationConfigurationListener(this);
		_securityAuthenticationAdministrationService.addAuthenticationConfigurationListener(this);
		loadProviders();
	}

	/** Registers a provider for each stored authentication method. */
	public void loadProviders() {
		final AuthenticationProviderManager manager = getProviderManager();
		// Added before the stored methods, and kept even if loading them fails.
		manager.addProvider(WEBSERVICE_PROVIDER_ID, createProvider(WebServiceAuthenticationProvider.class, WEBSERVICE_PROVIDER_ID));
		try {
			for (AuthenticationMethod method : _securityAuthenticationAdministrationService.getAuthenticationMethods()) {
				addProvider(manager, method);
			}
		} catch (RuntimeException ex) {
			LOG.error(ex, "Authentication methods could not be loaded");
		}
	}

	@Override
	public void configurationUpdated(final AuthenticationConfigurationEvent updateEvent) {
		final AuthenticationMethod method = (AuthenticationMethod) updateEvent.getSource();
		final AuthenticationProviderManager manager = getProviderManager();
		switch (updateEvent.getType()) {
			case DELETION:
				// Removes by method id from the collection the manager returns; an id with no
				// provider changes nothing.
				manager.getProviders().remove(method.getId());
				break;
			default:
				// Creation and change alike build a fresh provider and add it under the method id.
				addProvider(manager, method);
				break;
		}
	}

	private void addProvider(final AuthenticationProviderManager manager, final AuthenticationMethod method) {
		final Class<? extends EnabledBasedAuthenticationProvider> type = getProviderType(method);
		// Methods whose type maps to no provider class get no provider.
		if (type != null) {
			manager.addProvider(method.getId(), createProvider(type, method.getId()));
		}
	}

	private static Class<? extends EnabledBasedAuthenticationProvider> getProviderType(final AuthenticationMethod method) {
		// A method without a type is skipped; switching on a null enum would throw a
		// NullPointerException.
		if (method.getMethodTypeEnum() == null) {
			return null;
		}
		switch (method.getMethodTypeEnum()) {
			case INTERNAL:
				return InternalAuthenticationProvider.class;
			case LDAP:
				return LdapAuthenticationProvider.class;
			case WEBSERVER:
				return WebServerAuthenticationProvider.class;
			default:
				// the web service method is served by the provider under -1
				return null;
		}
	}

	private EnabledBasedAuthenticationProvider createProvider(final Class<? extends EnabledBasedAuthenticationProvider> type,
			final Long methodId) {
		final EnabledBasedAuthenticationProvider provider = _applicationContext.getBean(type);
		provider.setAuthenticationMethodId(methodId);
		return provider;
	}
}

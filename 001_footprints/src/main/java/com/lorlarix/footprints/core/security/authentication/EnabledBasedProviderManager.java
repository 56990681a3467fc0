package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/** Authentication manager that delegates to the enabled provider tied to the user's authentication method. */
@Component
public class EnabledBasedProviderManager implements AuthenticationManager, AuthenticationProviderManager, Translatable {

	/** Constant identifier for webservice provider */
	private static final Long WEBSERVICE_AUTHENTICATION_PROVIDER_INDEX = -1L;

	/** Manager for messages internationalization. */
	private MessageSourceAccessor _messages	= SpringSecurityMessageSource.getAccessor();

	/**
	 * Sets the message source used for internationalized messages.
	 *
	 * @param messageSource
	 * 			the message source to use
	 */
	public void setMessageSource(final MessageSource messageSource) {
		// Replaces the default Spring Security accessor; it is only used for the
		// provider-not-found message.
		_messages = new MessageSourceAccessor(messageSource);
	}

	/** Keeps a set of providers available for the current execution. */
	private Map<Long, EnabledBasedAuthenticationProvider>	_providers						=
			Collections.emptyMap();

	/** Publisher for authentication events like success and failure. */
	private AuthenticationEventPublisher				_eventPublisher;

	/**
	 * Decides whether to erase the credentials used during authentication after a successful
	 * authentication.
	 */
	private boolean										_eraseCredentialsAfterAuthentication;

	/** {@inheritDoc} */
	@Override
	public Map<Long, EnabledBasedAuthenticationProvider> getProviders() {
		// Returns the live map: addProvider and removeProvider write through it, so the default
		// empty map throws UnsupportedOperationException until setProviders supplies a mutable
		// one.
		return _providers;
	}

	/** {@inheritDoc} */
	@Override
	public void setProviders(final Map<Long, EnabledBasedAuthenticationProvider> providers) {
		Validate.notNull(providers, "Providers list cannot be null");
		// Stored without copying; the map must be mutable for addProvider and removeProvider, and
		// later changes by the caller are seen here.
		_providers = providers;
	}

	/**
	 * @return the eventPublisher
	 */
	public AuthenticationEventPublisher getEventPublisher() {
		return _eventPublisher;
	}

	/**
	 * @param eventPublisher
	 * 			the eventPublisher to set
	 */
	public void setEventPublisher(final AuthenticationEventPublisher eventPublisher) {
		// getEventPublisher is used unchecked on every authenticate path, so this must be set
		// before the first authentication.
		Validate.notNull(eventPublisher, "Event publisher cannot be null");
		_eventPublisher = eventPublisher;
	}

	/**
	 * @param eraseSecretData
	 * 			whether to erase the credentials after a successful authentication
	 */
	public void setEraseCredentialsAfterAuthentication(final boolean eraseSecretData) {
		_eraseCredentialsAfterAuthentication = eraseSecretData;
	}

	/**
	 * @return whether the credentials are erased after a successful authentication
	 */
	public boolean isEraseCredentialsAfterAuthentication() {
		return _eraseCredentialsAfterAuthentication;
	}

	/** Injected service; helps obtain authentication methods for current users. */
	private @Autowired UserManagementService _userManagementService;

	/** @return UserManagementService */
	private UserManagementService getUserManagementService() {
		return _userManagementService;
	}

	/** {@inheritDoc} */
	@Override
	public Authentication authenticate(final Authentication authentication) {
		// The exact runtime class is used both to detect web service tokens and for
		// provider.supports. Every exit publishes exactly one success or failure event before
		// returning or throwing.
		Class<? extends Authentication> toTest = authentication.getClass();

		final Object authDetails = authentication.getDetails();
		Long authenticationMethodId = null;
		Authentication result = null;

		// Only tokens whose details are UserAuthenticationDetails, or a subclass, can be routed;
		// anything else fails as UsernameNotFoundException.
		if ((authDetails != null) && UserAuthenticationDetails.class.isAssignableFrom(authDetails.getClass())) {
			// equals rather than isAssignableFrom: a subclass of WebServiceAuthenticationToken is
			// routed through the user's profile instead.
			final boolean isWebServiceToken = toTest.equals(WebServiceAuthenticationToken.class);
			if (isWebServiceToken) {
				// Web service tokens always use the provider stored under -1, whatever the user's
				// profile says.
				authenticationMethodId = WEBSERVICE_AUTHENTICATION_PROVIDER_INDEX;
			} else {
				final ApplicationUser user = ((UserAuthenticationDetails) authDetails).getApplicationUser();
				if (user != null) {
					authenticationMethodId = resolveUserAuthenticationMethod( user.getId());
				}
			}
			// No user in the details, or no system profile for that user, leaves the id null and
			// is reported as provider not found.
			if (authenticationMethodId == null) {
				final AuthenticationException authenticationException = getProviderNotFoundException(toTest);
				getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
				throw authenticationException;
			}

			final EnabledBasedAuthenticationProvider provider = getProviders().get(authenticationMethodId);
			if (provider == null) {
				final AuthenticationException authenticationException = getProviderNotFoundException(toTest);
				getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
				throw authenticationException;
			}

			// Both flags are read before branching so the failure message can report each one.
			final boolean isSupported = provider.supports(toTest);
			final boolean isEnabled = provider.isEnabled();

			if (isEnabled && isSupported) {
				try {
					result = authenticateNow(authentication, provider);
				} catch (AuthenticationException authenticationException) {
					getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
					throw authenticationException;
				}

				if (result == null) {
					final AuthenticationException authenticationException = getProviderNotFoundException(toTest);
					getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
					throw authenticationException;
				}

				// Credentials are erased only after a successful provider call and only when the
				// result implements CredentialsContainer.
				final boolean eraseCredentialsAfterAuthentication = isEraseCredentialsAfterAuthentication();
				if (eraseCredentialsAfterAuthentication
						&& result instanceof CredentialsContainer) {
					((CredentialsContainer) result).eraseCredentials();
				}

				getEventPublisher().publishAuthenticationSuccess(result);
				return result;
			}
			// A disabled or unsupporting provider gives a message such as "User bob could not be
			// authenticated. AuthenticationProvider is Enabled = false and Supported = true."
			final AuthenticationException authenticationException =
					new AuthenticationServiceException(MessageFormatUtils.format(
							"User {0} could not be authenticated. AuthenticationProvider is Enabled = {1} and Supported = {2}.",
							authentication.getName(), isEnabled, isSupported));
			getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
			throw authenticationException;
		}
		final AuthenticationException authenticationException =
				new UsernameNotFoundException(MessageFormatUtils.format("User {0} could not be found.", authentication
						.getName()));
		getEventPublisher().publishAuthenticationFailure(authenticationException, authentication);
		throw authenticationException;
	}

	/**
	 * Authenticates the request with the given provider and copies the request details onto the result.
	 *
	 * @param authentication
	 *            the authentication request
	 * @param provider
	 *            the provider to authenticate with
	 * @return the authentication result, may be null
	 * @throws AuthenticationException
	 *             if the provider rejects the request
	 */
	private Authentication authenticateNow(final Authentication authentication,
			final EnabledBasedAuthenticationProvider provider) {
		final Authentication result;
		// Exceptions from the provider propagate to authenticate, which publishes the failure and
		// rethrows.
		result = provider.authenticate(authentication);

		if (result != null) {
			copyDetails(authentication, result);
		}
		return result;
	}

	/**
	 * Copies the authentication details from a source Authentication object to a destination one,
	 * provided the latter does not already have one set.
	 *
	 * @param source
	 *            source authentication
	 * @param dest
	 *            the destination authentication
	 */
	private void copyDetails(final Authentication source, final Authentication dest) {
		// Details the provider already set on the result are kept; only a missing value is filled
		// from the request.
		if ((dest instanceof AbstractAuthenticationToken) && (dest.getDetails() == null)) {
			((AbstractAuthenticationToken) dest).setDetails(source.getDetails());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addProvider(final Long authenticationMethodId, final EnabledBasedAuthenticationProvider provider) {
		// Adding under an existing id replaces the previous provider.
		getProviders().put(authenticationMethodId, provider);
	}

	/**
	 * Removes a provider from the list of known providers.
	 *
	 * @param authenticationMethodId
	 * 			A provider to be forgotten
	 */
	public void removeProvider(final Long authenticationMethodId) {
		getProviders().remove(authenticationMethodId);
	}

	/**
	 * Obtains an exception regarding a missing provider.
	 *
	 * @param toTest
	 *            The authentication type no provider could be found for
	 *
	 * @return The exception that reports the described situation
	 */
	private ProviderNotFoundException getProviderNotFoundException(final Class<? extends Authentication> toTest) {
		// Falls back to the default text when the message key is missing; {0} is the token class
		// name.
		return new ProviderNotFoundException(_messages.getMessage("ProviderManager.providerNotFound", new Object[] { toTest.getName() }, "No AuthenticationProvider found for {0}"));
	}

	/**
	 * Resolves the authentication method for a given user.
	 *
	 * @param userId
	 * 			The user id for which an operational or configuration data is requested
	 *
	 * @return The found authentication method id; may be null if the search did not lead to any
	 *         value
	 */
	private Long resolveUserAuthenticationMethod(final Long userId) {
		Long authenticationMethodId = null;

		// A null user id skips the lookup and yields null, which the caller reports as provider
		// not found.
		if (userId != null) {
			// The profile is read under the SYSTEM component context, not the caller's session.
			final SystemProfile systemProfile =
					SessionContextExecutionCallbackUtils
					.executeWithComponentContext(SystemComponent.SYSTEM,
					new SessionContextExecutionCallback<SystemProfile>() {

						/** {@inheritDoc} **/
						@Override
						public SystemProfile execute() {
							return getUserManagementService().getSystemProfileByUserId( userId);
						}
					});

			if (systemProfile != null) {
				authenticationMethodId = systemProfile.getAuthenticationMethod();
			}
		}
		return authenticationMethodId;
	}
}

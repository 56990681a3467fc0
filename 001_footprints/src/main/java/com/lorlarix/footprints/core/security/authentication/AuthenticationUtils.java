package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.DependsOn;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

/**
 * Utils used for the authentication process.
 */
@Component
@DependsOn("coreSpringContext")
public final class AuthenticationUtils {

	/** The unique logger instance tied to this class */
	private static final Log	LOG							= LogFactory.getLog();

	/** Handles user credentials authentication */
	private static volatile AuthenticationManager	_AuthenticationManager;

	/** Injected security service. */
	private static volatile SecurityAuthenticationAdministrationService	_SecurityAuthenticationAdministrationService;

	/** @return _AuthenticationManager */
	static AuthenticationManager getAuthenticationManager() {
		return _AuthenticationManager;
	}

	/** @param authenticationManager the _AuthenticationManager to set */
	public static void setAuthenticationManager(final AuthenticationManager authenticationManager) {
		_AuthenticationManager = authenticationManager;
	}

	/** @return _SecurityAuthenticationAdministrationService */
	static SecurityAuthenticationAdministrationService getSecurityAuthenticationAdministrationService() {
		return _SecurityAuthenticationAdministrationService;
	}

	/** @param securityAuthenticationAdministrationService the _SecurityAuthenticationAdministrationService to set */
	public static void setSecurityAuthenticationAdministrationService(
			SecurityAuthenticationAdministrationService securityAuthenticationAdministrationService) {
		_SecurityAuthenticationAdministrationService = securityAuthenticationAdministrationService;
	}

	/** This is an utility class meant to be called only in static mode. */
	private AuthenticationUtils() {
		super();
	}

	/**
	 * Loads the static dependencies from the Spring context when they have not been set yet.
	 */
	@PostConstruct
	public void init() {
		// Only fields still null are filled, so values passed earlier to the static setters are
		// kept; DependsOn on coreSpringContext makes the context lookup usable here.
		if (_AuthenticationManager == null) {
			// Looked up by bean name, so a bean called "enabledBasedProviderManager" must exist
			// and be an AuthenticationManager.
			_AuthenticationManager = CoreSpringContext.getApplicationContext().getBean( "enabledBasedProviderManager",
					AuthenticationManager.class);
		}
		if (_SecurityAuthenticationAdministrationService == null) {
			_SecurityAuthenticationAdministrationService = CoreSpringContext
					.getBean( SecurityAuthenticationAdministrationService.class);
		}
	}

	/**
	 * Validates the current user identity by resending his credentials: login and password.
	 *
	 * @param password
	 * 		The user's password
	 *
	 * @throws SecurityAuthenticationException
	 * 		If either the current session is not valid or the current user is not assigned
	 */
	public static void validateCurrentUserIdentity(String password) {
		// A component session has no user credentials to check unless it acts on behalf of a user.
		if (SystemSessionContext.isComponentSession() && !SystemSessionContext.isOnBehalfOfSession()) {
			LOG.error("User identity cannot be validated for a component session.");
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY);
		}
		if (SystemSessionContext.isGuestUserSession()) {
			LOG.error("User identity cannot be validated for a guest session.");
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY);
		}
		// Every rejection uses the same error code, so callers cannot tell which check failed.
		ApplicationUser currentUser = SystemSessionContext.getUser();
		if (currentUser == null) {
			LOG.error("User not found in current session, user identity cannot be validated.");
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY);
		}
		// The user's system profile supplies the authentication method id that decides the token
		// type below.
		SystemProfile systemProfile = UserUtils.getUserSystemProfileUnsecured( currentUser.getId());
		Authentication token = buildAuthenticationToken( systemProfile.getAuthenticationMethod(), currentUser, password);
		Authentication authenticationResult = null;
		// Any Throwable from the manager, runtime errors included, is wrapped with the original as
		// cause, so callers only see SecurityAuthenticationException.
		try {
			// Relies on init or setAuthenticationManager having run first.
			authenticationResult = _AuthenticationManager.authenticate(token);
		} catch (Throwable ex) {
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY,
					ex);
		}
		// A returned token that is not marked authenticated also counts as a failed check.
		if (!authenticationResult.isAuthenticated()) {
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY);
		}
	}

	/**
	 * Builds an authentication token to be used along with an authentication
	 * manager to validate a user identity.
	 *
	 * @param authenticationMethodId
	 * 		 The id of the associated authentication method
	 * @param currentUser
	 * 		 The user to be validated
	 * @param password
	 * 		 The user's password
	 *
	 * @return The requested token, never null
	 */
	private static Authentication buildAuthenticationToken(
			final long authenticationMethodId,
			final ApplicationUser currentUser,
			final String password) {
		final AuthenticationMethod authenticationMethod = getAuthenticationMethodById( authenticationMethodId);
		if (authenticationMethod == null) {
			LOG.error("Authentication method not found, user identity cannot be validated.");
			throw new SecurityAuthenticationException(
					SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY);
		}
		// WEBSERVER methods get a pre-authenticated token and all others a username/password
		// token, so the chosen provider must support that exact token class.
		final boolean isWebserverAuthentication = authenticationMethod.isMethodType( AuthenticationMethodType.WEBSERVER);
		Object tokenObject;
		if (isWebserverAuthentication) {
			tokenObject = new PreAuthenticatedAuthenticationToken(currentUser.getLogin(), password);
		} else {
			tokenObject = new UsernamePasswordAuthenticationToken(currentUser.getLogin(), password);
		}
		// The details carry the user so EnabledBasedProviderManager can resolve the provider from
		// the user's profile; without UserAuthenticationDetails it rejects the token as user not
		// found.
		final UserAuthenticationDetails authenticationDetails = new UserAuthenticationDetails(currentUser);
		((AbstractAuthenticationToken) tokenObject).setDetails(authenticationDetails);
		return (Authentication) tokenObject;
	}

	/**
	 * Loads the AuthenticationMethod with given id.
	 *
	 * @param authenticationMethodId
	 * 		 The id to perform the search with
	 *
	 * @return The found AuthenticationMethod; may be null if the search did not lead to any value
	 */
	private static AuthenticationMethod getAuthenticationMethodById(
			final long authenticationMethodId) {
		final SessionContextExecutionCallback<AuthenticationMethod> callBack =
				new SessionContextExecutionCallback<AuthenticationMethod>() {

					/** {@inheritDoc} **/
					@Override
					public AuthenticationMethod execute() {
						return _SecurityAuthenticationAdministrationService
								.getAuthenticationMethodById( authenticationMethodId);
					}
				};

		// The lookup runs under the SYSTEM component context instead of the caller's session.
		return SessionContextExecutionCallbackUtils
				.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
	}
}

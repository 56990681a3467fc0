package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationErrorCode;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationException;
import com.lorlarix.footprints.core.security.authentication.UserAuthenticationDetails;
import com.lorlarix.footprints.core.security.authentication.WebServiceAuthenticationToken;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.AuthenticationException;

/**
 * The web-service login of a SOAP API call: the HTTP basic credentials of the request are checked by the
 * web-service login of the authentication manager ({@link WebServiceAuthenticationToken}), and the call then runs
 * in a user session of that user, which {@link ExternalApiAspect} ends after the call. A request with no or wrong
 * credentials gets a SOAP fault.
 */
public class ExternalApiLoginInterceptor extends AbstractPhaseInterceptor<Message> {

	@Autowired
	@Qualifier("enabledBasedProviderManager")
	private AuthenticationManager _authenticationManager;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Autowired
	private UserManagementService _userManagementService;

	public ExternalApiLoginInterceptor() {
		super(Phase.PRE_INVOKE);
	}

	@Override
	public void handleMessage(Message message) {
		// A pooled HTTP thread may still hold the context of an earlier call that failed before the aspect ran.
		SystemSessionContext.clearSecurityContext();
		AuthorizationPolicy policy = message.get(AuthorizationPolicy.class);
		final String login = policy == null ? null : policy.getUserName();
		if (StringUtils.isBlank(login)) {
			throw badCredentials(null);
		}
		ApplicationUser user = _systemSessionService.executeWithComponentContext(SystemComponent.WEB_SERVICES,
				new SessionContextExecutionCallback<ApplicationUser>() {
					@Override
					public ApplicationUser execute() {
						return _userManagementService.findUserByLogin(login);
					}
				});
		if (user == null) {
			throw badCredentials(null);
		}
		WebServiceAuthenticationToken token = new WebServiceAuthenticationToken(login, policy.getPassword());
		token.setDetails(new UserAuthenticationDetails(user));
		try {
			_authenticationManager.authenticate(token);
		} catch (AuthenticationException ex) {
			throw badCredentials(ex);
		}
		_systemSessionService.createUserSession(user);
	}

	@Override
	public void handleFault(Message message) {
		SystemSessionContext.invalidateSession();
	}

	private static Fault badCredentials(Throwable cause) {
		return new Fault(new SecurityAuthenticationException(
				SecurityAuthenticationErrorCode.CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY, cause));
	}
}

package com.lorlarix.footprints.core.security.authentication;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Authentication utils for common requests.
 *
 */
public final class AuthenticationRequestUtils {

	/**
	 * Define all the url mappings that shouldn't be considered when evaluating the creation of a new system session
	 * or keeping alive an existing system session.
	 */
	private static final Set<String> URL_PATTERNS_TO_IGNORE = Sets.newHashSet(
			"/notifications/alerts",
			"/chat/loadContactsList",
			"/chat/retrieveMessages");

	/** Utils must not be instantiated. */
	private AuthenticationRequestUtils() {
		super();
	}

	/**
	 * Checks if a new incoming request should keep the current user session alive. This check is based on the url
	 * mapping of the current request.
	 *
	 * @param request 	The incoming http request
	 *
	 * @return
	 * 		{@code true} if the request should keep the current session alive, otherwise {@code false}.
	 */
	public static boolean shouldRequestKeepCurrentSessionAlive(HttpServletRequest request) {
		// A null request neither keeps a session alive nor creates one.
		if (request == null) {
			return false;
		}
		String requestUri = request.getRequestURI();
		// isEmpty covers both a null and an empty URI, which are treated like a null request.
		if (StringUtils.isEmpty(requestUri)) {
			return false;
		}
		// Strips the context path so the patterns match application-relative paths, e.g.
		// "/app/chat/retrieveMessages" with context "/app" becomes "/chat/retrieveMessages".
		requestUri = requestUri.replace(request.getContextPath(), "");
		boolean doKeepSystemSessionAlive = true;
		for (String ignorableUri : URL_PATTERNS_TO_IGNORE) {
			// Substring match, not prefix: any URI containing a listed pattern anywhere, including
			// longer paths that extend it, is ignored.
			if (requestUri.contains(ignorableUri)) {
				doKeepSystemSessionAlive = false;
				break;
			}
		}
		return doKeepSystemSessionAlive;
	}

	/**
	 * Checks if a new incoming request should create a new user session. This check is based on the url mapping of
	 * the current request.
	 *
	 * @param request 	The incoming http request
	 *
	 * @return
	 * 		{@code true} if the request should create a new session, otherwise {@code false}.
	 */
	public static boolean shouldRequestCreateNewSession(HttpServletRequest request) {
		// Same rule as keep-alive, so the listed polling URLs neither create nor extend a session.
		return shouldRequestKeepCurrentSessionAlive(request);
	}

}

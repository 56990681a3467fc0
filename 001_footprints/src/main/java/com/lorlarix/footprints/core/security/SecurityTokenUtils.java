package com.lorlarix.footprints.core.security;

import com.google.common.net.InetAddresses;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Class to handle cookie operations required for handling security tokens
 */
public final class SecurityTokenUtils {
    private static final Log LOG = LogFactory.getLog();

    public static final String SECURITY_TOKEN_NAME = "SEC_TOKEN";

    /**
     * Joda pattern. Day and month names are written in English.
     */
    private static final String EXPIRES_DATE_FORMAT = "EEE, dd-MMM-YYYY HH:mm:ss 'GMT'";

    // place expire date is 1970-01-01 in the past when cleaning cookie
    private static final DateTime EXPIRES_DATE_IN_PAST = new DateTime(10000L, DateTimeZone.UTC);

    /**
     * Only static helpers, so no instances are created.
     */
    private SecurityTokenUtils() {
    }

    /**
     * Method that attempts to get the session token from the
     * {@link HttpServletRequest}
     * 
     * @param request
     *            the current request
     * @return the explicit string session token if it exists or null if there
     *         was no session cooking in the request
     */
    public static String getSessionToken(HttpServletRequest request) {
        // Looked up by name. The first cookie named SEC_TOKEN wins.
        Cookie cookie = getCookie(request, SECURITY_TOKEN_NAME);
        if (cookie != null) {
            return cookie.getValue();
        }

        return null;
    }

    /**
     * Method that attempts to get the cookie object for the session security token
     * 
     * @param request
     *            the current request
     * @return the {@link Cookie} object representing the session security cookie
     *         or null if not found
     */
    public static Cookie getSessionCookie(HttpServletRequest request) {
        return getCookie(request, SECURITY_TOKEN_NAME);
    }

    /**
     * Method that given an token in an encoded token representation in an
     * {@link HttpServletRequest} will try to determine if the provided token is
     * a valid security token by matching it to a {@link Cookie} that is the same
     * value.
     * 
     * @param request
     *            the current http request from the user
     * @param tokenValue
     *            a security token encoded in the token format
     * @return true if the security token is present, false otherwise
     */
    public static boolean isSecurityTokenPresent(HttpServletRequest request, String tokenValue) {
        // throw exceptions in case parameters are not passed in
        Validate.notNull(request, "HttpServletRequest is null");
        Validate.notBlank(tokenValue, "Security token is null or empty");

        Cookie[] cookies = request.getCookies();
        // getCookies may return null or an empty array, and both give false.
        if (ArrayUtils.isNotEmpty(cookies)) {
            // loop through all the cookies and return true if it exists,
            // otherwise return false by the end
            for (Cookie cookie : cookies) {
                // Compares values only, ignoring cookie names, so any cookie carrying this value
                // counts as a match.
                if (cookie.getValue().equals(tokenValue)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Given an encoded security token object that will be used as a session
     * token add it into the {@link HttpServletResponse} as a {@link Cookie} in
     * the header.
     * 
     * @param request
     *            the current request for mapping the cookie to the correct
     *            domain
     * @param response
     *            {@link HttpServletResponse} to append the cookie to
     * @param tokenValue
     *            the encoded token to store within the cookie
     */
    public static void setSessionCookie(HttpServletRequest request, HttpServletResponse response, String tokenValue) {
        // A null expiry writes no Expires attribute, so the browser keeps the cookie only for its
        // session.
        setSessionCookieHeader(request, response, tokenValue, null);
    }

    /**
     * Cleans token storage from client side
     * 
     * @param request
     *            - http request that contains cookie that must be cleaned
     * @param response
     *            - http response that we use to set clean-up information in
     *            HTTP response header
     */
    public static void clearSessionCookie(HttpServletRequest request, HttpServletResponse response) {
        // Uses the same domain and path as setSessionCookie. A browser only replaces a cookie
        // whose name, domain and path match, and the past expiry then deletes it.
        setSessionCookieHeader(request, response, "", EXPIRES_DATE_IN_PAST);

        LOG.debug("Session cookie was cleared.");
    }

    /**
     * Searches in HTTP request for the cookie by token name
     * 
     * @param request
     *            - http request that could contain cookie
     * @param tokenName
     *            - token name, which we search in cookies
     * @return cookie or null when it is not found
     */
    static Cookie getCookie(HttpServletRequest request, String tokenName) {
        // A null request or a request without cookies gives null.
        if (request != null) {
            Cookie[] cookies = request.getCookies();
            if (ArrayUtils.isNotEmpty(cookies)) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals(tokenName)) {
                        return cookie;
                    }
                }
            }
        }

        return null;
    }

    private static String getCookieDomain(ServletRequest request) {
        String serverName = request.getServerName();
        // A blank server name gives no Domain attribute.
        if (StringUtils.isNotBlank(serverName)) {
            // IP addresses are used as the domain as they are
            if (InetAddresses.isInetAddress(serverName)) {
                return serverName;
            }
            // if there is a "." in the servername that indicates there is a root domain we can have the domain be .domain.ext
            // otherwise it is probably localhost or something not fit for use as a domain
            if (serverName.contains(".")) {
                // setting the domain with a leading . ensures sub domains can all have it as well
                return "." + serverName.toLowerCase();
            }
        }
        // A null domain leaves out the Domain attribute, so the browser uses the request host
        // only.
        return null;
    }

    private static String getContextPath(HttpServletRequest request) {
        // the spec defines a context path as beginning with a "/" but the specific implementation by some servers may not include a
        // trailing "/"
        String contextPath = request.getContextPath();
        if (!contextPath.endsWith("/")) {
            // For example, the root context "" becomes "/" and "/app" becomes "/app/".
            contextPath = contextPath + "/";
        }
        return contextPath;
    }

    /**
     * Writes the security token cookie as a SET-COOKIE header, with the
     * optional expiry date, the domain and the context path
     * 
     * @param request
     *            - request used to determine the cookie domain and path
     * @param response
     *            - response the header is set on
     * @param tokenValue
     *            - value of the cookie
     * @param expires
     *            - expiry date, or null for a session cookie
     */
    static void setSessionCookieHeader(HttpServletRequest request, HttpServletResponse response, String tokenValue, DateTime expires) {
        StringBuilder cookieString = new StringBuilder();
        // The token value is written as is, without quoting or encoding.
        cookieString.append(SECURITY_TOKEN_NAME).append("=").append(tokenValue);
        if (expires != null) {
            String expiresDateString = expires.toString(EXPIRES_DATE_FORMAT, Locale.ENGLISH);
            cookieString.append("; Expires=").append(expiresDateString);
        }

        String cookieDomain = getCookieDomain(request);
        if (cookieDomain != null) {
            cookieString.append("; Domain=").append(cookieDomain);
        }
        // For example, "SEC_TOKEN=abc; Domain=.host.example.com; Path=/app/; HttpOnly". HttpOnly
        // keeps page scripts from reading the cookie.
        cookieString.append("; Path=").append(getContextPath(request)).append("; HttpOnly");
        // addHeader keeps any Set-Cookie header already on the response, so other cookies are
        // still sent.
        response.addHeader("SET-COOKIE", cookieString.toString());
    }

}

/*
 * Reads the username from the session attribute SPRING_SECURITY_LAST_USERNAME, returning null when
 * it is absent.
 */
package com.lorlarix.footprints.core.security.authentication;

import javax.servlet.http.HttpServletRequest;

public class WebServiceUserDetailsSource extends GenericUserDetailsSource {

    @Override
    public String resolveUsername(HttpServletRequest request) {
        String username = null;
        String usernameParameter = "SPRING_SECURITY_LAST_USERNAME";
        // getSession() with no argument creates a session when the request has none.
        Object principal = request.getSession().getAttribute(usernameParameter);
        if (null != principal) {
            username = String.valueOf(principal);
        }
        return username;
    }

}

/*
 * Gets the username from the servlet request's principal and removes a domain prefix written
 * before a backslash. It returns null when there is no principal or its name is empty.
 */
package com.lorlarix.footprints.core.security.authentication;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

public class WebServerUserDetailsSource extends GenericUserDetailsSource {

    private static final String DELIMITER = "\\";

    @Override
    public String resolveUsername(HttpServletRequest request) {
        String principal = null;
        if (request.getUserPrincipal() != null && !request.getUserPrincipal().getName().isEmpty()) {
            // Strip a leading "DOMAIN\" prefix from the principal name
            if(request.getUserPrincipal().getName().contains(DELIMITER)) {
                String [] principalTokens = request.getUserPrincipal().getName().split(Matcher.quoteReplacement(DELIMITER));
                principal = principalTokens[principalTokens.length -1];
            }
            else {
                principal = request.getUserPrincipal().getName();
            }
            principal = String.valueOf(principal);
        }
        return principal;
    }

}

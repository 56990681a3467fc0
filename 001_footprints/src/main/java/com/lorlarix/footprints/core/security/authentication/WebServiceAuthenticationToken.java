/*
 * A username and password token with its own type for web service requests; the two-argument
 * parent constructor leaves it unauthenticated.
 */
package com.lorlarix.footprints.core.security.authentication;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

public class WebServiceAuthenticationToken extends UsernamePasswordAuthenticationToken {

    private static final long serialVersionUID = 306920114484073002L;

    public WebServiceAuthenticationToken(Object principal, Object credentials) {
        super(principal, credentials);
    }

}

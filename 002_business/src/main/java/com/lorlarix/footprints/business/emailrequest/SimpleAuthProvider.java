package com.lorlarix.footprints.business.emailrequest;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.http.IHttpRequest;

/**
 * Class that implements IAuthenticationProvider in order to perform AccessToken Authentication.
 */
public class SimpleAuthProvider implements IAuthenticationProvider {

    private String _accessToken;

    /**
     * Constructor that sets the access token for the authentication.
     *
     * @param accessToken
     */
    public SimpleAuthProvider(String accessToken) {
        this._accessToken = accessToken;
    }

    @Override
    public void authenticateRequest(IHttpRequest request) {
        // Sends the token as a Bearer credential on every request. The token is fixed at
        // construction, so a different token needs a new provider.
        request.addHeader("Authorization", "Bearer " + _accessToken);
    }
}

/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the EWS client: the OAuth2 token and extra HTTP request headers.
 */
public final class EWSGeneralConfiguration {
    private static volatile String _Oauth2Token;
    private static final Map<String, String> _HttpRequestHeaders = new HashMap<String, String>();

    private EWSGeneralConfiguration() {
    }

    public static String getOauth2Token() {
        return _Oauth2Token;
    }

    public static void setOauth2Token(String token) {
        _Oauth2Token = token;
    }

    public static Map<String, String> getHttpRequestHeaders() {
        return _HttpRequestHeaders;
    }

    public static void addHttpRequestHeaders(String name, String value) {
        _HttpRequestHeaders.put(name, value);
    }
}

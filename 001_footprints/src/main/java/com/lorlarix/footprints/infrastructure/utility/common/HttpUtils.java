/*
 * Splits the query part of a URL string into a map from decoded parameter name to its decoded
 * values in order of appearance. The map iterates names in the order they first appear.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP helpers.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Returns the decoded query parameters of a URL by name, each with its values in order.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        // Only the first '?' starts the query, and with no '?' the empty map comes back.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        // Everything from '#' on is the fragment and is dropped. Example: "a?x=1&y&x=2#f" gives x
        // -> [1, 2] and y -> [""].
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            // Empty pieces from "&&" or a trailing '&' add nothing.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives k -> ["a=b"]. URLDecoder also turns '+'
            // into a space.
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }
        return params;
    }
}

/*
 * Shared constants for the security package: cache names and limits with package visibility, and
 * public policy-target identifiers.
 */
package com.lorlarix.footprints.core.security;

/**
 * Constants of security package.
 * 
 */
public final class SecurityConstants {

    static final String ROLE_PERMISSION_STATES_CACHE = "rolePermissionsCache";
    static final String AUTHORIZATION_RESULT_CACHE = "authorizationCache";

    static final long CACHE_TIME_TO_LIVE = 0;
    static final int DEFAULT_CACHE_CAPACITY_LIMIT = 10000;

    /**
     * Written in URN form so a policy target can match a resource attribute using a
     * string-equality function.
     */
    public static final String POLICY_TARGET_RESOURCE_ATTRIBUTE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
    public static final String POLICY_FUNCTION_STR_EQUAL = "urn:oasis:names:tc:xacml:1.0:function:string-equal";

    private SecurityConstants() {
    }

}

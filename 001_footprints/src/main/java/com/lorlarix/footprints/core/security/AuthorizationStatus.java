package com.lorlarix.footprints.core.security;

/**
 * Enumeration that holds statuses of an authorization decision.
 *
 */
public enum AuthorizationStatus {

    /**
     * A <code>ALLOWED</code> status implies that the authorization was permitted.
     */
    ALLOWED,

    /**
     * A <code>NOT_ALLOWED</code> status implies that the authorization was denied.
     */
    NOT_ALLOWED,

    /**
     * Status "NOT_DEFINED - not allowed" indicates that the authorizer doesn't have any policy at all defined for this
     * item.
     */
    NOT_DEFINED,

    /**
     * If this status is returned - than we can conclude NOT_ALLOWED.
     */
    POLICY_NOT_DEFINED;

    /**
     * Overloads the generated valueOf(String). It never yields NOT_DEFINED or POLICY_NOT_DEFINED.
     */
    public static AuthorizationStatus valueOf(boolean value) {
        if (value) {
            return ALLOWED;
        }
        return NOT_ALLOWED;
    }
}

package com.lorlarix.footprints.core.security;

import java.io.Serializable;

/**
 * isAllowed need not equal getStatus() == ALLOWED; DynamicItemAuthorizationResult also requires
 * item ids.
 */
public interface AuthorizationResult extends Serializable {

    /**
     * Gets the authorization status.
     * 
     * @return The authorization status.
     */
    AuthorizationStatus getStatus();

    /**
     * Gets indication that authorization request is allowed.
     * 
     * @return True if authorization request is allowed.
     */
    boolean isAllowed();
}

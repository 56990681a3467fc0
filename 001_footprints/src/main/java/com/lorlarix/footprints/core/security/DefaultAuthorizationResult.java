package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.Permission;

import java.util.Map;

/**
 * The <code>DefaultAuthorizationResult</code> represents the decision made after evaluation of all target matches
 * against all security policies.
 * 
 */
public class DefaultAuthorizationResult implements AuthorizationResult {

    private static final long serialVersionUID = 8566236603758814659L;

    /**
     * Shared constants. Results have no setters, so one instance per status can be reused.
     */
    public static final AuthorizationResult ALLOWED = new DefaultAuthorizationResult(AuthorizationStatus.ALLOWED);
    public static final AuthorizationResult NOT_ALLOWED = new DefaultAuthorizationResult(AuthorizationStatus.NOT_ALLOWED);
    public static final AuthorizationResult NOT_DEFINED = new DefaultAuthorizationResult(AuthorizationStatus.NOT_DEFINED);
    public static final AuthorizationResult POLICY_NOT_DEFINED = new DefaultAuthorizationResult(AuthorizationStatus.POLICY_NOT_DEFINED);

    private AuthorizationStatus _status;

    /**
     * Package-private, so other code gets results from the constants, valueOf or a subclass in
     * this package.
     */
    DefaultAuthorizationResult(AuthorizationStatus status) {
        _status = status;
    }

    @Override
    public AuthorizationStatus getStatus() {
        return _status;
    }

    @Override
    public boolean isAllowed() {
        // Only ALLOWED counts as allowed; NOT_DEFINED and POLICY_NOT_DEFINED are refusals.
        return _status == AuthorizationStatus.ALLOWED;
    }

    public static AuthorizationResult valueOf(PolicyEvaluationResult authorizationResult) {
        // DENY falls to the default and becomes NOT_ALLOWED. A null argument makes the enum switch
        // throw NullPointerException.
        switch (authorizationResult) {
        case PERMIT:
            return ALLOWED;
        case NOT_DEFINED:
            return NOT_DEFINED;
        default:
            return NOT_ALLOWED;
        }
    }

    /**
     * Returns the authorization result for the requested permission from the permissions map.
     * 
     * @param permissions
     *            the permissions map.
     * @param permissionToValidate
     *            the requested permission.
     * @return the authorization result for the requested permission.
     */
    public static AuthorizationResult valueOf(Map<Permission, Boolean> permissions, Permission permissionToValidate) {
        // containsKey separates an absent permission (NOT_DEFINED) from one mapped to null or
        // false (NOT_ALLOWED).
        if (permissions.containsKey(permissionToValidate)) {
            Boolean state = permissions.get(permissionToValidate);
            return (state != null && state) ? ALLOWED : NOT_ALLOWED;
        }
        return NOT_DEFINED;
    }

}

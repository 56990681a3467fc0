package com.lorlarix.footprints.core.security;

/**
 * Enumeration for the policy evaluation result with the following values:
 * <li>PERMIT - the evaluation of the policy allows access
 * <li>NOT_DEFINED - the evaluation of the policy doesn't process the authorization request because the authorization
 * request can't be processed
 * <li>DENY - the evaluation of the policy denies access explicitly
 *
 */
public enum PolicyEvaluationResult {

    /**
     * DefaultAuthorizationResult.valueOf maps PERMIT to ALLOWED, NOT_DEFINED to NOT_DEFINED, DENY
     * to NOT_ALLOWED.
     */
    PERMIT,

    DENY,

    NOT_DEFINED;
}

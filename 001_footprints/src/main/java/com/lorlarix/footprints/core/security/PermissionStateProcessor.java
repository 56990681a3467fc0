package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.PermissionStates;

/**
 * An interface for permission states processor.
 *
 * @param <PS> - the security permissions type
 * @param <PR> - permission states request type
 */
public interface PermissionStateProcessor<PS extends PermissionStates, PR> {
    /**
     * Processes permission states.
     *
     * @param permissionStateRequest the permission states request
     * @param permissionStates permission states
     * @return processed permission states
     */
    PS copyBuildInStates(PR permissionStateRequest, PS permissionStates);
}

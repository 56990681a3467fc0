package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import org.springframework.stereotype.Component;

/**
 * Copies the states of a built-in role's entry (the request) onto another entry of the same
 * permission type: every permission the request holds takes the request's state.
 */
@Component
public class DefaultPermissionStateProcessor
        implements PermissionStateProcessor<PermissionStates<Permission>, PermissionStates<Permission>> {

    @Override
    public PermissionStates<Permission> copyBuildInStates(final PermissionStates<Permission> permissionStateRequest,
                                                          final PermissionStates<Permission> permissionStates) {
        if (permissionStateRequest == null || permissionStateRequest.getPermissions() == null
                || permissionStates.getPermissionType() != permissionStateRequest.getPermissionType()) {
            return permissionStates;
        }
        permissionStates.getPermissions().putAll(permissionStateRequest.getPermissions());
        return permissionStates;
    }
}

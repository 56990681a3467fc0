/*
 * Represents one granted permission bound to a container definition, with at most one of a user id
 * or role id attached as its subject. Instances come from the three static factories or from
 * subclasses, because the constructor is protected. System and service analytics permissions are
 * pinned to the tenant partition owner id instead of a real container. Equality and hashing look
 * only at the wrapped permission, so the container and subject ids never distinguish two
 * instances.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.core.systemconfiguration.OwnerId;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AuthorizationPermission
        implements Serializable {
    private static final long serialVersionUID = -2044443501289017868L;

    private final long _containerDefinitionId;
    private final Permission _permission;

    private Long _userId;

    private Long _roleId;

    public long getContainerDefinitionId() {
        return _containerDefinitionId;
    }

    public Permission getPermission() {
        return _permission;
    }

    public Long getUserId() {
        return _userId;
    }

    /**
     * Rejects a non-null user id while a role id is held, but null is always accepted. To switch
     * an instance from role to user, clear the role id first and then set the user id.
     */
    public void setUserId(Long userId) {
        if (userId != null && _roleId != null) {
            throw new IllegalStateException("Either user id or role id could be specified.");
        }

        this._userId = userId;
    }

    public Long getRoleId() {
        return _roleId;
    }

    /**
     * Mirror of setUserId: a role id can only be set while no user id is held.
     */
    public void setRoleId(Long roleId) {
        if (roleId != null && _userId != null) {
            throw new IllegalStateException("Either user id or role id could be specified.");
        }

        this._roleId = roleId;
    }

    protected AuthorizationPermission(Permission permission, long containerDefinitionId) {
        _permission = permission;
        _containerDefinitionId = containerDefinitionId;
    }

    /**
     * Base instances report false; DynamicItemAuthorizationPermission overrides this to return
     * true.
     */
    public boolean validateBusinessPermissions() {
        return false;
    }

    /**
     * The hash is built from the permission alone, matching equals. For example, the same
     * permission with container ids 5 and 7 hashes and compares equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(39, 47)
                .append(_permission)
                .hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof AuthorizationPermission) {
            final AuthorizationPermission theOther = (AuthorizationPermission) obj;
            return new EqualsBuilder()
                    .append(_permission, theOther._permission)
                    .isEquals();
        }

        return false;
    }

    public static AuthorizationPermission createContainerAuthorizationPermission(Permission permission,
                                                                                long containerDefinitionId) {
        return new AuthorizationPermission(permission, containerDefinitionId);
    }

    /**
     * System-wide permissions carry the tenant partition id as their container id.
     */
    public static AuthorizationPermission createSystemAuthorizationPermission(SystemPermission permission) {
        return new AuthorizationPermission(permission, OwnerId.TENANT_PARTITION.longValue());
    }

    public static AuthorizationPermission createServiceAnalyticsAuthorizationPermission(
            ServiceAnalyticsPermission permission) {
        return new AuthorizationPermission(permission, OwnerId.TENANT_PARTITION.longValue());
    }

}

/*
 * Enum of the two field-level permissions, view and edit, typed FIELD with no parent, no business
 * permission types and no parent authorization permission.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum FieldPermission
        implements Permission {
    VIEW("View", "View Permission"),
    EDIT("Edit", "Edit Permission");

    private String _title;
    private String _description;

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public Permission getParent() {
        return null;
    }

    @Override
    public PermissionType getType() {
        return PermissionType.FIELD;
    }

    @Override
    public PermissionType[] getBusinessPermissionTypes() {
        return new PermissionType[0];
    }

    /**
     * With no parent there is nothing to build, so the argument is only handed to NopUtils.unused
     * and null is returned.
     */
    @Override
    public AuthorizationPermission getParentAuthorizationPermission(
            AuthorizationPermission currentAuthorizationPermission) {
        NopUtils.unused(currentAuthorizationPermission);
        return null;
    }

    FieldPermission(String title, String description) {
        _title = title;
        _description = description;
    }

}

/*
 * Enum with a single constant that limits which records a user can reach by category tree; it is
 * typed CATEGORY_TREE and has no parent or business permission types.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum CategoryTreePermission
        implements Permission {
    ALLOWED("Allowed", "Choose which records the user will have access to by categories defined in the Container's " +
            "Category Trees. If a particular category is not allowed, all child categories will also be inaccessible " +
            "to the user.");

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
        return PermissionType.CATEGORY_TREE;
    }

    /**
     * Returns a fresh empty array on each call rather than null.
     */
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

    CategoryTreePermission(String title, String description) {
        _title = title;
        _description = description;
    }
}

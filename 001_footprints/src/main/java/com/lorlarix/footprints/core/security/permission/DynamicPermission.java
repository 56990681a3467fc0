/*
 * Permission built at run time from a permission type and name rather than declared as an enum
 * constant, with an optional description. name() and ordinal() stand in for the enum methods that
 * the other permissions inherit. No constructor sets title, parent or ordinal, so these keep their
 * default values. Equality and hashing use name, description and type together.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DynamicPermission
        implements Permission {
    private static final long serialVersionUID = -8070106762104507282L;

    private String _title;
    private String _description;
    private Permission _parent;
    private PermissionType _permissionType;
    private String _name;
    private int _ordinal;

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
        return _parent;
    }

    @Override
    public PermissionType getType() {
        return _permissionType;
    }

    @Override
    public PermissionType[] getBusinessPermissionTypes() {
        return new PermissionType[0];
    }

    public String name() {
        return _name;
    }

    @Override
    public int ordinal() {
        return _ordinal;
    }

    /**
     * Always returns null, since no parent is ever assigned.
     */
    @Override
    public AuthorizationPermission getParentAuthorizationPermission(
            AuthorizationPermission currentAuthorizationPermission) {
        NopUtils.unused(currentAuthorizationPermission);
        return null;
    }

    /**
     * Leaves the description null, so this instance differs from one with the same type and name
     * built with a description.
     */
    public DynamicPermission(PermissionType permissionType, String name) {
        this._permissionType = permissionType;
        this._name = name;
    }

    public DynamicPermission(PermissionType permissionType, String name, String description) {
        this._permissionType = permissionType;
        this._name = name;
        _description = description;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(39, 47)
                .append(_name)
                .append(_description)
                .append(_permissionType)
                .hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Checks identity, then type, and delegates to the private overload; instanceof also rules
        // out null.
        return this == obj || obj instanceof DynamicPermission && equals((DynamicPermission)obj);
    }

    private boolean equals(DynamicPermission obj) {
        return new EqualsBuilder()
                .append(_name, obj._name)
                .append(_description, obj._description)
                .append(_permissionType, obj._permissionType)
                .isEquals();
    }

    /**
     * reflectionToString prints every field, including the ones no constructor sets.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}

/*
 * Holds permission states for a definition that also carry a key and value, layered on
 * DefinitionPermissionStates and PermissionTypeStates. Constructors chain down to the
 * five-argument form, which passes key and value through the inherited defaultIfNull. The static
 * valueOf factories build instances with a null permission map, for use as lookup or comparison
 * probes. compareTo first requires the parent comparison to pass, then checks key and value unless
 * the comparison modes say to ignore them. equals and hashCode combine the parent's result with
 * key and value.
 */
package com.lorlarix.footprints.core.security.permission;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ComplexPermissionStates<P extends Permission>
        extends DefinitionPermissionStates<P> {
    private static final long serialVersionUID = 1499821818079304256L;

    private String _key;
    private String _value;

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public ComplexPermissionStates(Map<P, Boolean> permissions,
                                   PermissionType permissionType,
                                   Long ownerId,
                                   String key,
                                   String value) {
        super(permissions, permissionType, ownerId);
        // Key and value are normalized through defaultIfNull here, but setKey and setValue store
        // whatever they are given.
        this._key = defaultIfNull(key);
        this._value = defaultIfNull(value);
    }

    public ComplexPermissionStates(Map<P, Boolean> permissions,
                                   PermissionType permissionType,
                                   Long ownerId,
                                   String key) {
        this(permissions, permissionType, ownerId, key, null);
    }

    public ComplexPermissionStates(Map<P, Boolean> permissions,
                                   PermissionType permissionType,
                                   Long ownerId) {
        this(permissions, permissionType, ownerId, null, null);
    }

    public static ComplexPermissionStates<Permission>
    valueOf(PermissionType permissionType, Long ownerId, String key) {
        return new ComplexPermissionStates<>(null, permissionType, ownerId, key);
    }

    public static ComplexPermissionStates<Permission> valueOf(PermissionType permissionType,
                                                              Long ownerId) {
        return new ComplexPermissionStates<>(null, permissionType, ownerId);
    }

    /**
     * Unlike the other two overloads, this one returns the raw type.
     */
    public static ComplexPermissionStates valueOf(PermissionType permissionType,
                                                  Long ownerId,
                                                  String key,
                                                  String value) {
        return new ComplexPermissionStates<>(null, permissionType, ownerId, key, value);
    }

    /**
     * The parent check runs first; if it fails, key and value are never examined.
     */
    @Override
    public boolean compareTo(PermissionStates o, PermissionStatesComparisonMode... modes) {
        if (!super.compareTo(o, modes)) {
            return false;
        }

        // When o is not a complex state, the parent comparison alone decides, so a plain
        // DefinitionPermissionStates can match a complex one.
        if (ComplexPermissionStates.class.isAssignableFrom(o.getClass())) {
            EqualsBuilder b = new EqualsBuilder();
            ComplexPermissionStates complexPermissionStates = (ComplexPermissionStates) o;
            if (isComparisonMode(PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES, modes)) {
                b.append(true, true);
            }

            // The key of o is skipped when isIgnoring says so under the given modes; otherwise it
            // must equal this key, with null matching null. The value below follows the same rule.
            if (!isIgnoring(complexPermissionStates.getKey(), modes)) {
                b.append(complexPermissionStates.getKey(), _key);
            }
            if (!isIgnoring(complexPermissionStates.getValue(), modes)) {
                b.append(complexPermissionStates.getValue(), _value);
            }

            return b.isEquals();
        }
        return true;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(39, 47)
                .append(super.hashCode())
                .append(_key)
                .append(_value)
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

        if (obj instanceof ComplexPermissionStates) {
            final ComplexPermissionStates theOther = (ComplexPermissionStates) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(theOther))
                    .append(_key, theOther._key)
                    .append(_value, theOther._value)
                    .isEquals();
        }

        return false;
    }

}

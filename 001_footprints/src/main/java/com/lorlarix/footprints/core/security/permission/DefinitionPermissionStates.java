/*
 * Adds a definition id to the permission map and type held by PermissionTypeStates. The id is
 * normalized through the inherited defaultIfNull at construction and is final afterwards. A state
 * counts as default when that id equals DEFAULT_LONG_VALUE. compareTo and equals each start from
 * the parent's result and then compare the definition id.
 */
package com.lorlarix.footprints.core.security.permission;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefinitionPermissionStates<P extends Permission>
        extends PermissionTypeStates<P> {
    private static final long serialVersionUID = 5664054162712613922L;

    private final Long _definitionId;

    public Long getDefinitionId() {
        return _definitionId;
    }

    public DefinitionPermissionStates(Map<P, Boolean> permissions,
                                      PermissionType permissionType,
                                      Long ownerId) {
        super(permissions, permissionType);
        this._definitionId = defaultIfNull(ownerId);
    }

    /**
     * Raw-typed factory that builds an instance with a null permission map.
     */
    public static DefinitionPermissionStates valueOf(PermissionType permissionType,
                                                     Long ownerId) {
        return new DefinitionPermissionStates(null, permissionType, ownerId);
    }

    /**
     * Whether a state is default depends only on the definition id, not on the permission map or
     * type.
     */
    @Override
    public boolean isDefaultState() {
        return DEFAULT_LONG_VALUE.equals(_definitionId);
    }

    /**
     * reflectionToString lists this object's fields through reflection, including inherited ones.
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public boolean compareTo(PermissionStates o, PermissionStatesComparisonMode... modes) {
        if (!super.compareTo(o, modes)) {
            return false;
        }

        // When o is not a definition state, or isIgnoring says its definition id can be skipped
        // under the modes, the parent's result stands alone.
        final boolean isDefinitionState = DefinitionPermissionStates.class.isAssignableFrom(o.getClass());
        if (isDefinitionState && !isIgnoring(((DefinitionPermissionStates) o).getDefinitionId(), modes)) {
            EqualsBuilder b = new EqualsBuilder();
            b.append(((DefinitionPermissionStates) o).getDefinitionId(), _definitionId);
            return b.isEquals();
        }
        return true;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(39, 47)
                .append(super.hashCode())
                .append(_definitionId)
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

        if (obj instanceof DefinitionPermissionStates) {
            final DefinitionPermissionStates theOther = (DefinitionPermissionStates) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(theOther))
                    .append(_definitionId, theOther._definitionId)
                    .isEquals();
        }

        return false;
    }

}

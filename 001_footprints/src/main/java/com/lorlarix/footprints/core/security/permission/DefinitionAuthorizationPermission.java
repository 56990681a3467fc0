/*
 * Narrows an authorization permission to a single definition id inside its container. Equality and
 * hashing add the definition id to the parent's permission-only check, so the container id still
 * plays no part.
 */
package com.lorlarix.footprints.core.security.permission;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DefinitionAuthorizationPermission
        extends AuthorizationPermission {

    private static final long serialVersionUID = 5714544947833418212L;

    /**
     * Set only in the constructor; there is no setter.
     */
    private long _definitionId;

    public long getDefinitionId() {
        return _definitionId;
    }

    public DefinitionAuthorizationPermission(Permission permission,
                                             long containerDefinitionId,
                                             long definitionId) {
        super(permission, containerDefinitionId);
        _definitionId = definitionId;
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

        // A ComplexDefinitionAuthorizationPermission also passes this check, so comparing from
        // this side considers only permission and definition id, not key and value.
        if (obj instanceof DefinitionAuthorizationPermission) {
            final DefinitionAuthorizationPermission theOther =
                    (DefinitionAuthorizationPermission) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(theOther))
                    .append(_definitionId, theOther._definitionId)
                    .isEquals();
        }

        return false;
    }

}

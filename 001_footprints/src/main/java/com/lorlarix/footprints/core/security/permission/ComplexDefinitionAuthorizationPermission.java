/*
 * Extends a definition-scoped authorization permission with an optional key and value string, so a
 * grant can be narrowed below the definition level. The shorter constructors chain into the
 * five-argument one, passing null for whatever they omit. Equality and hashing build on the
 * parent's result. Two instances therefore match only when permission and definition id match and
 * key and value are equal, with null matching null.
 */
package com.lorlarix.footprints.core.security.permission;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ComplexDefinitionAuthorizationPermission
        extends DefinitionAuthorizationPermission {

    private static final long serialVersionUID = -4806140167722580488L;

    private String _key;
    private String _value;

    public String getKey() {
        return _key;
    }

    /**
     * The key can be changed after construction; the value has no setter and is fixed by the
     * constructor.
     */
    public void setKey(String key) {
        this._key = key;
    }

    public String getValue() {
        return _value;
    }

    public ComplexDefinitionAuthorizationPermission(Permission permission,
                                                    long containerDefinitionId,
                                                    long definitionId) {
        this(permission, containerDefinitionId, definitionId, null, null);
    }

    public ComplexDefinitionAuthorizationPermission(Permission permission,
                                                    long containerDefinitionId,
                                                    long definitionId,
                                                    String key) {
        this(permission, containerDefinitionId, definitionId, key, null);
    }

    public ComplexDefinitionAuthorizationPermission(Permission permission,
                                                    long containerDefinitionId,
                                                    long definitionId,
                                                    String key,
                                                    String value) {
        super(permission, containerDefinitionId, definitionId);
        this._key = key;
        this._value = value;
    }

    /**
     * Folds the parent's hash (permission plus definition id) together with key and value;
     * HashCodeBuilder accepts a null key or value.
     */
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

        // A subclass such as DynamicItemAuthorizationPermission also passes this instanceof check,
        // though that subclass's own equals adds further fields.
        if (obj instanceof ComplexDefinitionAuthorizationPermission) {
            final ComplexDefinitionAuthorizationPermission theOther =
                    (ComplexDefinitionAuthorizationPermission) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(theOther))
                    .append(_key, theOther._key)
                    .append(_value, theOther._value)
                    .isEquals();
        }

        return false;
    }

}

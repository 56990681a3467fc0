/*
 * Wraps a Hibernate Type so that a null value still carries a type. The constructor requires a
 * non-null type, while the setter stores whatever it is given.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.hibernate.type.Type;

public class NullValue implements Serializable {

    private static final long serialVersionUID = 3583112392234813653L;

    private Type _nullValueType;

    /**
     * @return the nullValueType
     */
    public Type getNullValueType() {
        return _nullValueType;
    }

    /**
     * @param nullValueType the nullValueType to set
     */
    public void setNullValueType(Type nullValueType) {
        _nullValueType = nullValueType;
    }

    /**
     * Validate.notNull throws with the given message when the type is null, so every constructed
     * instance starts out with a type.
     */
    public NullValue(Type nullValueType) {
        Validate.notNull(nullValueType, "nullValueType is null");
        _nullValueType = nullValueType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NullValue [_nullValueType=").append(_nullValueType).append("]");
        return builder.toString();
    }
}

package com.lorlarix.footprints.core.domain.core;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type of a mutable value stored as its text in one column: the subclass writes the
 * value as text and reads it back; copies, comparisons and the cache go through the text form, so
 * that changes to the entity's value are seen by the dirty check.
 */
public abstract class TextUserType implements UserType {

    /**
     * @return the text of the value, null for null
     */
    protected abstract String toText(Object value);

    /**
     * @return the value of the stored text (which may be null)
     */
    protected abstract Object fromText(String text);

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(toText(x), toText(y));
    }

    @Override
    public int hashCode(Object x) {
        return Objects.hashCode(toText(x));
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
            throws SQLException {
        return fromText(rs.getString(names[0]));
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
            throws SQLException {
        final String text = toText(value);
        if (text == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, text);
        }
    }

    @Override
    public Object deepCopy(Object value) {
        return value == null ? null : fromText(toText(value));
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) {
        return toText(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return fromText((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return deepCopy(original);
    }
}

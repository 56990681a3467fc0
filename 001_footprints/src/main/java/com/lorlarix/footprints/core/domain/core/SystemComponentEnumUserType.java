/*
 * Maps SystemComponent values to and from an INTEGER column for Hibernate, storing each component
 * by its id.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;

public class SystemComponentEnumUserType extends EnumUserType<SystemComponent> {
    private final int _sqlType = Types.INTEGER;

    public SystemComponentEnumUserType() {
        super(SystemComponent.class);
    }

    @SuppressWarnings("nls")
    @Override public int[] sqlTypes() {
         return new int[] { _sqlType };
    }

    @Override
    public Object nullSafeGet(
            final ResultSet rs,
            final String[] names,
            final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException {
        NopUtils.unused(session, owner);

        // getLong yields 0 for SQL NULL, so wasNull is what tells a real NULL apart. A stored 0 is
        // also read as no component, and any other id, such as 3, goes to SystemComponent.getById.
        final Long id = rs.getLong(names[0]);
        if (rs.wasNull())
            return null;

        if (id == 0)
            return null;
        return SystemComponent.getById(id);
    }

    @SuppressWarnings("boxing")
    @Override
    public void nullSafeSet(
            PreparedStatement st,
            Object value,
            int index,
            SessionImplementor session) throws HibernateException, SQLException {
        NopUtils.unused(session);

        // A null component is written as an INTEGER NULL. Otherwise the component's id is bound
        // with the same INTEGER type that sqlTypes reports.
        if (value == null) {
            st.setNull(index, _sqlType);
        } else {
            final Long id = ((SystemComponent) value).getId();
            st.setObject(index, id, _sqlType);
        }
    }
}

/*
 * Maps an enum property to one VARCHAR column for Hibernate. It reads the stored name into a
 * constant of the class given to the constructor and writes the constant's name back. Enum
 * constants are immutable singletons, so copying, cache assembly and merging all pass the same
 * instance through, and equality is identity.
 */
package com.lorlarix.footprints.core.domain.core;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type that stores an enum constant by its name in a VARCHAR column. Subclasses
 * override the column type and the conversion where the column holds something else.
 */
public abstract class EnumUserType<E extends Enum<E>> implements UserType {
  private final Class<E> _enumClass;

  protected EnumUserType( final Class<E> enumClass ) {
    _enumClass = enumClass;
  }

  @Override
  public int[] sqlTypes() {
    return new int[] { Types.VARCHAR };
  }

  @Override
  public Class<E> returnedClass() {
    return _enumClass;
  }

  @Override
  public Object nullSafeGet( final ResultSet rs, final String[] names, final SessionImplementor session,
      final Object owner ) throws HibernateException, SQLException {
    final String name = rs.getString( names[0] );
    // wasNull can only be asked after getString has read the column. A stored name that matches no
    // constant makes Enum.valueOf throw IllegalArgumentException, for example after a constant is
    // renamed.
    return rs.wasNull() ? null : Enum.valueOf( _enumClass, name );
  }

  @Override
  public void nullSafeSet( final PreparedStatement st, final Object value, final int index,
      final SessionImplementor session ) throws HibernateException, SQLException {
    if ( value == null ) {
      st.setNull( index, Types.VARCHAR );
    } else {
      // Writes name(), not the ordinal, so reordering constants keeps stored rows valid while
      // renaming them does not.
      st.setString( index, ( (Enum<?>) value ).name() );
    }
  }

  @Override
  public boolean equals( final Object x, final Object y ) {
    // Identity is enough because each enum constant exists once. Null equals only null.
    return x == y;
  }

  @Override
  public int hashCode( final Object x ) {
    return Objects.hashCode( x );
  }

  @Override
  public Object deepCopy( final Object value ) {
    return value;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public Serializable disassemble( final Object value ) {
    // Enum constants are Serializable, so this cast holds for any value of the mapped enum, and
    // null passes through unchanged.
    return (Serializable) value;
  }

  @Override
  public Object assemble( final Serializable cached, final Object owner ) {
    return cached;
  }

  @Override
  public Object replace( final Object original, final Object target, final Object owner ) {
    return original;
  }
}

/*
 * Hibernate user type that stores a UsefulnessCode as its one-letter code in a VARCHAR column and
 * turns that letter back into the constant on read.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;

public class UsefulnessCodeType extends EnumUserType<UsefulnessCode> {

  /**
   * Constructor.
   */
  public UsefulnessCodeType() {
    super( UsefulnessCode.class );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object nullSafeGet( final ResultSet rs, final String[] names, final SessionImplementor session,
      final Object owner )
          throws HibernateException, SQLException {
    NopUtils.unused( session, owner );
    // Only the first column name is read, and wasNull must follow getString so that a SQL NULL
    // yields a null result instead of a code lookup.
    final String name = rs.getString( names[0] );
    UsefulnessCode result = null;
    if ( !rs.wasNull() ) {
      // The stored letter is resolved through getByCode and then back through its constant name,
      // so "N" read from the column gives NO.
      result = Enum.valueOf( UsefulnessCode.class, UsefulnessCode.getByCode( name ).name() );
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void nullSafeSet( final PreparedStatement st, final Object value,
      final int index, final SessionImplementor session )
          throws HibernateException, SQLException {
    NopUtils.unused( session );
    final UsefulnessCode usefulnessCode = (UsefulnessCode) value;
    // Casting null above is legal, so the null check can follow it; a null value writes SQL NULL
    // typed as VARCHAR, otherwise the letter is written.
    if ( null == value ) {
      st.setNull( index, Types.VARCHAR );
    } else {
      st.setString( index, usefulnessCode.getCode() );
    }
  }
}

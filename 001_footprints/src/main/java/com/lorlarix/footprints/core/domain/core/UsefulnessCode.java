/*
 * Three usefulness answers, each carrying a one-letter code and a display text, with lookup done
 * by that code rather than by constant name.
 */
package com.lorlarix.footprints.core.domain.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public enum UsefulnessCode {

  YES("Y", "Yes"), //$NON-NLS-1$ //$NON-NLS-2$
  NO("N", "No"), //$NON-NLS-1$ //$NON-NLS-2$
  YES_BUT_INACCURATE(
      "I", "Yes, but inaccurate"); //$NON-NLS-1$ //$NON-NLS-2$

  private String _code;

  private String _description;

  public String getCode() {
    return _code;
  }

  /**
   * Changes the shared constant for every caller in the JVM, after which getByCode matches only
   * the new letter.
   */
  void setCode( final String code ) {
    this._code = code;
  }

  public String getDescription() {
    return _description;
  }

  void setDescription( final String description ) {
    this._description = description;
  }

  UsefulnessCode( final String code, final String description ) {
    Validate.notNull( code );
    Validate.notNull( description );
    this._code = code;
    this._description = description;
  }

  /**
   * Linear, case-sensitive scan over values(): getByCode("I") returns YES_BUT_INACCURATE, an
   * unknown letter such as "y" returns null, and a null code throws from Validate.notNull.
   */
  public static UsefulnessCode getByCode( final String code ) {
    Validate.notNull( code );
    for ( final UsefulnessCode usefulnessCode : UsefulnessCode.values() ) {
      if ( usefulnessCode.getCode().equals( code ) ) {
        return usefulnessCode;
      }
    }
    return null;
  }

  /**
   * Builds a new modifiable list on each call, in declaration order YES, NO, YES_BUT_INACCURATE.
   */
  public static List<UsefulnessCode> getUsefullnessCode() {
    final List<UsefulnessCode> usefulnessCodes = new ArrayList<UsefulnessCode>();
    for ( final UsefulnessCode usefulnessCode : UsefulnessCode.values() ) {
      usefulnessCodes.add( usefulnessCode );
    }
    return usefulnessCodes;

  }

}

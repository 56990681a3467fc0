/*
 * Declares the staging table's id column constraint as MANDATORY, with no accompanying constraint
 * value.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.core.dataaccess.ColumnConstraintSpecification;
import com.lorlarix.footprints.core.dataaccess.ColumnConstraintType;

import java.io.Serializable;

/**
 * Specifies the primary id used in staging tables.
 */
public class StagingTableIdConstraintSpecification implements ColumnConstraintSpecification, Serializable {

  private static final long serialVersionUID = 8342130104576859343L;

  @Override
  public ColumnConstraintType getColumnConstraintType() {
    return ColumnConstraintType.MANDATORY;
  }

  @Override
  public Integer getValue() {
    return null;
  }
}

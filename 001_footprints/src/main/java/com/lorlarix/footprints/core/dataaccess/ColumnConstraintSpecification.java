package com.lorlarix.footprints.core.dataaccess;

/**
 * Specification of a column constraint.
 * 
 */
public interface ColumnConstraintSpecification {

    /**
     * Returns type of this constraint.
     * 
     * @return Constraint type.
     */
    ColumnConstraintType getColumnConstraintType();

    /**
     * Returns the integer value of this constraint for those constraint types that specify an integer (e.g.
     * required field length)
     * 
     * @return Constraint value.
     */
    Integer getValue();
}

package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Persistent specification of a column constraint.
 * 
 */
final class ColumnConstraintSpecificationPersistent implements DomainObject, ColumnConstraintSpecification {

    /**
     * Changing this breaks reading instances serialized with the current value.
     */
    private static final long serialVersionUID = -2297334554465772836L;

    /**
     * Id (primary key) of field constraint
     */
    private Long _id;

    /**
     * Returns ID of this field constraint.
     *
     * @return ID of this field constraint.
     */
    @Override
    public Long getId() {
        // Null until setId is called; neither constructor assigns it.
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    /**
     *  Type of constraint.
     */
    private ColumnConstraintType _columnConstraintType;

    /**
     * Returns type of this constraint.
     * 
     * @return Constraint type.
     */
    @Override
    public ColumnConstraintType getColumnConstraintType() {
        return _columnConstraintType;
    }

    public void setColumnConstraintType(ColumnConstraintType fieldConstraintDefinitionType) {
        _columnConstraintType = fieldConstraintDefinitionType;
    }

    /**
     * Integer value of this constraint.
     * For those constraint types that specify an integer, e.g. required field
     * length.
     * This property is optional.
     */
    private Integer _value;

    /**
     * Returns the integer value of this constraint for those constraint types that specify an integer (e.g.
     * required field length)
     * 
     * @return Constraint value.
     */
    @Override
    public Integer getValue() {
        // May be null; only constraint types that specify an integer carry a value.
        return _value;
    }

    public void setValue(Integer value) {
        _value = value;
    }

    /**
     * Protected constructor - new instances should be constructed using the other constructors.
     */
    protected ColumnConstraintSpecificationPersistent() {
        // Intentionally empty
    }

    /**
     * Constructor for class.
     *
     * @param fieldConstraintDefinitionType Type of this constraint.
     */
    ColumnConstraintSpecificationPersistent(ColumnConstraintType fieldConstraintDefinitionType) {
        // Leaves the value null, as for constraint types without a number.
        _columnConstraintType = fieldConstraintDefinitionType;
    }

    /**
     * Constructor for class.
     *
     * @param fieldConstraintDefinitionType Type of this constraint.
     * @param value Integer value of this constraint (e.g. required field length)
     */
    ColumnConstraintSpecificationPersistent(ColumnConstraintType fieldConstraintDefinitionType,
            Integer value) {
        _columnConstraintType = fieldConstraintDefinitionType;
        _value = value;
    }

    /**
     * @see Object#toString()
     *
     * @return A string which represents the state of this object
     */
    @Override
    public String toString() {
        // Lists every non-static field by reflection, so fields added later show up without
        // changes here. The output starts with the class name and identity hash.
        ReflectionToStringBuilder stringBuilder = new ReflectionToStringBuilder(this);

        return stringBuilder.toString();
    }
}

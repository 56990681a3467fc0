/*
 * Persisted form of a dynamic column: a name, a logical type, a reference id and constraints, plus
 * an id and deleted date for storage. It also has one value slot per Java type and a separately
 * settable mutable column name. The copy constructor turns any DynamicColumnSpecification into
 * this class, rebuilding each constraint as a ColumnConstraintSpecificationPersistent. Equality
 * and hashing use only the name.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

final class DynamicColumnSpecificationPersistent implements DomainObject, DynamicColumnSpecification {

	private static final long serialVersionUID = -940285872928541114L;

	private Long _id;

	private String _name;
	
	/**
	 * Starts equal to _name in the constructors but can be changed independently; equality ignores
	 * it.
	 */
	private String _mutableColumnName;
	
	private Date _deletedDate;
	
	private LogicalDataType _logicalDataType;
	
	/**
	 * These value slots are set independently; nothing here links which one is filled to
	 * _logicalDataType.
	 */
	private Integer _intValue;
	
	private Long _longValue;
	
	private String _stringValue;
	
	private Date _dateValue;
	
	private Timestamp _timestampValue;
	
	private Boolean _booleanValue;
	
	private String _multiSelectValue;
	
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getMutableColumnName() {
		return _mutableColumnName;
	}

	public void setMutableColumnName(String mutableColumnName) {
		_mutableColumnName = mutableColumnName;
	}

	public Date getDeletedDate() {
		return _deletedDate;
	}

	public void setDeletedDate(Date deletedDate) {
		_deletedDate = deletedDate;
	}

	public LogicalDataType getLogicalDataType() {
		return _logicalDataType;
	}

	public void setLogicalDataType(LogicalDataType fieldType) {
		_logicalDataType = fieldType;
	}

	public Integer getIntValue() {
		return _intValue;
	}

	public void setIntValue(Integer intValue) {
		_intValue = intValue;
	}

	public Long getLongValue() {
		return _longValue;
	}

	public void setLongValue(Long longValue) {
		_longValue = longValue;
	}

	public String getStringValue() {
		return _stringValue;
	}

	public void setStringValue(String stringValue) {
		_stringValue = stringValue;
	}

	public Date getDateValue() {
		return _dateValue;
	}

	public void setDateValue(Date dateValue) {
		_dateValue = dateValue;
	}

	public Timestamp getTimestampValue() {
		return _timestampValue;
	}

	public Boolean getBooleanValue() {
		return _booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		_booleanValue = booleanValue;
	}

	public String getMultiSelectValue() {
		return _multiSelectValue;
	}
	
	public void setMultiSelectValue(String multiSelectValue) {
		_multiSelectValue = multiSelectValue;
	}
	
	public void setTimestampValue(Timestamp timestampValue) {
		_timestampValue = timestampValue;
	}
	
	/**
	 * Starts as an empty set, so the getter returns null only if null is passed to the setter.
	 */
	private Set<ColumnConstraintSpecificationPersistent> _columnConstraintSpecifications = new HashSet<ColumnConstraintSpecificationPersistent>();

	private Long _referenceId;

	/**
	 * Primitive, so the getter's Boolean is never null. The copy constructor unboxes the source's
	 * Boolean, so a null there throws NullPointerException.
	 */
	private boolean _isJournalingField;

	public Set<ColumnConstraintSpecificationPersistent> getColumnConstraintSpecifications() {
		return _columnConstraintSpecifications;
	}
	
	public void setColumnConstraintSpecifications(
			Set<ColumnConstraintSpecificationPersistent> columnConstraintSpecifications) {
		_columnConstraintSpecifications = columnConstraintSpecifications;
	}

	public Long getReferenceId() {
		return _referenceId;
	}

	public void setReferenceId(Long referenceId) {
		_referenceId = referenceId;
	}

	public void setIsJournalingField(boolean isJournalingField) {
		this._isJournalingField = isJournalingField;
	}
	
	public Boolean getIsJournalingField() {
		return _isJournalingField;
	}

	@Override
	public boolean isVirtualColumn() {
		// Always false for this class.
		return false;
	}

	/**
	 * Leaves every field null or default except the empty constraint set.
	 */
	protected DynamicColumnSpecificationPersistent() {
	}

	/**
	 * The mutable column name starts as a copy of the name.
	 */
	DynamicColumnSpecificationPersistent(String name, LogicalDataType fieldType, Long referenceId) {
		_name = name;
		_mutableColumnName = name;
		_logicalDataType = fieldType;
		_referenceId = referenceId;
	}

	/**
	 * The id, deleted date, mutable-name changes and value slots are not copied. The new instance
	 * starts with a null id and only name, type, reference id, journaling flag and rebuilt
	 * constraints.
	 */
	DynamicColumnSpecificationPersistent(DynamicColumnSpecification dynamicColumnSpecification) {
		this(dynamicColumnSpecification.getName(), dynamicColumnSpecification.getLogicalDataType(), dynamicColumnSpecification.getReferenceId());
		_isJournalingField = dynamicColumnSpecification.getIsJournalingField();
		// Clears the freshly created empty set before the constraints are copied in.
		_columnConstraintSpecifications.clear();
		for (ColumnConstraintSpecification columnConstraintSpecification : dynamicColumnSpecification.getColumnConstraintSpecifications()) {
			ColumnConstraintSpecificationPersistent constraintSpecificationPersistent = new ColumnConstraintSpecificationPersistent(columnConstraintSpecification.getColumnConstraintType(), columnConstraintSpecification.getValue());
			_columnConstraintSpecifications.add(constraintSpecificationPersistent);
		}
	}

	/**
	 * Hashes only _name, matching equals.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(_name);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Accepts only this class, then compares names. Two columns named "a" with different types
		// are equal, and two null names are equal too.
		return (this == other) || ((other instanceof DynamicColumnSpecificationPersistent) && equals((DynamicColumnSpecification) other));
	}

	/**
	 * Takes the interface type but is reached only with instances of this class.
	 */
	private boolean equals(DynamicColumnSpecification other) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(_name, other.getName());
		return builder.isEquals();
	}

	@Override
	public String toString() {
		// Reflection includes every field, including the constraint set and value slots.
		return new ReflectionToStringBuilder(this).toString();
	}
}

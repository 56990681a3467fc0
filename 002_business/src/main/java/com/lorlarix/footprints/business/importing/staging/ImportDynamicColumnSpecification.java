/*
 * Describes one column of an import staging table. It keeps the name as it appears in the source
 * and a normalized name, and it reports the normalized name as the column name. A column is text
 * with no constraint unless the four-argument constructor supplies a type and an id constraint.
 * Equality and hashing use only the normalized name, so a hash set of these keeps one column for
 * each normalized name.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.core.dataaccess.ColumnConstraintSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class ImportDynamicColumnSpecification implements DynamicColumnSpecification, Serializable {

	private static final long serialVersionUID = -5809230813215041010L;
	private String _originalFieldName;
	private String _normalizedFieldName;
	/**
	 * TEXT is the default for columns built with the two-argument constructor; the four-argument
	 * constructor overwrites it with whatever it is given, including null.
	 */
	private LogicalDataType _logicalDataType = LogicalDataType.TEXT;
	private StagingTableIdConstraintSpecification _columnConstraintSpecification;

	/**
	 * Only the original name is checked for null. The normalized name is stored as given, and
	 * equals, hashCode and getName all depend on it.
	 */
	public ImportDynamicColumnSpecification(final String originalFieldName, final String normalizedFieldName) {
		super();
		Validate.notNull(originalFieldName);
		_originalFieldName = originalFieldName;
		_normalizedFieldName = normalizedFieldName;
	}

	public ImportDynamicColumnSpecification(final String originalFieldName, final String normalizedFieldName, final LogicalDataType logicalDataType,
			final StagingTableIdConstraintSpecification columnConstraintSpecification) {
		super();
		Validate.notNull(originalFieldName);
		_originalFieldName = originalFieldName;
		_normalizedFieldName = normalizedFieldName;

		_logicalDataType = logicalDataType;
		_columnConstraintSpecification = columnConstraintSpecification;

	}

	/**
	 * @see com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification#getName()
	 */
	@Override
	public String getName() {

		return _normalizedFieldName;
	}

	/**
	 * @see com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification#getLogicalDataType()
	 */
	@Override
	public LogicalDataType getLogicalDataType() {

		return _logicalDataType;
	}

	/**
	 * @see com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification#getColumnConstraintSpecifications()
	 */
	@Override
	public Set<ColumnConstraintSpecification> getColumnConstraintSpecifications() {
		// A new set is built on each call, so a caller that changes it does not change this
		// column. The set is empty when no constraint was given and holds one entry otherwise.
		Set<ColumnConstraintSpecification> constraints = new HashSet<>();
		if (_columnConstraintSpecification != null) {
			constraints.add(_columnConstraintSpecification);
		}
		return constraints;
	}

	/**
	 * @see com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification#getReferenceId()
	 */
	@Override
	public Long getReferenceId() {
		return null;
	}

	/**
	 * @see com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification#getIsJournalingField()
	 */
	@Override
	public Boolean getIsJournalingField() {
		return false;
	}

	@Override
	public boolean isVirtualColumn() {

		return false;
	}

	public String getNormalizedFieldName() {
		return _normalizedFieldName;
	}

	public String getOriginalFieldName() {
		return _originalFieldName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the normalized name feeds the hash, which matches equals. Two columns with original
		// names "Name" and "name" that normalize to the same text count as equal, and a set keeps
		// only the first one added.
		result = prime * result + _normalizedFieldName.hashCode();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ImportDynamicColumnSpecification other = (ImportDynamicColumnSpecification) obj;
		if (_normalizedFieldName == null) {
			if (other._normalizedFieldName != null) {
				return false;
			}
		} else if (!_normalizedFieldName.equals(other._normalizedFieldName)) {
			return false;
		}
		return true;
	}

}

/*
 * Persisted form of a dynamic index: a name, an index type, an ordered column list and a deleted
 * date, plus a database id. Equality and hashing use only the name. The copy constructor takes
 * just the name and type from another specification, so its columns stay null until set.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class DynamicIndexSpecificationPersistent implements DynamicIndexSpecification, DomainObject {

	private static final long serialVersionUID = 5860904179919778214L;

	private Long _id;

	private String _name;

	private DynamicIndexType _indexType;

	/**
	 * One list read and written by getColumns/setColumns and by get/setDynamicColumnSpecifications
	 * alike; it is null until one of the setters runs.
	 */
	private List<DynamicColumnSpecificationPersistent> _columns;
	
	private Date _deletedDate;

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public DynamicIndexType getIndexType() {
		return _indexType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DynamicColumnSpecificationPersistent> getDynamicColumnSpecifications() {
		return _columns;
	}

	public List<DynamicColumnSpecificationPersistent> getColumns() {
		return _columns;
	}	
	
	public void setColumns(List<DynamicColumnSpecificationPersistent> columns) {
		this._columns = columns;
	}
	
	/**
	 * Private, so only this class or reflection can assign the id.
	 */
	@SuppressWarnings("unused")
	private void setId(Long id) {
		_id = id;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setIndexType(DynamicIndexType indexType) {
		_indexType = indexType;
	}
	
	public Date getDeletedDate() {
		return _deletedDate;
	}

	public void setDeletedDate(Date deletedDate) {
		_deletedDate = deletedDate;
	}
	
	public DynamicIndexSpecificationPersistent() {
	}

	/**
	 * Columns are not copied, so they remain null, and the id stays null.
	 */
	public DynamicIndexSpecificationPersistent(DynamicIndexSpecification indexSpec) {
		_name = indexSpec.getName();
		_indexType = indexSpec.getIndexType();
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
		// Only another instance of this class with an equal name (both null counts) is equal; type
		// and columns are ignored.
		return (this == other) || ((other instanceof DynamicIndexSpecificationPersistent) && equals((DynamicIndexSpecificationPersistent) other));
	}

	private boolean equals(DynamicIndexSpecificationPersistent other) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(_name, other.getName());
		return builder.isEquals();
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}

	public void setDynamicColumnSpecifications(List<DynamicColumnSpecificationPersistent> columns) {
		_columns = columns;
	}
}

/*
 * In-memory index specification with no id or deleted date, built through setters. It holds
 * columns of any DynamicColumnSpecification subtype. Equality and hashing use only the name.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class DynamicIndexSpecificationRuntime implements DynamicIndexSpecification {

	private static final long serialVersionUID = 5860904179919778214L;
	
	private String _name;
	
	private DynamicIndexType _indexType;

	/**
	 * Starts null and is stored as given, without a copy.
	 */
	private List<? extends DynamicColumnSpecification> _dynamicColumnSpecifications;	
	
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
	public <T extends DynamicColumnSpecification> List<T> getDynamicColumnSpecifications() {
		return (List<T>) _dynamicColumnSpecifications;
	}

	public <T extends DynamicColumnSpecification> void setDynamicColumnSpecifications(List<T> dynamicColumnSpecifications) {
		_dynamicColumnSpecifications = dynamicColumnSpecifications;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setIndexType(DynamicIndexType indexType) {
		_indexType = indexType;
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
		// Instances are equal when their names are equal, including two null names.
		return (this == other) || ((other instanceof DynamicIndexSpecificationRuntime) && equals((DynamicIndexSpecificationRuntime) other));
	}

	private boolean equals(DynamicIndexSpecificationRuntime other) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(_name, other.getName());
		return builder.isEquals();
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}
}

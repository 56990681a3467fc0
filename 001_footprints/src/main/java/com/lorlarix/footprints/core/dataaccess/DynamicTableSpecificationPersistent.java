/*
 * Persisted form of a dynamic table specification. It holds a database id, name, schema and
 * reference id, plus a batch id and publishing status. Column and index specifications are kept in
 * sets that start empty. The copy constructor takes only name and schema from another
 * specification, and its reference id comes from the separate argument. No equals or hashCode is
 * defined, so two instances are equal only when they are the same object.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

final class DynamicTableSpecificationPersistent implements DynamicTableSpecification, DomainObject {

	private static final long serialVersionUID = -4496787072922617628L;

	private Long _id;

	private String _name;
	
	private String _schemaName;

	private Long _referenceId;

	private Long _batchId;

	private DynamicTableSpecificationStatus _status;
	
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

	public String getSchemaName() {
		return _schemaName;
	}

	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}

	/**
	 * Sets use the elements' name-based equality, so columns or indexes with a duplicate name
	 * collapse into one entry.
	 */
	private Set<DynamicColumnSpecificationPersistent> _dynamicColumnSpecifications = new HashSet<DynamicColumnSpecificationPersistent>();

	private Set<DynamicIndexSpecificationPersistent> _dynamicIndexSpecifications = new HashSet<DynamicIndexSpecificationPersistent>();

	@Override
	public Set<DynamicColumnSpecificationPersistent> getDynamicColumnSpecifications() {
		return _dynamicColumnSpecifications;
	}

	public void setDynamicColumnSpecifications(Set<DynamicColumnSpecificationPersistent> dynamicColumnSpecifications) {
		_dynamicColumnSpecifications = dynamicColumnSpecifications;
	}

	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications() {
		return _dynamicIndexSpecifications;
	}

	public void setDynamicIndexSpecifications(Set<DynamicIndexSpecificationPersistent> dynamicIndexSpecifications) {
		_dynamicIndexSpecifications = dynamicIndexSpecifications;
	}

	@Override
	public Long getReferenceId() {
		return _referenceId;
	}

	public void setReferenceId(Long referenceId) {
		_referenceId = referenceId;
	}

	public Long getBatchId() {
		return _batchId;
	}

	public void setBatchId(Long batchId) {
		_batchId = batchId;
	}

	public DynamicTableSpecificationStatus getStatus() {
		return _status;
	}

	public void setStatus(DynamicTableSpecificationStatus status) {
		_status = status;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}

	protected DynamicTableSpecificationPersistent() {
	}

	DynamicTableSpecificationPersistent(String name) {
		_name = name;
	}

	/**
	 * Columns and indexes are not copied; both sets stay empty. The given referenceId wins over
	 * the source's own reference id.
	 */
	DynamicTableSpecificationPersistent(DynamicTableSpecification dynamicTableSpecification, Long referenceId) {
		_name = dynamicTableSpecification.getName();
		_schemaName = dynamicTableSpecification.getSchemaName();
		_referenceId = referenceId;
	}

	@Override
	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications(DatabaseProvider dbProvider) {
		NopUtils.unused(dbProvider);
		return getDynamicIndexSpecifications();
	}

	@Override
	public boolean shouldIncludePrimaryKey() {
		return true;
	}
}

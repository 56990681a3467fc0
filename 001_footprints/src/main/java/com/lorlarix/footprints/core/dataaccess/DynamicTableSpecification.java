/*
 * Describes a table by name, schema, columns, indexes and reference id. Index specifications can
 * also be requested for a given DatabaseProvider, and a flag tells whether to include a primary
 * key.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.util.Set;

public interface DynamicTableSpecification {

	String getName();

	String getSchemaName();

	/**
	 * @return The {@link DynamicColumnSpecification}s associated with this table.
	 */
	Set<? extends DynamicColumnSpecification> getDynamicColumnSpecifications();

	Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications();

	Long getReferenceId();

	public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications(DatabaseProvider dbProvider);
	
	boolean shouldIncludePrimaryKey();
}

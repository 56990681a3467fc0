package com.lorlarix.footprints.core.dataaccess;

import java.util.Set;

/**
 * Column definition shared by persisted and virtual columns; see isVirtualColumn.
 */
public interface DynamicColumnSpecification {

	String getName();

	LogicalDataType getLogicalDataType();

	/**
	 * @return The {@link ColumnConstraintSpecification}s associated with this column.
	 */
	Set<? extends ColumnConstraintSpecification> getColumnConstraintSpecifications();

	Long getReferenceId();

	Boolean getIsJournalingField();

	/**
	 * Utility method for allowing code to query whether this is a virtual column.
	 * 
	 * @return A flag indicating whether this is a virtual column.
	 */
	boolean isVirtualColumn();
}

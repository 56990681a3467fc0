/*
 * Describes a named index of one type over an ordered list of column specifications.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.util.List;

public interface DynamicIndexSpecification {

	String getName();

	DynamicIndexType getIndexType();

	<T extends DynamicColumnSpecification> List<T> getDynamicColumnSpecifications();
}

package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;

import java.util.Set;

/**
 * Presents objects that could be returned in SELECT clauses.
 */
public interface Selectable extends SqlBuilderable {
	
	void addReferencedTablesTo(Set<Table> tables);	
}

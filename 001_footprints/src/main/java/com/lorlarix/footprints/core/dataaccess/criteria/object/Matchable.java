package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;

import java.util.Set;

/**
 * Presents objects that could be inserted in WHERE clauses etc.
 */
public interface Matchable extends SqlBuilderable {
	
	void addReferencedTablesTo(Set<Table> tables);
}

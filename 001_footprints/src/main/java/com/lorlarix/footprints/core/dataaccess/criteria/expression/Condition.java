/*
 * A SQL-writing predicate that can also report which tables it touches by adding them to a set the
 * caller supplies.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Set;

public interface Condition extends SqlBuilderable {

	void addReferencedTablesTo(final Set<Table> tables);
}

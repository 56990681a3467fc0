/*
 * Base for selectable columns bound to one table; addReferencedTablesTo adds that table to the
 * caller's set, which compares entries with Table.equals.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import java.util.Set;

/**
 * Presents column objects in SQL query
 */
public abstract class Projection implements Selectable {
    
	private final Table _table;

    public Table getTable() {
        return _table;
    }

    public Projection(Table table) {
        _table = table;
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        tables.add(_table);
    }
}

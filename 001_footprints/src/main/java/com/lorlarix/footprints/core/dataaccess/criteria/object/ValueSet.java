package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;

/**
 * Marker interface for SQL-buildable value sets.
 */
public interface ValueSet extends SqlBuilderable {
    
}

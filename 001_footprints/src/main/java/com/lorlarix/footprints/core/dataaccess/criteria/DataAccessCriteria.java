package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

/**
 * A criteria that can be rendered as an SQL statement for a given database vendor.
 */
public interface DataAccessCriteria extends SqlBuilderable {
    /**
     * The vendor is passed at render time, so one criteria can give different SQL text per vendor.
     */
    public String toSql(DatabaseVendorType vendor);
}

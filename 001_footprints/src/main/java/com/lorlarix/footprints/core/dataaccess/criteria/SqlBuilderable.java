/*
 * Lets a query part append its SQL for a given vendor to a shared builder.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

public interface SqlBuilderable {
    void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor);
}

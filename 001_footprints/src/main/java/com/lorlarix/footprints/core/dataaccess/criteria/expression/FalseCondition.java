/*
 * An always-false predicate written as 1 = 0, for a query that must match no rows. It ignores the
 * vendor and references no tables.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

public class FalseCondition implements Condition {

	@Override
	public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
		NopUtils.unused(vendor);
		builder.build("1 = 0");
	}

	@Override
	public void addReferencedTablesTo(Set<Table> tables) {
		NopUtils.unused(tables);
	}
}

/*
 * Wraps a sub-select in EXISTS ( ... ), writing it with the same builder and vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

public class ExistsExpression implements Condition {

	private final DataAccessCriteria _selectCriteria;

	public ExistsExpression(final DataAccessCriteria select) {
		_selectCriteria = select;
	}

	@Override
	public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
		// A null sub-select writes nothing, so no text appears for this condition. The leading
		// space keeps EXISTS apart from any text before it.
		if(_selectCriteria != null) {
			builder.build(" EXISTS (");
			_selectCriteria.buildSql(builder, vendor);
			builder.build(")");
		}
	}

	/**
	 * Tables of the sub-select are not added to the outer query's table set.
	 */
	@Override
	public void addReferencedTablesTo(Set<Table> tables) {
		NopUtils.unused(tables);
	}
}

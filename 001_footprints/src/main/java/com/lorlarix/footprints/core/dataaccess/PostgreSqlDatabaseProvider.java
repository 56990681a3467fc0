package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

/**
 * Database provider for PostgreSQL. Its limits (columns per index, IN-list size, full text, function-based index
 * support) and the schema name are set where the bean is declared (core-beans.xml).
 */
public class PostgreSqlDatabaseProvider extends DatabaseProvider {

	@Override
	public DatabaseVendorType getDatabaseVendorType() {
		return DatabaseVendorType.POSTGRESQL;
	}

	/**
	 * Each select of a union is written in brackets: PostgreSQL takes a select with its own LIMIT inside a union only
	 * in brackets, which the criteria do not write (the TOP n form of other databases needs none).
	 */
	@Override
	public String buildQueryString(DataAccessCriteria query) {
		String queryString = super.buildQueryString(query);
		if (query instanceof DataAccessMultipleSelectCriteria) {
			for (DataAccessSelectCriteria select : ((DataAccessMultipleSelectCriteria) query).findSelectCriterias()) {
				String selectString = select.toSql(getDatabaseVendorType());
				queryString = queryString.replace(selectString, "(" + selectString + ")");
			}
		}
		return queryString;
	}
}

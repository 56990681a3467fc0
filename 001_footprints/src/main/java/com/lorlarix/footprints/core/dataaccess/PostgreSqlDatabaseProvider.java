package com.lorlarix.footprints.core.dataaccess;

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
}

/*
 * Catalogs the external database kinds the application can connect to. Each constant carries an
 * internal name, a type name, a JDBC URL template and a default port. A map built once at class
 * load resolves a kind from its internal name. The URL templates with placeholders hold three %s
 * slots, filled in the order the template shows them.
 */
package com.lorlarix.footprints.core.domain.business.externaldata;

import java.util.HashMap;
import java.util.Map;

public enum ExternalDatabase
{
	/**
	 * Each constant is built from, in order: the internal name (used as the lookup key), the type
	 * name, the URL template and the default port as a string.
	 */
	MYSQL("MySql", "MySQL", "jdbc:mysql://%s:%s/%s", "3306"),
	SQL_SERVER("Sql Server", "SQLSERVER", "jdbc:jtds:sqlserver://%s:%s/%s", "1433"),
	POSTGRESQL("Postgres", "Postgres", "jdbc:postgresql://%s:%s/%s", "5432"),
	/**
	 * The ODBC template has no %s placeholders, and its default port is empty.
	 */
	ODBC("Odbc", "ODBC", "jdbc:odbc:", ""),
	ORACLE("Oracle", "Oracle", "jdbc:oracle:thin:@%s:%s:%s", "1521"),
	SYBASE("Sybase", "Sybase", "jdbc:jtds:sybase://%s:%s/%s", "2638"),
	SOQL("SOQL", "SOQL", "jdbc:soql:thin:@%s:%s:%s", "1521"),
	/**
	 * DB2 has a three-placeholder template but an empty default port, so a caller gets no port
	 * from this constant.
	 */
	DB2("DB2", "DB2", "jdbc:db2://%s:%s/%s", "");

	/**
	 * Keyed by internal name. All eight internal names are distinct, so no constant overwrites
	 * another in this map.
	 */
	private static final Map<String, ExternalDatabase> DATABASE_TYPES_BY_INTERNAL_NAME = new HashMap<>();
	private final String _databaseInternalName;
	private String _databaseTypeName;
	private final String _databaseUrl;
	private final String _defaultPortNumber;

	/**
	 * The map is filled here rather than in the constructor because enum constants are built
	 * before the static map field is initialized, so the map would still be null inside the
	 * constructor.
	 */
	static
	{
		for (ExternalDatabase type : values())
		{
			DATABASE_TYPES_BY_INTERNAL_NAME.put(type.getDatabaseInternalName(), type);
		}
	}

	ExternalDatabase(String databaseInternalName, String databaseTypeName, String databaseUrl, String defaultPortNumber)
	{
		_databaseInternalName = databaseInternalName;
		this._databaseTypeName = databaseTypeName;
		this._databaseUrl = databaseUrl;
		this._defaultPortNumber = defaultPortNumber;
	}

	public String getDatabaseInternalName()
	{
		return _databaseInternalName;
	}

	public String getDatabaseTypeName()
	{
		return _databaseTypeName;
	}

	public String getDatabaseUrl()
	{
		return _databaseUrl;
	}

	public String getDefaultPortNumber()
	{
		return _defaultPortNumber;
	}

	/**
	 * This is an exact, case-sensitive key match that returns null for an unknown name. For
	 * example, "Postgres" gives POSTGRESQL, while "postgres" or the type name "SQLSERVER" gives
	 * null.
	 */
	public static ExternalDatabase getSqlDatabaseTypeEnum(String databaseInternalName)
	{
		return DATABASE_TYPES_BY_INTERNAL_NAME.get(databaseInternalName);
	}
}

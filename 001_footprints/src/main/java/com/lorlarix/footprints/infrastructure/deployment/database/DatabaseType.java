/*
 * Maps a database product name to one of four dialects and gives that dialect's SqlProvider and
 * JDBC URL prefix. The findSqlProvider overloads pass a Connection to its metadata, then to the
 * product name. If a provider was set through defineSqlProvider, it is returned for every name.
 * Otherwise the lowercased name is tested against each constant's regex in declaration order, and
 * the first match wins; no match gives null.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Database type.
 */
public enum DatabaseType
{
    MYSQL(".*mysql.*", new SqlProviderMySql(), "jdbc:mysql:"),
    POSTGRES(".*postgres.*", new SqlProviderPostgres(), "jdbc:postgresql:"),
    /**
     * Two alternatives are needed because products report this engine under either spelling;
     * "Microsoft SQL Server" lowercases to a string that matches the second alternative.
     */
    SQLSERVER(".*sqlserver.*|.*microsoft sql server.*", new SqlProviderSqlServer(), "jdbc:jtds:sqlserver:"),
    ORACLE(".*oracle.*", new SqlProviderOracle(), "jdbc:oracle:thin:@");

    private static final Log LOG = LogFactory.getLog();

    private transient SqlProvider _sqlProvider;
    private final String _regex;
    private final String _jdbcUrlPrefix;

    private DatabaseType(final String regex, final SqlProvider sqlProvider, final String jdbcUrlPrefix)
    {
        _regex = regex;
        _sqlProvider = sqlProvider;
        _jdbcUrlPrefix = jdbcUrlPrefix;
    }

    public String getJdbcUrlPrefix()
    {
        return _jdbcUrlPrefix;
    }

    public SqlProvider getSqlProvider()
    {
        return _sqlProvider;
    }

    /**
     * Returns true if the given string matches the database type.
     * The matching is done according to the regular expression for the database type.
     *
     * @param dbProductName The database product name (e.g. MySQL Ver. 14.14, etc.)
     * @return true if the given string matches the database type.
     */
    private boolean matches(final String dbProductName)
    {
        // String.matches must match the whole string, which is why every pattern starts and ends
        // with ".*".
        return dbProductName.matches(_regex);
    }

    /**
     * Shared across all callers: once set to a non-null provider, findSqlProvider returns it
     * whatever name is passed, while findJdbcUrlPrefix still goes by the name.
     */
    private static SqlProvider _PREDEFINEDSQLPROVIDER;

    /**
     * 'defines' specific sqlProvider. the specific sqlProvider will replace other sqlProvider's.
     *
     * @param provider
     */
    public static void defineSqlProvider(final SqlProvider provider)
    {
        _PREDEFINEDSQLPROVIDER = provider;
    }

    public static SqlProvider findSqlProvider(Connection connection) throws SQLException
    {
        return findSqlProvider(connection.getMetaData());
    }

    public static SqlProvider findSqlProvider(final DatabaseMetaData dbmd) throws SQLException
    {
        return findSqlProvider(dbmd.getDatabaseProductName());
    }

    public static SqlProvider findSqlProvider(String databaseName)
    {
        if (_PREDEFINEDSQLPROVIDER != null)
        {
            return _PREDEFINEDSQLPROVIDER;
        }

        // The patterns are written in lowercase, so the name is lowercased first; "PostgreSQL 14"
        // becomes "postgresql 14" and matches POSTGRES.
        String dbNameLc = databaseName.toLowerCase();

        for (DatabaseType type : values())
        {
            if (type.matches(dbNameLc))
            {
                return type.getSqlProvider();
            }
        }
        return null;
    }

    public static String findJdbcUrlPrefix(String databaseName)
    {
        String dbNameLc = databaseName.toLowerCase();

        for (DatabaseType type : values())
        {
            if (type.matches(dbNameLc))
            {
                return type.getJdbcUrlPrefix();
            }
        }
        return null;
    }

    /**
     * The input is matched as given, without lowercasing. So "mysql" finds MYSQL but "MySQL" finds
     * nothing, and null returns null without a lookup.
     */
    public static DatabaseType getByMatchTypePattern(final String typeString)
    {
        if (typeString == null)
        {
            return null;
        }
        for (final DatabaseType iDatabaseType : DatabaseType.values())
        {
            if (iDatabaseType.matches(typeString))
            {
                return iDatabaseType;
            }
        }
        return null;
    }
}

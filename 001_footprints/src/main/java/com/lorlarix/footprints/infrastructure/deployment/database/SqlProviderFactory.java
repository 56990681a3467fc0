package com.lorlarix.footprints.infrastructure.deployment.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Factory for sql providers.
 *
 */
public final class SqlProviderFactory
{
    /**
     * Static and shared by all callers; the last value set wins. It is only consulted when
     * DatabaseType finds no provider, and a provider set through DatabaseType.defineSqlProvider
     * takes precedence over it.
     */
    private static SqlProvider _DefaultSqlProvider;

    /**
     * Sets the default sql provider.
     *
     * @param defaultSqlProvider The default sql provider to set.
     */
    public static void setDefaultSqlProvider(final SqlProvider defaultSqlProvider)
    {
        _DefaultSqlProvider = defaultSqlProvider;
    }

    /**
     * Private constructor.
     */
    private SqlProviderFactory()
    {
        // helper class
    }

    /**
     * Gets the sql provider for the given JDBC connection or the default sql provider.
     *
     * @param connection The JDBC connection.
     * @throws SQLException If there is a SQL error while obtaining meta data from the database.
     * @return The sql provider for the given JDBC connection or the default sql provider.
     */
    public static SqlProvider getSqlProvider(final Connection connection) throws SQLException
    {
        // Reads the product name from the connection metadata. Any SQLException from that call
        // propagates.
        return validate(DatabaseType.findSqlProvider(connection));
    }

    /**
     * Gets the sql provider for the given JDBC database meta data or the default sql provider.
     *
     * @param dbmd The JDBC database meta data.
     * @throws SQLException If there is a SQL error while obtaining meta data from the database.
     * @return The sql provider for the given JDBC database meta data or the default sql provider.
     */
    public static SqlProvider getSqlProvider(final DatabaseMetaData dbmd) throws SQLException
    {
        return validate(DatabaseType.findSqlProvider(dbmd));
    }

    /**
     * Gets the sql provider for the database name or the default sql provider.
     *
     * @param dbName A database name.
     * @return The sql provider for the database name or the default sql provider.
     */
    public static SqlProvider getSqlProvider(String dbName)
    {
        // A null name throws NullPointerException, unless a provider was set through
        // DatabaseType.defineSqlProvider.
        return validate(DatabaseType.findSqlProvider(dbName));
    }

    /**
     * Order: the detected or predefined provider, then the default, otherwise
     * IllegalStateException. This never returns null.
     */
    private static SqlProvider validate(SqlProvider provider)
    {
        if (provider != null)
        {
            return provider;
        }
        if (_DefaultSqlProvider != null)
        {
            return _DefaultSqlProvider;
        }

        throw new IllegalStateException("cannot determine the SqlProvider");
    }
}

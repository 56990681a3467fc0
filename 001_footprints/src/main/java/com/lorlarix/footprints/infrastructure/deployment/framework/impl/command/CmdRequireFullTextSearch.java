package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.DatabaseType;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderSqlServer;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Require FullText search if the database is SQL Server.<br>
 * For other database types FullText Search are ignored.
 * 
 */
public class CmdRequireFullTextSearch extends DatabaseDeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireFullTextSearch.class.getName(), new CmdRequireFullTextSearch());
	}
	
	private SqlProvider _sqlProvider;
	private Connection _jdbcConnection;
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand#setSqlProvider(com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider)
	 */
	@Override
	public void setSqlProvider(final SqlProvider sqlProvider)
	{
		_sqlProvider = sqlProvider;
	}
	
	/**
	 * Returns SQL provider, created for the configured database type if not set.
	 * 
	 * @return SQL provider.
	 */
	public SqlProvider getSqlProvider()
	{
		if (_sqlProvider == null)
		{
			// Built lazily from the configured database type; a provider given to setSqlProvider
			// takes precedence.
			_sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
		}
		return _sqlProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireFullTextSearch();
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(final Map<String, Object> parameters) throws DeploymentException
	{
		NopUtils.unused(parameters);
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		Connection conn = null;
		try
		{
			final DatabaseType dbType = DatabaseType.getByMatchTypePattern(getConfiguration().getDatabaseType());
			// Only SQL Server is checked; for any other type no connection is opened and the
			// command passes.
			if (DatabaseType.SQLSERVER.equals(dbType))
			{
				// A connection handed to setJdbcConnection is reused here but still closed in the
				// finally block, so a later run opens a new admin connection.
				conn = getJdbcConnection();
				final StatementExecutor executor = new StatementExecutorImpl(conn, getTimeout());
				// The cast requires getSqlProvider to return a SQL Server provider. Calling it
				// here also fills _sqlProvider, which isInstalledFullTextSearch reads directly.
				if (!isInstalledFullTextSearch(executor, (SqlProviderSqlServer) getSqlProvider()))
				{
					throw new DeploymentException("FullText Search is not supported for current database", "exception.database.fulltextsearch.required");
				}
			}
		}
		catch (final Throwable ex)
		{
			// This also catches the DeploymentException thrown above, so it arrives wrapped, with
			// only its message copied to the outer exception.
			throw new DeploymentException(ex.getMessage(), ex);
		}
		finally
		{
			DBUtils.closeConnection(conn);
		}
	}
	
	/**
	 * Sets JDBC connection.
	 * @param connection JDBC connection.
	 */
	public void setJdbcConnection(final Connection connection)
	{
		_jdbcConnection = connection;
	}
	
	/**
	 * Returns JDBC connection.
	 * 
	 * @return JDBC connection.
	 * @throws DeploymentException Problems with getting JDBC connection.
	 */
	private Connection getJdbcConnection() throws SQLException, DeploymentException
	{
		// Reuse the stored connection unless it is missing or already closed.
		if (_jdbcConnection == null || _jdbcConnection.isClosed())
		{
			_jdbcConnection = DBUtils.getDBMSAdminConnection(getConfiguration());
		}
		return _jdbcConnection;
	}
	
	/**
	 * Returns whether FullText search is installed for target SQL Server database.
	 * 
	 * @param executor StatementExecutor.
	 * @param sqlProvider SqlProvider.
	 * @return Flag whether FullText search is installed for target SQL Server database.
	 * @throws Exception Problems with checking whether FullText search is installed for SQL Server database.
	 */
	private boolean isInstalledFullTextSearch(final StatementExecutor executor, final SqlProviderSqlServer sqlProvider) throws Exception
	{
		// The argument is ignored; the field _sqlProvider is used instead.
		NopUtils.unused(sqlProvider);
		boolean result = false;
		final String isEnabledFullTextSQL = ((SqlProviderSqlServer) _sqlProvider).getIsFullTextSearchInstalled();
		final StatementReader reader = executor.executeReader(isEnabledFullTextSQL, new DbField[0]);
		final ResultSet resultSet = reader.fetch();
		// No result set means full-text search is reported as not installed; otherwise the first
		// column is read as a boolean.
		if (resultSet != null)
		{
			result = resultSet.getBoolean(1);
		}
		return result;
	}
	
}

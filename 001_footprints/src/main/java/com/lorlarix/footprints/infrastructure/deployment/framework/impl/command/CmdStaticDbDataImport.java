/*
 * Imports static table data from a folder of binary backup files into the application database.
 * setParameters resolves the "dir" parameter to an absolute path. execute validates that path and
 * obtains a connection. It then builds a reader limited by two table-name filters and a writer
 * configured from the deployment settings and the backup's metadata. Finally it passes both to
 * DbDataManager.transferAllData. Progress from the transfer is republished as command progress
 * events, and a cancel request on such an event is passed back to the transfer.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.application.move.config.BackupInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.io.BinFileDataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DatabaseDataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DbDataManager;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.CompoundFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.SpecialCaseFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.StaticTableFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.transformer.DataWriterTableTransformerLocatorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.EventProcessor;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressEvent;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressListener;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandProgressUpdated;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CmdStaticDbDataImport extends DatabaseDeploymentCommand
{

	static
	{
		// Registers a prototype under the class name when the class is initialized;
		// createDeployCommand supplies fresh instances.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
				CmdStaticDbDataImport.class.getName(), new CmdStaticDbDataImport());
	}

	private static final String SOURCE_FOLDER_PARAM_KEY = "dir";

	public void setJdbcConnection( Connection connection )
	{
		// Lets a caller supply the connection; execute will use it only if it is still open.
		_jdbcConnection = connection;
	}

	private Connection getJdbcConnection() throws DeploymentException, SQLException
	{
		// An unset or closed connection is replaced with an admin connection built from the
		// command's configuration.
		if ( _jdbcConnection == null || _jdbcConnection.isClosed() )
		{
			_jdbcConnection = DBUtils.getApplicationAdminConnection( getConfiguration() );
		}

		return _jdbcConnection;
	}

	private SqlProvider _sqlProvider;
	private String _sourceFolder;
	private Connection _jdbcConnection;

	@Override
	public void execute() throws DeploymentException
	{
		Connection jdbcConnection = null;
		try
		{
			// Validation comes first, so an invalid folder fails before any connection is
			// obtained.
			this.validateParameters();
			jdbcConnection = getJdbcConnection();

			DataReader reader = constructReader();
			DatabaseDataWriter writer = constructWriter( jdbcConnection );

			final ProgressListener progress = new ProgressListener()
			{
				@Override
				public void handleProgressEvent( ProgressEvent e )
				{
					DeploymentEventCommandProgressUpdated event = new DeploymentEventCommandProgressUpdated(
							CmdStaticDbDataImport.this, e.getProgress() / 100.0f );
					EventProcessor.getInstance().process( event );
					// A cancel request set by any event listener is copied onto the transfer's
					// event so the transfer can react to it.
					if ( event.isCancelRequested() )
						e.setCancelRequested( true );
				}
			};


			DbDataManager.transferAllData( reader, writer, progress );
		}
		catch ( Throwable ex )
		{
			// Every failure is rewrapped with its original message, including a
			// DeploymentException from validation, so callers always receive a new
			// DeploymentException with the original as cause.
			throw new DeploymentException( ex.getMessage(), ex );
		}
		finally
		{
			// Runs on success and on failure, and also covers a connection supplied through
			// setJdbcConnection.
			DBUtils.closeConnection(jdbcConnection);
		}
	}

	@Override
	public void setSqlProvider( SqlProvider sqlProvider )
	{
		this._sqlProvider = sqlProvider;
	}

	@Override
	public void setParameters( Map<String, Object> parameters )
	{
		// Stored as returned by convertToAbsolutePath; validateParameters checks it only when
		// execute runs.
		_sourceFolder = convertToAbsolutePath( (String) parameters.get(SOURCE_FOLDER_PARAM_KEY) );
	}

	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdStaticDbDataImport();
	}

	private DatabaseDataWriter constructWriter( Connection jdbcConnection )
			throws SQLException, IOException
	{
		// The backup metadata is taken from the parent of the source folder, e.g.
		// "/backups/run1/static" reads its info from "/backups/run1".
		BackupInfo backupInfo = new BackupInfo(new File(_sourceFolder).getParentFile());

		DataWriterConfig writerConfig = new DataWriterConfig();
		// The deployment configuration is loaded before the backup configuration.
		writerConfig.loadFromDeploymentConfig( getConfiguration() );
		writerConfig.loadFromBackupConfig( backupInfo );
		// The transformer locator is created after both loads, so it receives the config with both
		// applied.
		writerConfig.setTableTransformerLocator(new DataWriterTableTransformerLocatorImpl( writerConfig ));

		return new DatabaseDataWriter( jdbcConnection, writerConfig );
	}

	private DataReader constructReader() throws IOException
	{
		BackupInfo backupInfo = new BackupInfo(new File(_sourceFolder).getParentFile());

		DataReaderConfig readerConfig = new DataReaderConfig();
		readerConfig.loadFromBackupConfig( backupInfo );

		// Table names pass through a StaticTableFilter and a SpecialCaseFilter combined in one
		// CompoundFilter.
		readerConfig.setTableNameFilter( new CompoundFilter<String>( new StaticTableFilter(), new SpecialCaseFilter() ));

		return new BinFileDataReader( readerConfig, new File( _sourceFolder ) );
	}


	private void validateParameters() throws DeploymentException
	{
		// Fails only for a null or empty path or one that does not exist; whether it is a
		// directory is not checked here.
		if (StringUtils.isEmpty(_sourceFolder) || !new File(_sourceFolder).exists())
			throw new DeploymentException( "The source folder is not valid" );
	}
}

/*
 * Loads dynamic table scripts into the database during deployment. setParameters keeps only the
 * script XML paths whose text contains "postgres" or "sqlserver", and stores a schema map keyed by
 * database type. execute opens one admin connection and, for each kept path, streams a
 * DynTableScriptReader into a DynTableScriptWriter through DbDataManager. It then reports whether
 * any row was written. setParameters has to run before execute, because execute walks the path
 * list and reads the schema map that setParameters fills in.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command.dyntablescript;

import com.lorlarix.footprints.infrastructure.deployment.database.io.DbDataManager;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deployment Command responsible for filling DYN_TABLE_SCRIPT table with data from 
 * file dynamic-script-xml
 */
public class CmdFillDynTableScript extends DeploymentCommand {

	private static final Log LOG = LogFactory.getLog();

	/*
	 * Static code
	 */
	static {
		// Command registration
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
				CmdFillDynTableScript.class.getName(), new CmdFillDynTableScript());
	}
	
	/**
	 * Absolute or resolved script XML paths, filled by setParameters; execute iterates them in
	 * list order.
	 */
	private List<String> _scriptXmlRepo;
	/**
	 * Database type to schema name; execute looks up the entry for the configured database type.
	 */
	private Map<String, String> _schema;
	
	public List<String> getScriptXmlRepo() {
		return _scriptXmlRepo;
	}

	public void setScriptXmlRopo(List<String> scriptXmlRepo) {
		this._scriptXmlRepo = scriptXmlRepo;
	}

	public Map<String, String> getSchema() {
		return _schema;
	}

	public void setSchema(Map<String, String> schema) {
		this._schema = schema;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand() {
		// A fresh instance per call, so each run gets its own path list and schema map, separate
		// from the registered instance.
		return new CmdFillDynTableScript();
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void setParameters(Map<String, Object> parameters) throws DeploymentException {
		// The map's keys are ignored; only its values are used as paths, and a missing
		// "script_xml_repo" entry fails here with a NullPointerException.
		Map<String, String> scriptsLocationMap = (Map<String, String>) parameters.get("script_xml_repo");
		_scriptXmlRepo = new ArrayList<String>();
		for (Object value : scriptsLocationMap.values()) {
			String scriptPath = value.toString();
			// The match is a case-sensitive substring test, so "db/postgres/scripts.xml" is kept
			// while "db/oracle/scripts.xml" or "db/Postgres/scripts.xml" is only logged and
			// dropped.
			if (scriptPath.contains("postgres") || scriptPath.contains("sqlserver"))
			_scriptXmlRepo.add(convertToAbsolutePath(scriptPath));
			else LOG.info("Ignoring dynamic script path: {0}", scriptPath);
		}
		
		Map<String, String> schemaMap = (Map<String, String>)parameters.get("fp_schema");
		setSchema(schemaMap);
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException {
		Connection conn = null;
		
		try {
			conn = DBUtils.getApplicationAdminConnection(getConfiguration());
			// If the map has no entry for the configured database type, schema is null and is
			// passed on to every reader as is.
			String schema =  getSchema().get(getConfiguration().getDatabaseType());
			
			int totalRecords = 0;
			for (String scriptXmlPath : _scriptXmlRepo) {
				DynTableScriptReader reader = new DynTableScriptReader(conn, schema, new File(scriptXmlPath));
				DynTableScriptWriter writer =  new DynTableScriptWriter(conn);
				
				// All files share one connection, but each gets a new reader and writer, so the
				// writer's counters cover one file and are summed here.
				DbDataManager.transferAllData(reader, writer, null);
				totalRecords += writer.getTotalRecordsCount();
			}
			
			// "true" as soon as any file caused at least one insert or deactivation, for example 0
			// + 2 + 0 gives "true".
			setResult("scripts_updated", Boolean.toString(totalRecords > 0));
		}
		catch (Throwable t) {
			// Every failure, including runtime errors, reaches the caller as a DeploymentException
			// carrying the original cause.
			throw new DeploymentException(t.getMessage(), t);
		}
		finally {
			DBUtils.closeConnection(conn);
		}
	}

}

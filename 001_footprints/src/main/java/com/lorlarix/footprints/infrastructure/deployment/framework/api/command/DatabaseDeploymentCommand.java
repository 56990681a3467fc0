package com.lorlarix.footprints.infrastructure.deployment.framework.api.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;

/**
 * Base class for database based deployment commands.
 */
public abstract class DatabaseDeploymentCommand extends DeploymentCommand {
	
	/**
	 * Sets the sql provider for this database deployment command.
	 * 
	 * @param sqlProvider The sql provider to use.
	 */
	public abstract void setSqlProvider(SqlProvider sqlProvider);
}

/*
 * Reports whether the MySQL JDBC driver class can be loaded from the current class path, storing
 * "true" or "false" under the results key, so a missing driver yields "false" rather than an
 * exception. The static block registers an instance with the command factory under the class name.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.util.Map;

public class CmdRequireMySQLConnector extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireMySQLConnector.class.getName(), new CmdRequireMySQLConnector());
	}

	public static final String CMD_RESULT_KEY = "results";
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(final Map<String, Object> parameters)
	{
		// The command takes no parameters; the caller's map is emptied in place.
		parameters.clear();
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		setResult(CMD_RESULT_KEY, "false");
		try
		{
			// Class.forName also initialises the class; any Throwable from loading or initialising
			// it, such as ClassNotFoundException or a linkage error, leaves the result "false".
			Class.forName("com.mysql.jdbc.Driver");
			setResult(CMD_RESULT_KEY, "true");
		}
		catch (final Throwable e)
		{
			setResult(CMD_RESULT_KEY, "false");
		}
	}

	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireMySQLConnector();
	}
}

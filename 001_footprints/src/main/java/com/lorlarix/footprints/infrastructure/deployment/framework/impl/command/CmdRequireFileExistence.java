/*
 * Verifies that a path exists and is of the expected kind, a directory or a regular file, and
 * throws a DeploymentException otherwise. setParameters reads the path and the isDirectory flag,
 * and execute checks the file system and sets the "result" entry. The static block registers an
 * instance with the command factory under the class name.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.util.Map;

/**
 * Require file or folder existence.
 */
public class CmdRequireFileExistence extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireFileExistence.class.getName(), new CmdRequireFileExistence());
	}

	private String _path;
	private boolean _isDirectory;
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(final Map<String, Object> parameters)
	{
		_path = (String) parameters.get("path");
		// Only the exact string "true" selects a directory; null, "TRUE" or any other value means
		// a regular file is required.
		final String strIsDirectory = (String) parameters.get("isDirectory");
		if (strIsDirectory == null)
		{
			_isDirectory = false;
		}
		else if ("true".equals(strIsDirectory))
		{
			_isDirectory = true;
		}
		else
		{
			_isDirectory = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		// Every failure throws, so "true" is set only when the path exists with the expected kind;
		// the preset "false" is what remains if an exception escapes.
		setResult("result", "false");
		final File file = new File(_path);
		if (file.exists())
		{
			if (_isDirectory)
			{
				if (!file.isDirectory())
				{
					throw new DeploymentException("File found where directory expected: " + _path);
				}
				setResult("result", "true");
			}
			else
			{
				// isFile is false for directories and for other non-regular entries, and all of
				// them are reported with this message.
				if (!file.isFile())
				{
					throw new DeploymentException("Directory found where file expected: " + _path);
				}
				setResult("result", "true");
			}
		}
		else
		{
			throw new DeploymentException("File or directory not found: " + _path);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireFileExistence();
	}
}

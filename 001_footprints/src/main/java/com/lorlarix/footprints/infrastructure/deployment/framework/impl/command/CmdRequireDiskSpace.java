/*
 * Checks whether the partition holding an existing path has at least a given number of megabytes
 * usable, and reports the outcome as result entries rather than failing. setParameters converts
 * the megabyte volume to bytes once, and execute compares that figure with File.getUsableSpace and
 * records both the verdict and the byte requirement. The static block registers an instance with
 * the command factory under the class name when the class is initialised.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.util.Map;

/**
 * Check if usable disk space is at least the passed volume.
 */
public class CmdRequireDiskSpace extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireDiskSpace.class.getName(), new CmdRequireDiskSpace());
	}
	
	public static final String CMD_RESULT_KEY = "requireDiskSpace";
	public static final String CMD_RESULT_REQUIRE_DISK_SIZE_KEY = "reqireDiskSpaceSize";
	
	/**
	 * The product 1,048,576 is used as a long here, so the multiplication in setParameters is done
	 * in long arithmetic.
	 */
	private static final long BYTES_IN_MEGABYTE = 1024 * 1024;
	
	private String _path;
	private long _requiredVolumeInBytes;
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(Map<String, Object> parameters)
	{
		_path = (String) parameters.get("path");
		// Long.parseLong throws NumberFormatException when volume is missing or not numeric; for
		// example "500" becomes 500 × 1,048,576 = 524,288,000 bytes.
		final long requiredVolumeInMegabytes = Long.parseLong((String) parameters.get("volume"));
		_requiredVolumeInBytes = (requiredVolumeInMegabytes * BYTES_IN_MEGABYTE);
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		final File source = new File(_path);
		// Check existence of the source dir
		if (!source.exists())
		{
			throw new DeploymentException("Source path '" + _path + "' doesn't exist");
		}
		
		// Too little space is recorded as "false" instead of throwing, so callers must read the
		// result; the byte requirement is stored either way.
		if (source.getUsableSpace() >= _requiredVolumeInBytes)
		{
			setResult(CMD_RESULT_KEY, "true");
		}
		else
		{
			setResult(CMD_RESULT_KEY, "false");
		}
		setResult(CMD_RESULT_REQUIRE_DISK_SIZE_KEY, Long.toString(_requiredVolumeInBytes));
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireDiskSpace();
	}
}

/*
 * Compares the machine's total memory, as reported by EnvironmentUtils, with a required number of
 * megabytes and records the outcome under the "requireRamSpace" result key. A shortfall does not
 * stop deployment: execute stores "false" and adds a localizable warning instead of throwing.
 * setParameters fills the required volume from the "volume" parameter, and the static block
 * registers an instance with the command factory under the class name.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.EnvironmentUtils;

import java.util.Map;

/**
 * Requires installed minimum memory of defined size.
 */
public class CmdRequireInstalledMemory extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireInstalledMemory.class.getName(), new CmdRequireInstalledMemory());
	}
	
	private static final int BYTES_IN_MEGABYTE = 1024 * 1024;
	
	private int _requiredVolumeInMegabytes;
	
	/**
	 * Returns required volume in megabytes.
	 * 
	 * @return Required volume in megabytes.
	 */
	public int getRequiredVolumeInMegabytes()
	{
		return _requiredVolumeInMegabytes;
	}
	
	/**
	 * Sets required volume in megabytes.
	 * 
	 * @param requiredVolumeInMegabytes Required volume in megabytes.
	 */
	public void setRequiredVolumeInMegabytes(int requiredVolumeInMegabytes)
	{
		_requiredVolumeInMegabytes = requiredVolumeInMegabytes;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(Map<String, Object> parameters)
	{
		// Integer.parseInt throws NumberFormatException when the volume is missing or is not a
		// plain decimal integer.
		setRequiredVolumeInMegabytes(Integer.parseInt((String) parameters.get("volume")));
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		// Dividing by a float keeps the fraction so that Math.round can round to the nearest
		// megabyte; for example 2,148,270,080 bytes is 2048.75 MB and rounds to 2049.
		float sizeInMegabytes = EnvironmentUtils.getSystemTotalMemoryBytes() / (float) BYTES_IN_MEGABYTE;
		int availableSystemMemoryInMegabytes = Math.round(sizeInMegabytes);
		
		if (availableSystemMemoryInMegabytes >= _requiredVolumeInMegabytes)
		{
			setResult("requireRamSpace", "true");
		}
		else
		{
			setResult("requireRamSpace", "false");
			// Placeholder {0} receives the actual megabytes and {1} the required ones, following
			// the array order.
			addWarning(new LocalizableMessage("Installed RAM memory size is not fulfilled. Required RAM {1}mb. Actual {0} mb", "warning.ram.size.notFulfilled", new Object[] {Integer.valueOf(availableSystemMemoryInMegabytes), Integer.valueOf(_requiredVolumeInMegabytes)}));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireInstalledMemory();
	}
	
}

/*
 * Reports whether the Java runtime permits AES keys of at least 256 bits, storing "true" or
 * "false" under the results key. The static block registers an instance with the command factory
 * under the class name.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.util.Map;

import javax.crypto.Cipher;

public class CmdRequireEncryptionStrength extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireEncryptionStrength.class.getName(), new CmdRequireEncryptionStrength());
	}

	public static final String CMD_RESULT_KEY = "results";

	public static final int REQUIRED_STRENGTH = 256;
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(final Map<String, Object> parameters)
	{
		// No parameters are read; the caller's map is emptied in place.
		parameters.clear();
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		// Preset to "false" so that only a maximum AES key length of 256 or more switches it to
		// "true"; a runtime with no length limit reports Integer.MAX_VALUE and passes.
		setResult(CMD_RESULT_KEY, "false");
		try
		{
			final int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
			if (maxKeyLen >= REQUIRED_STRENGTH)
			{
				setResult(CMD_RESULT_KEY, "true");
			}
		}
		catch (final Throwable e)
		{
			// Any Throwable, errors included, is rethrown as a DeploymentException carrying the
			// cause.
			throw new DeploymentException(e.getLocalizedMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireEncryptionStrength();
	}
	
}

package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

/**
 * The main responsibility of this interface is to create instances of the unique flow commands for deployment purpose.
 * Managing the set of available deployment flow commands is the second main responsibility of this interface.
 * 
 * @see DeploymentManager
 */
public interface DeploymentCommandFactory {

	/**
	 * Registers specified deployment flow command.
	 * 
	 * @param type The identifier of the command.
	 * @param instance The instance for specified type identifier.
	 */
	void register(String type, DeploymentCommand instance);

	/**
	 * Creates new instance.
	 * 
	 * @param type The identifier of the command to create.
	 * @return The created command.
	 */
	DeploymentCommand newInstance(String type);

}

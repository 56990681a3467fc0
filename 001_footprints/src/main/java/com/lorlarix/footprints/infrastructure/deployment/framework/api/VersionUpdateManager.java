package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import java.sql.SQLException;

import org.springframework.beans.factory.BeanFactory;

/**
 * This component is responsible for executing (installing) deployment version update packs.
 */
public interface VersionUpdateManager {

	/**
	 * Gets the flow id.
	 * 
	 * @return Returns the flow id.
	 */
	public String getFlowId();

	/**
	 * Sets the flow id.
	 * 
	 * @param flowId The flow id.
	 */
	public void setFlowId(String flowId);

	/**
	 * Sets the deployment configuration to use.
	 * 
	 * @param config The deployment configuration to use. Must not be null.
	 */
	public void setConfiguration(DeploymentConfiguration config);

	/**
	 * Loads the version update pack to execute.
	 * 
	 * @param pack The version update pack instance to load.
	 * @throws DeploymentException Thrown if an error occurred while trying to load the pack.
	 */
	public void load(VersionUpdatePack pack) throws DeploymentException;

	/**
	 * Loads the version update pack to execute.
	 * 
	 * @param config The version update pack configuration file to load. Must not be null.
	 * @throws DeploymentException Thrown if an error occurred while trying to load the pack.
	 */
	public void load(String config) throws DeploymentException;

	/**
	 * Executes the loaded version update pack.
	 * 
	 * @throws DeploymentException Thrown if an error occurred while trying to execute a particular deployment operation.
	 * @throws SQLException Thrown if a Db error occurred while executing the JDBC deployment commands.
	 * @throws Exception Thrown if a general error occurred.
	 */
	public void execute() throws DeploymentException, SQLException, Exception;
	
	/**
	 * Sets the deployment locations for this manager.
	 */
	public void setDeploymentPaths(String[] deploymentLocations);
	
	/**
	 * Sets the Spring bean factory for this manager.
	 */
	public void setFactory(BeanFactory factory);
	
	/**
	 * Returns the bean factory given to setFactory, or null if none was set.
	 */
	public BeanFactory getFactory();
}

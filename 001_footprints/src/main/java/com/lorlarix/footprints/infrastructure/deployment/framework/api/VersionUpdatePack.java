package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import java.io.Serializable;

/**
 * This interface defines what a version update pack needs to implement.
 */
public interface VersionUpdatePack extends Serializable {

	/**
	 * Gets the name of the configuration file for this version update pack.
	 * 
	 * @return Returns the name of the configuration file for this version update pack.
	 */
	public String getConfigFile();

	/**
	 * Sets the name of the configuration file for this version update pack.
	 * 
	 * @param configFile The name of the configuration file for this version update pack.
	 */
	public void setConfigFile(String configFile);
	

	/**
	 * Gets the deployment version to execute this update pack for.
	 * 
	 * @return Returns the deployment version to execute this update pack for.
	 */
	public String getFromVersion();
	
	/**
	 * Sets the deployment version to execute this update pack for.
	 * 
	 * @param fromVersion The deployment version to execute this update pack for.
	 */
	public void setFromVersion(String fromVersion);
	
	/**
	 * Gets the target version of this update pack, the counterpart of getFromVersion.
	 */
	public String getToVersion();
	
	/**
	 * Sets the target version of this update pack, the counterpart of setFromVersion.
	 */
	public void setToVersion(String toVersion);
	
	/**
	 * Gets a weight/number for this package, that aids in identifying and
	 * sequencing (executing) associated deployment packages.
	 * 
	 * @return Returns the weight for this update pack.
	 */
	public int getWeight();
	
	/**
	 * Sets the weight used to identify and sequence associated packs; see getWeight for how the
	 * value is used.
	 */
	public void setWeight(int weight);
	
	/**
	 * Gets the post pre-install flag.
	 * 
	 * @return Returns the post pre-install flag for this version update pack.
	 */
	public boolean isPostPreInstall();

	/**
	 * Sets the post pre-install flag.
	 * 
	 * @param postPreInstall Set to true to turn the flag on. False is to turn it off.
	 */
	public void setPostPreInstall(boolean postPreInstall);
	
	/**
	 * Gets the id for the version update pack.
	 * 
	 * @return The id for the pack.
	 */
	public String getId();
	
	/**
	 * Gets the supported build numbers for the version update pack.
	 * 
	 * @return An array of supported build numbers for the version update pack.
	 */
	public String[] getSupportedBuildNumbers();
	
	/**
	 * Sets an array of supported build numbers for the version update pack.
	 * 
	 * @param supportedBuildNumbers The supported build numbers for the version update pack.
	 */
	public void setSupportedBuildNumbers(String[] supportedBuildNumbers);

}

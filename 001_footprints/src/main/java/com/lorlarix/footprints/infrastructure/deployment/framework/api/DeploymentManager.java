package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * The main responsibility of this interface is to keep and manage the history of all installed, failed and available for installations updates.
 * Methods are provided to upgrade, install or downgrade system for specified installation update pack.
 * The <code>DeploymentManager</code> interface provides methods for different stages of the custom deployment processing.
 * Some of the available processing steps are:
 * <ul>  
 * <li> Keep history of all applied deployed update packs </li>
 * <li> Keep current application version </li>
 * <li> Upgrade to specific product version or to the latest available. </li>
 * <li> Provide information from different parts about status of the instance for any processing for the application. This includes application version, database version and file system version. </li>
 * </ul>
 * 
 * @see VersionUpdatePack
 */
public interface DeploymentManager {

	/**
	 * @return Returns the current application version.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	String getCurrentVersion() throws DeploymentException, SQLException;

	/**
	 * @return Return head version of product, the latest available version which can be deployed.
	 */
	String getHeadVersion();

	/**
	 * @return Return deployment subsystem build number, an identifier of processed deployment origin version.
	 */
	String getHeadBuildNumber();

	/**
	 * @return Returns the file system path to the sql scripts which are executed before application update action.
	 */
	String getPreInstallPackPath();

	/**
	 * @return Returns the file system path to the sql scripts which are executed after application update action.
	 */
	String getPostInstallPackPath();

	/**
	 * Returns the string value of version of the last deployed update pack.
	 * <p>
	 * Note: This method should not be used to detect the current instance version.
	 * 
	 * @return Returns current system deployed version, null if there ain't any deployed version.
	 * @throws DeploymentException
	 */
	String getFileSystemVersion() throws DeploymentException;

	/**
	 * Returns the current version of the database.
	 * <p>
	 * Note: This method should not be used to detect the current instance version.
	 * 
	 * @return The current version of the database.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	String getDatabaseVersion() throws DeploymentException, SQLException;

	/**
	 * Returns a string value of the current version of the product.
	 * <p>
	 * Note: This method should not be used to detect the origin system version.
	 * 
	 * @return A string value of the current version of the product.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	String getProductVersion() throws DeploymentException, SQLException;

	/**
	 * Returns build number of the origin version of the product.
	 * <p>
	 * Note: This method should not be used to detect the origin system version.
	 * 
	 * @return Build number of the origin version of the product.
	 */
	String getBuildNumber() throws DeploymentException, SQLException;

	/**
	 * Returns all available system update packs.
	 * 
	 * @return All available system update packs.
	 */
	List<VersionUpdatePack> getAllVersionUpdatePacks() throws Exception;

	/**
	 * Returns all already deployed version update packs.
	 * 
	 * @return All already deployed version update packs.
	 * @throws DeploymentException
	 */
	List<VersionUpdatePack> getAppliedVersionUpdatePacks() throws DeploymentException;

	/**
	 * @return Returns a list of all available but not yet {@link VersionUpdatePack}.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	List<VersionUpdatePack> getUseableVersionUpdatePacks() throws DeploymentException, SQLException;

	/**
	 * Returns all available but not yet {@link VersionUpdatePack} between two versions.
	 * 
	 * @param fromVersion - The start version to get available update packs between it and <code>toVersion</code>.
	 * @param toVersion - The end version to get available update packs between it and <code>fromVersion</code>.
	 * @return Returns a list of all available but not yet {@link VersionUpdatePack}.
	 * @throws DeploymentException
	 */
	List<VersionUpdatePack> getUseableVersionUpdatePacks(String fromVersion, String toVersion) throws DeploymentException;

	/**
	 * Executing deployment and application installations for the specified version as destination version and specified build number.
	 * <p>
	 * Note: Depending on the destination and current instance version this method might execute a downgrade or upgrade process.
	 * 
	 * @param version The target version
	 * @param buildNumber The target version build number.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	void upgradeToVersion(String version, String buildNumber) throws DeploymentException, SQLException;

	/**
	 * Executing deployment and application installations for the specified version, build number and tenant database.
	 *  
	 * @param version - The target version.
	 * @param buildNumber - The build number of target version.
	 * @param tenantDatabaseName - The database name of a new tenant instance.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	void upgradeToVersion(String version, String buildNumber, String tenantDatabaseName) throws DeploymentException, SQLException;

	/**
	 * Executing deployment and application installations for the head version (globally available latest version) and specified build number.
	 * 
	 * @param buildNumber - The head version build number.
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	void upgradeToHead(String buildNumber) throws DeploymentException, SQLException;

	/**
	 * Executes all commands from the specified flow.
	 * 
	 * @param flowName The name of the flow to execute.
	 * @param flowParameters Additional flow parameters.
	 * @throws DeploymentException
	 */
	void runFlow(String flowName, String flowParameters) throws DeploymentException;

	/**
	 * @return Return current deployment configuration parameters.
	 */
	DeploymentConfiguration getConfig();

	/**
	 * Set the factory instance to use for obtaining application beans.
	 * 
	 * @param factory - A <code>BeanFactory</code> implementation.
	 */
	void setFactory(BeanFactory factory);

	/**
	 * Releases any opened resources from this instance.
	 */
	void close();
}

/*
 * Builds one static DeploymentManager from the bootstrap connection settings the first time any
 * getter needs it, then uses it to read the release version, product version and build number. The
 * release version is cached after the first attempt, including the zero-version fallback, so a
 * failed lookup is never retried. The product version and build number are queried again on every
 * call and fall back to an empty string on any Throwable. If building the manager fails, the field
 * stays null and the next getter call tries to build it again.
 */
package com.lorlarix.footprints.infrastructure.deployment.common;

import com.lorlarix.footprints.infrastructure.deployment.database.DatabaseType;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentManager;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentManagerImpl;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.springframework.stereotype.Component;

/**
 * Utils class for getting some useful deployment informations from database.
 *
 */
@Component
public final class DeploymentUtils {
        /** The logger. */
	private static Log _Log = LogFactory.getLog();
	/**
	 * Null until the first getReleaseVersion call finishes; afterwards it holds either the
	 * database version or ZERO_VERSION.
	 */
	private static String _ReleaseVersion;
	/**
	 * Shared by all three getters; it stays null if construction in initializeManager threw.
	 */
	private static DeploymentManager _DeploymentManager; 

	
	/**
	 * Left protected constructor to prevent mis-instantiation.
	 */
	protected DeploymentUtils() {}	
	

	
	/**
	 * Returns the database version, cached after the first lookup.
	 * @return the version, or the zero version if it could not be read
	 */
	public static String getReleaseVersion(){
		 
		if(_ReleaseVersion == null){
			 if( _DeploymentManager==null)
                             initializeManager();
                         try{
                                 // If initializeManager failed, the manager is still null, and the
                                 // resulting NullPointerException is caught below like any other
                                 // failure.
                                 _ReleaseVersion = _DeploymentManager.getDatabaseVersion();
                         }catch(Throwable t) {
                                 //db was moved, doesn't exist or something happened. log it an make zero version.
                                _Log.error(t, "Error happened while retrieving product version from the database.");
                                _ReleaseVersion = DeploymentConstants.ZERO_VERSION;
                         }
		}
		return _ReleaseVersion;

	}
	
	public static String getProductVersion(){
	 
		if(_DeploymentManager==null)
			initializeManager();
		
		try{
			// Not cached, so each call reaches the manager again.
			return _DeploymentManager.getProductVersion();
		}catch(Throwable t) {
			_Log.error(t, "Error happened while retrieving product version from the database.");
			return "";
		}
	 
	}

	public static String getBuildNumber(){
	 
		if(_DeploymentManager==null)
			initializeManager();
		
		try{
			return _DeploymentManager.getBuildNumber();
		}catch(Throwable t) {
			_Log.error(t, "Error happened while retrieving product version from the database.");
			return "";
		}
	 
	}
	
	private static void initializeManager(){
		DeploymentConfiguration config = new DeploymentConfiguration();
		// The database type is chosen by matching the bootstrap connection URL against each type's
		// pattern.
		DatabaseType dbType = DatabaseType.getByMatchTypePattern(BootstrapUtils.getDatabaseConnectionUrl());
		
		config.put(DeploymentConstants.CONNECTION_STRING, BootstrapUtils.getDatabaseConnectionUrl());
		config.put(DeploymentConstants.DBMS_TYPE, dbType.toString());
		
		config.put(DeploymentConstants.FP_ADMIN_USER, BootstrapUtils.getDatabaseAdminName());
		config.put(DeploymentConstants.FP_ADMIN_PASSWORD, BootstrapUtils.getDatabaseAdminPassword());
		config.put(DeploymentConstants.DATABASE_NAME, DBUtils.ConnectionStringHandler.getDbName(BootstrapUtils.getDatabaseConnectionUrl()));
		// The schema name is the tenant id plus "_system"; tenant "t1" gives "t1_system".
		config.put(DeploymentConstants.SCHEMA_NAME, BootstrapUtils.getTenantId() + DeploymentConstants.FP_SYSTEM_SCHEMA_SUFFIX);
		
		 // A failure here is only logged, leaving the manager null for the caller's try block to
		 // handle.
		 try{
                        _DeploymentManager = new DeploymentManagerImpl(config);
                }catch(Throwable t) {
                        //db was moved, doesn't exist or something happened; log it.
                       _Log.error(t, "Error happened while retrieving product version from the database.");
                }
	}

}

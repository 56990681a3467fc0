package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreVersionHelper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * <p>
 * Base class for specified implementations.
 *</p>
 *<p>
 * <b>Thread Safety:</b> This is thread safe.
 * </p>
 */
public abstract class GenericAssetCoreCommandFactory implements AssetCoreCommandFactory {

	/** Holds the factory instances by asset core server version. */
	private static Map<String, AssetCoreCommandFactory> _AssetCoreCommandFactoryByName = new HashMap<String, AssetCoreCommandFactory>();
	
	/** Holds the application context. */
	private static volatile ApplicationContext _ApplicationContext;
	
	/** Holds the instance of the asset core version helper. */
	private static volatile AssetCoreVersionHelper _AssetCoreVersionHelper;
	
	//- Properties --------------------------------------------------------------------------------------------------

	/**
	 * <p>
	 * Gets the application context.
	 * </p>
	 * 
	 * @return application context
	 */
	public static ApplicationContext getApplicationContext() {
		// A context given to setApplicationContext takes precedence. Otherwise the first call
		// fetches it from BusinessSpringContext.
		if (_ApplicationContext == null) {
			_ApplicationContext = BusinessSpringContext.getApplicationContext();
		}
		return _ApplicationContext;
	}

	/**
	 * <p>
	 * Sets the application context.
	 * </p>
	 * 
	 * @param applicationContext
	 *            application context
	 */
	protected static void setApplicationContext(final ApplicationContext applicationContext) {
		_ApplicationContext = applicationContext;
	}
	
	public static AssetCoreVersionHelper getAssetCoreVersionHelper() {
		// The helper is looked up once and then reused for every later version check.
		if (_AssetCoreVersionHelper == null) {
			_AssetCoreVersionHelper = getApplicationContext().getBean(AssetCoreVersionHelper.class);
		}
		return _AssetCoreVersionHelper;
	}
	
	/**
	 * <p>Gets the factory for the asset core server version, creating it on first use.</p>
	 * @return AssetCoreCommandFactory the instance of the factory.
	 */
	public synchronized static AssetCoreCommandFactory getFactory() {
		
		// The version is read on every call, so a different server version selects a different
		// cached factory.
		String version = getAssetCoreVersionHelper().getAssetCoreServerVersion();

		// The method is synchronized, so this check and the put below on the plain HashMap run
		// under one class-wide lock.
		if (_AssetCoreCommandFactoryByName.get(version) == null) {
			AssetCoreCommandFactory factory ;
			// Any version other than ASTERIX_VERSION gets the Panoramix factory.
			if (version.equals(AssetCoreVersionHelper.ASTERIX_VERSION)) {
				factory = (AssetCoreCommandFactory) getApplicationContext().getBean(AsterixCommandFactory.class);
			} else {
				factory = (AssetCoreCommandFactory) getApplicationContext().getBean(PanoramixCommandFactory.class);
			}
			// The factory is cached per version string, so the bean lookup happens once per
			// version.
			_AssetCoreCommandFactoryByName.put(version, factory);
		}
		
		return _AssetCoreCommandFactoryByName.get(version);
	}
}

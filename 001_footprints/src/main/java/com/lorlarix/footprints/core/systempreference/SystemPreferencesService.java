package com.lorlarix.footprints.core.systempreference;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

/**
 * Service for managing system preferences
 */
@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.core.systempreference.SystemPreferencesServiceErrorCode", errorCodeName = "UNEXPECTED_ERROR")
@DefaultServiceException("com.lorlarix.footprints.core.systempreference.SystemPreferencesServiceException")
public interface SystemPreferencesService extends ApplicationService {

	/**
	 * Retrieves all preferences
	 * 
	 * @return All available system preferences
	 */
	SystemPreferences getAllPreferences();

	/**
	 * Retrieves the general preferences
	 * 
	 * @return General system preferences
	 */
	SystemPreferences getGeneralPreferences();

	/**
	 * Saves system preferences
	 * 
	 * @param systemPreferences System preferences object to save
	 */
	void save(SystemPreferences systemPreferences);
	

	/**
	 * Adds a listener for changes to preferences.
	 */
	void addPreferencesChangeListener(Runnable run);

}

package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for system configuration service.
 * 
 */
public final class SystemConfigurationServiceErrorCode extends ErrorCode {

	/** This class serial version UID. */
	private static final long serialVersionUID = -5965107271941395021L;

	/** The system could not save or update configuration data. */
	@ErrorCodeValue(code = "Core.SystemConfiguration.001", defaultMessage = "Could not save or update configuration data.")
	public static final SystemConfigurationServiceErrorCode SAVE_ERROR = new SystemConfigurationServiceErrorCode();

	/** The system could not retrieve configuration data. */
	@ErrorCodeValue(code = "Core.SystemConfiguration.002", defaultMessage = "Could not retrieve configuration data.")
	public static final SystemConfigurationServiceErrorCode RETRIEVE_ERROR = new SystemConfigurationServiceErrorCode();

	/** The system could not delete configuration data. */
	@ErrorCodeValue(code = "Core.SystemConfiguration.003", defaultMessage = "Could not delete configuration data.")
	public static final SystemConfigurationServiceErrorCode DELETE_ERROR = new SystemConfigurationServiceErrorCode();

	/**
	 * Private constructor.
	 */
	private SystemConfigurationServiceErrorCode() {
		// Private constructor.
	}

}

/*
 * Declares the setting keys for the secret configuration object as static constants; the private
 * constructor means instances are never created. The annotations on each constant carry its
 * display name, value type, area and category. These match the CORE area and CORE_SECURITY
 * category that SecretConfigurationInfo reports.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Contains names of Secret setting specifications.
 * 
 */
public final class SecretConfigurationSettings implements
		ConfigurationSettingsSpecification {

	/**
	 * Private constructor, since this is a static settings helper class which
	 * should not have instances.
	 */
	private SecretConfigurationSettings() {

	}

	/**
	 * This is the key that SecretConfigurationInfo reads and writes, so changing it changes which
	 * stored value is found.
	 */
	@ConfigurationSettingSpecification(displayName = "Secret setting", 
			description = "Secret", 
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_SECURITY, 
			displayName = "Secret", 
			description = "Specifies the area and category for Secret")
	public static final String SECRET = "secret";

}

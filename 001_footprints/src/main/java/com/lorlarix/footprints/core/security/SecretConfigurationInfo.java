/*
 * Describes a configuration object that holds one secret string, owned by the tenant partition and
 * filed under the core area and core-security category. Its getter and setter both go through the
 * single key declared in SecretConfigurationSettings. getSettingKeyClass hands that same class to
 * the base ConfigurationInfo as the place where its setting specifications are declared.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Configuration info for Secret configuration object.
 * 
 */
public class SecretConfigurationInfo extends ConfigurationInfo {

	private static final long serialVersionUID = 6532450073349133570L;

	public SecretConfigurationInfo() {
		
		// Every new instance starts owned by the tenant partition; the owner id can still be
		// changed afterwards through the inherited setter.
		this.setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}
	
	public String getSecret() {
		
		// Reads the value stored under the SECRET key as a String, through the base class.
		return getValueOrDefaultValue(SecretConfigurationSettings.SECRET, String.class);
	}
	
	public void setSecret(String value) {
		
		updateValue(SecretConfigurationSettings.SECRET, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationCategoryType getCategory() {
		
		return ConfigurationCategoryType.CORE_SECURITY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationAreaType getArea() { 
		
		return ConfigurationAreaType.CORE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		
		return SecretConfigurationSettings.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationObjectType getType() { 
		
		return ConfigurationObjectType.SECRET_CONFIGURATION;
	}
}

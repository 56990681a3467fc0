/*
 * Exposes the external API switch and three URL-building parts (protocol, server, port) as typed
 * getters and setters over the configuration store inherited from ConfigurationInfo. Each getter
 * passes a literal key and the expected class to getValueOrDefaultValue, and each setter passes
 * the same literal to updateValue. The four overrides give the base class this object's category,
 * area, object type and settings key class. The constructor sets the owner to the tenant
 * partition.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ExternalApiSystemConfigurationInfo extends ConfigurationInfo
{
	private static final long serialVersionUID = 4445568576846324277L;

	@Override
	public ConfigurationCategoryType getCategory()
	{
		return ConfigurationCategoryType.BUSINESS_EXTERNAL_API;
	}

	@Override
	public ConfigurationAreaType getArea()
	{
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass()
	{
		return ExternalApiConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType()
	{
		return ConfigurationObjectType.EXTERNAL_API_SYSTEM_CONFIGURATION;
	}

	/**
	 * A read and a write reach the same setting only because getter and setter spell the key
	 * identically. If the literal changes in one without the other, the setter stores under a key
	 * the getter never reads.
	 */
	public Boolean isExternalApiEnabled()
	{
		return getValueOrDefaultValue("enableExternalAPI", Boolean.class);
	}

	public void setExternalApiEnabled(final Boolean value)
	{
		updateValue("enableExternalAPI", value);
	}

	public String getProtocolUrlGeneration()
	{
		return getValueOrDefaultValue("protocolUrlGeneration", String.class);
	}

	public void setProtocolUrlGeneration(final String value)
	{
		updateValue("protocolUrlGeneration", value);
	}

	public String getServerUrlGeneration()
	{
		return getValueOrDefaultValue("serverUrlGeneration", String.class);
	}

	public void setServerUrlGeneration(final String value)
	{
		updateValue("serverUrlGeneration", value);
	}

	public Long getPortUrlGeneration()
	{
		return getValueOrDefaultValue("portUrlGeneration", Long.class);
	}

	public void setPortUrlGeneration(final Long value)
	{
		updateValue("portUrlGeneration", value);
	}

	public ExternalApiSystemConfigurationInfo()
	{
		setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}
}

/*
 * Gives a read-only, typed view of the application help settings. Three getters fetch the resolver
 * URL, product name and product version as Strings through the inherited getValueOrDefaultValue.
 * The overrides tie the object to the APPLICATION area, the APPLICATION_HELP category, the
 * HELP_CONFIGURATION type and HelpConfigurationSettings as its key class.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class HelpConfigurationInfo extends ConfigurationInfo
{

	private static final long serialVersionUID = -328090999819431336L;

	/**
	 * Keys come from HelpConfigurationSettings constants rather than literals, so a changed key
	 * string there reaches these getters automatically. This class has no setters.
	 */
	public String getOlhResolverUrl()
	{
		return getValueOrDefaultValue(HelpConfigurationSettings.OLH_RESOLVER_URL, String.class);
	}

	public String getProductName()
	{
		return getValueOrDefaultValue(HelpConfigurationSettings.PRODUCT_NAME, String.class);
	}

	public String getProductVersion()
	{
		return getValueOrDefaultValue(HelpConfigurationSettings.PRODUCT_VERSION, String.class);
	}

	@Override
	public ConfigurationCategoryType getCategory()
	{
		return ConfigurationCategoryType.APPLICATION_HELP;
	}

	@Override
	public ConfigurationAreaType getArea()
	{
		return ConfigurationAreaType.APPLICATION;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass()
	{
		return HelpConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType()
	{
		return ConfigurationObjectType.HELP_CONFIGURATION;
	}
}

/*
 * Declares the three help-related keys read by HelpConfigurationInfo: the online help resolver
 * URL, a product name and a product version. Each is a String setting in the APPLICATION area
 * under APPLICATION_HELP. Each carries exactly one default value, registered for owner type
 * SIMPLE_CONFIGURABLE_OBJECT. The version default is the text "12", typed String, so readers get
 * text rather than a number.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Implements ConfigurationSettingsSpecification directly instead of extending
 * DefinitionVersionConfigurationSettings like the external-source key classes, so it carries only
 * its own three keys. That interface is also the bound on getSettingKeyClass, which is what lets
 * HelpConfigurationInfo return this class.
 */
public final class HelpConfigurationSettings implements ConfigurationSettingsSpecification
{
	/**
	 * System parameter key representing the setting which specifies the url
	 * resolver
	 */
	@ConfigurationSettingSpecification(displayName = "OLH Resolver URL", description = "URL for the BMC Online Help URL Resolver", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.APPLICATION,
			category = ConfigurationCategoryType.APPLICATION_HELP,
			description = "Application Help",
			displayName = "Specifies the area and category for OLH Resolver URL" )
	@ConfigurationDefaultValuesSpecification(values =
	{
		"https://onlinehelp.example/urlresolver/docs"
	}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public final static String OLH_RESOLVER_URL = "olhResolverUrl";

	/**
	 * System parameter key representing the setting which specifies a product
	 * name
	 */
	@ConfigurationSettingSpecification(displayName = "Application Help related product name", description = "Product Name per BMC Confluence", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.APPLICATION,
			category = ConfigurationCategoryType.APPLICATION_HELP,
			description = "Specifies the area and category for Application Help related product name",
			displayName = "Application Help related product name" )
	@ConfigurationDefaultValuesSpecification(values =
	{
		"FootPrints Service Core"
	}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public final static String PRODUCT_NAME = "productName";

	/**
	 * System parameter key representing the setting which specifies a product
	 * version
	 */
	@ConfigurationSettingSpecification(displayName = "Application Help related product version", description = "Product Version per BMC Confluence", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.APPLICATION,
			category = ConfigurationCategoryType.APPLICATION_HELP,
			description = "Specifies the area and category for Application Help related product version",
			displayName = "Application Help related product version" )
	@ConfigurationDefaultValuesSpecification(values =
	{
		"12"
	}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public final static String PRODUCT_VERSION = "productVersion";

	/**
	 * The private constructor keeps the class from being instantiated. Callers use the static
	 * keys, such as HelpConfigurationSettings.PRODUCT_VERSION.
	 */
	private HelpConfigurationSettings()
	{
	}
}

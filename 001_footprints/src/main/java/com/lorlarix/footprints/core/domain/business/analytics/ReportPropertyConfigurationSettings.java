/*
 * Declares the setting keys stored on a report property definition version. Each key is a string
 * constant annotated with its display name, description, value type and configuration category.
 * ReportPropertyDefinitionVersion passes these keys to the inherited getValue and updateValue, so
 * changing a key string changes which stored value those calls reach.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ReportPropertyConfigurationSettings extends AnalyticsConfigurationSettings {
	
	/**
	 * Key for the property value, declared as a String-typed setting;
	 * ReportPropertyDefinitionVersion both reads and writes it.
	 */
	@ConfigurationSettingSpecification(displayName="Property Value", description="Property Value setting", valueTypeCode=ConfigurationValueTypeCode.String)	
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PROPERTY_VALUE = "analyticsPropertyValue";
	
	/**
	 * Key for the Boolean visibility flag; ReportPropertyDefinitionVersion only reads it and has
	 * no setter for it.
	 */
	@ConfigurationSettingSpecification(displayName="PropertyVisibleInLogi", description="Is property visible in Logi Setting", valueTypeCode=ConfigurationValueTypeCode.Boolean)	
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PROPERTY_VISIBLE_IN_LOGI = "analyticsPropertyVisibleInLogi";
	
}

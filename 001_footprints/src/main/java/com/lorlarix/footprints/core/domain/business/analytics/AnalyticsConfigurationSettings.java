/*
 * Declares the three setting keys that every analytics definition version shares: name,
 * description and order. Each key carries two annotations. One gives its display name and value
 * type, which is String for the name, Text for the description and Integer for the order. The
 * other places it in the business area under the service analytics category.
 * AnalyticsDefinitionVersion reads these keys through getValue with String and Integer types. The
 * subclasses of this class add their own keys alongside these.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys shared by the analytics definition versions.
 */
public class AnalyticsConfigurationSettings extends DefinitionVersionConfigurationSettings {

	/**
	 * Read by getAnalyticsName as a String, and it returns null when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Analytics Name", description="Name of the analytics definition", valueTypeCode=ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_NAME = "analyticsName";

	/**
	 * Typed as Text rather than String, but getAnalyticsDescription still reads it as a String.
	 */
	@ConfigurationSettingSpecification(displayName="Analytics Description", description="Description of the analytics definition", valueTypeCode=ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_DESCRIPTION = "analyticsDescription";

	/**
	 * Read as an Integer with no fallback, so callers that sort by order must handle null.
	 */
	@ConfigurationSettingSpecification(displayName="Analytics Order", description="Display order of the analytics definition", valueTypeCode=ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_ORDER = "analyticsOrder";
}

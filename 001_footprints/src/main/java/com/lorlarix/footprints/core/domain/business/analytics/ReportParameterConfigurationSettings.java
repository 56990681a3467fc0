/*
 * Declares the setting keys for a report parameter: its type, whether it is mandatory, a
 * validation regular expression and its template type. Each key is placed in the business area
 * under the service analytics category. The mandatory key is Boolean and the other three are
 * Strings. ReportParameterDefinitionVersion reads them with one getter each. Only the mandatory
 * getter has a fallback, which is false, so the three String getters return null when their key is
 * unset. None of the keys has a default-value annotation. Subclassing
 * AnalyticsConfigurationSettings makes the shared name, description and order keys available here
 * too.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys for a report parameter definition version.
 */
public class ReportParameterConfigurationSettings extends AnalyticsConfigurationSettings {

	/**
	 * Read by getType as a String, and it returns null when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Parameter Type", description="Type of the report parameter", valueTypeCode=ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PARAMETER_TYPE = "analyticsParameterType";

	/**
	 * Read by isMandatory, which turns an unset value into false.
	 */
	@ConfigurationSettingSpecification(displayName="Parameter Mandatory", description="Whether the report parameter must be given", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PARAMETER_MANDATORY = "analyticsParameterMandatory";

	/**
	 * Holds the pattern text as stored. Nothing in this class compiles or checks it.
	 */
	@ConfigurationSettingSpecification(displayName="Parameter Validation", description="Regular expression a report parameter value must match", valueTypeCode=ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PARAMETER_REGEXP = "analyticsParameterRegexp";

	/**
	 * Read by getTemplateType as a String, and it returns null when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Parameter Template Type", description="How a report template stores the parameter value", valueTypeCode=ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_PARAMETER_TEMPLATE_TYPE = "analyticsParameterTemplateType";
}

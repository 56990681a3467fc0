/*
 * Defines a report parameter version with typed getters over the
 * ReportParameterConfigurationSettings keys.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

/**
 * A parameter of a report type.
 */
public class ReportParameterDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = 8380166411346203418L;

	@Override
	public Class<ReportParameterConfigurationSettings> getSettingKeyClass() {
		return ReportParameterConfigurationSettings.class;
	}

	public String getType() {
		return getValue(ReportParameterConfigurationSettings.ANALYTICS_PARAMETER_TYPE, String.class);
	}

	/**
	 * Falls back to Boolean.FALSE, which keeps the unboxing to a primitive boolean from failing
	 * when the key is unset.
	 */
	public boolean isMandatory() {
		return getValue(ReportParameterConfigurationSettings.ANALYTICS_PARAMETER_MANDATORY, Boolean.class, Boolean.FALSE);
	}

	public String getRegexp() {
		return getValue(ReportParameterConfigurationSettings.ANALYTICS_PARAMETER_REGEXP, String.class);
	}

	public String getTemplateType() {
		return getValue(ReportParameterConfigurationSettings.ANALYTICS_PARAMETER_TEMPLATE_TYPE, String.class);
	}
}

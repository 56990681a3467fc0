/*
 * Gives typed access to a report property's settings. getSettingKeyClass points the base class at
 * ReportPropertyConfigurationSettings, and each accessor reads or writes one of that class's keys
 * through the inherited getValue and updateValue.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

public class ReportPropertyDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = -4185242752970119683L;

	@Override
	public Class<? extends AnalyticsConfigurationSettings> getSettingKeyClass() {
		return ReportPropertyConfigurationSettings.class;
	}
	
	public String getAnalyticsPropertyValue() {
		return getValue(ReportPropertyConfigurationSettings.ANALYTICS_PROPERTY_VALUE, String.class);
	}

	public void setAnalyticsPropertyValue(String value) {
		updateValue(ReportPropertyConfigurationSettings.ANALYTICS_PROPERTY_VALUE, value);
	}
	
	public Boolean isVisibleInLogi() {
		return getValue(ReportPropertyConfigurationSettings.ANALYTICS_PROPERTY_VISIBLE_IN_LOGI, Boolean.class);
	}
}

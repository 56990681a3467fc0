package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

/**
 * Base of the definition versions used by service analytics: each has a name, description and
 * order of its own.
 */
public abstract class AnalyticsDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = -2207402622426917271L;

	@Override
	public abstract Class<? extends AnalyticsConfigurationSettings> getSettingKeyClass();

	public String getAnalyticsName() {
		return getValue(AnalyticsConfigurationSettings.ANALYTICS_NAME, String.class);
	}

	public String getAnalyticsDescription() {
		return getValue(AnalyticsConfigurationSettings.ANALYTICS_DESCRIPTION, String.class);
	}

	public Integer getAnalyticsOrder() {
		return getValue(AnalyticsConfigurationSettings.ANALYTICS_ORDER, Integer.class);
	}
}

/*
 * Defines the canned report version, an analytics definition version that has only the shared
 * name, description and order keys.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

/**
 * A canned report of an item definition.
 */
public class CannedReportDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = 5113713367905567321L;

	@Override
	public Class<AnalyticsConfigurationSettings> getSettingKeyClass() {
		// The canned report version adds no keys of its own.
		return AnalyticsConfigurationSettings.class;
	}
}

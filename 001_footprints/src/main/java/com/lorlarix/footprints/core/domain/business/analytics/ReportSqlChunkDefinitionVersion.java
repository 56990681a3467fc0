/*
 * Gives read-only access to a SQL chunk's content: the setting key class is
 * ReportSqlChunkConfigurationSettings, and getContent fetches its one key as a String.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

public class ReportSqlChunkDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = -7752919342738163428L;

	@Override
	public Class<? extends AnalyticsConfigurationSettings> getSettingKeyClass() {
		return ReportSqlChunkConfigurationSettings.class;
	}
	
	public String getContent() {
		return getValue(ReportSqlChunkConfigurationSettings.ANALYTICS_SQL_CHUNK_CONTENT, String.class);
	}

}

/*
 * Declares the single setting key of a SQL chunk definition version. The key is annotated with its
 * display name, description, Text value type and the business analytics category, and
 * ReportSqlChunkDefinitionVersion reads the chunk content by it.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ReportSqlChunkConfigurationSettings extends AnalyticsConfigurationSettings {
	
	/**
	 * Declared with the Text value type rather than String, unlike the property value key, yet
	 * getContent reads it back as a String.
	 */
	@ConfigurationSettingSpecification(displayName="SQL Chunk Content", description="SQL Chunk Content setting", valueTypeCode=ConfigurationValueTypeCode.Text)	
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_SQL_CHUNK_CONTENT = "analyticsSqlChunkContent";

}

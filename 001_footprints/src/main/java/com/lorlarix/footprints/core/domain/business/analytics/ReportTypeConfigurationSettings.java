/*
 * Declares the notes setting key for a report type definition version, typed as Text in the
 * business analytics category. ReportTypeDefinitionVersion.getNotes reads the notes by this key.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ReportTypeConfigurationSettings extends AnalyticsConfigurationSettings {
	
	/**
	 * The category display name here is "Service Analytics Settings", while the property and SQL
	 * chunk keys use "Service Analytics" for the same area and category.
	 */
	@ConfigurationSettingSpecification(displayName="Notes", description="Notes for Report Type", valueTypeCode=ConfigurationValueTypeCode.Text)	
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String ANALYTICS_REPORT_TYPE_NOTES = "analyticsReportTypeNotes";
}

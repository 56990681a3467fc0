/*
 * Defines a report group version, which has only the shared analytics keys and gives access to its
 * report property children.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of report types, with its child property versions indexed by analytics name.
 */
public class ReportGroupDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = -1935329563604858377L;

	@Override
	public Class<AnalyticsConfigurationSettings> getSettingKeyClass() {
		return AnalyticsConfigurationSettings.class;
	}

	/**
	 * Keeps only the children whose definition type is REPORT_PROPERTY and casts them to
	 * ReportPropertyDefinitionVersion. It keys each one by its analytics name, so a later child
	 * with the same name replaces an earlier one.
	 */
	public Map<String, ReportPropertyDefinitionVersion> getProperties() {
		Map<String, ReportPropertyDefinitionVersion> properties = new HashMap<>();
		for (DefinitionVersion child : findAllChildren()) {
			if (DefinitionType.REPORT_PROPERTY.equals(child.getDefinition().getDefinitionType())) {
				ReportPropertyDefinitionVersion property = (ReportPropertyDefinitionVersion) child;
				properties.put(property.getAnalyticsName(), property);
			}
		}
		return properties;
	}
}

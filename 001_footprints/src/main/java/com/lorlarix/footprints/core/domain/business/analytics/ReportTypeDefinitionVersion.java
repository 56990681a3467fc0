/*
 * Represents a report type version that exposes its notes setting and two lookups of its child
 * versions, properties and parameters, each keyed by analytics name. Each map is built on first
 * call from findAllChildren, filtered by definition type and cached in a field. Later calls return
 * that same map without rescanning the children.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReportTypeDefinitionVersion extends AnalyticsDefinitionVersion {
	private static final long serialVersionUID = 3032654576747300253L;
	/**
	 * Cache for getProperties and getParameters; null means the map has not been built yet.
	 */
	private Map<String, ReportPropertyDefinitionVersion> _properties;
	private Map<String, ReportParameterDefinitionVersion> _parameters;
	
	@Override
	public Class<ReportTypeConfigurationSettings> getSettingKeyClass() {
		return ReportTypeConfigurationSettings.class;
	}
	
	public String getNotes() {
		return getValue(ReportTypeConfigurationSettings.ANALYTICS_REPORT_TYPE_NOTES, String.class);
	}
	
	/**
	 * Children whose definition type is REPORT_PROPERTY are cast to
	 * ReportPropertyDefinitionVersion, so they must be of that class. When two children share an
	 * analytics name, only the one iterated last is kept. With no children, the empty map is
	 * cached.
	 */
	public Map<String, ReportPropertyDefinitionVersion> getProperties() {
		if (_properties == null) {
			_properties = new HashMap<>();
			Set<DefinitionVersion> childs = findAllChildren();
			if (childs == null || childs.isEmpty()) {
				return _properties;
			}
			for (DefinitionVersion child : childs) {
				if (DefinitionType.REPORT_PROPERTY.equals(child.getDefinition().getDefinitionType())) {
					ReportPropertyDefinitionVersion property = (ReportPropertyDefinitionVersion) child;
					_properties.put(property.getAnalyticsName(), property);
				}
			}
		}
		return _properties;
	}
	
	/**
	 * Built the same way as getProperties, but selecting REPORT_PARAMETER children.
	 */
	public Map<String, ReportParameterDefinitionVersion> getParameters() {
		if (_parameters == null) {
			_parameters = new HashMap<>();
			Set<DefinitionVersion> childs = findAllChildren();
			if (childs == null || childs.isEmpty()) {
				return _parameters;
			}
			for (DefinitionVersion child : childs) {
				if (DefinitionType.REPORT_PARAMETER.equals(child.getDefinition().getDefinitionType())) {
					ReportParameterDefinitionVersion parameter = (ReportParameterDefinitionVersion) child;
					_parameters.put(parameter.getAnalyticsName(), parameter);
				}
			}
		}
		return _parameters;
	}
}

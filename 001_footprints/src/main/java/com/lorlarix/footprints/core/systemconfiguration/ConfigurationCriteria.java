/*
 * Collects ConfigurationCriteriaFilter entries, each built from a setting key, an area and a
 * category. add appends in call order without checking for duplicates, and the protected getter
 * hands out the live list rather than a copy.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ConfigurationCriteria implements Serializable {

	private static final long serialVersionUID = 8195404221773372752L;

	private List<ConfigurationCriteriaFilter> _criteriaFilters = new ArrayList<ConfigurationCriteriaFilter>();

	protected List<ConfigurationCriteriaFilter> getCriteraFilters() {
		return _criteriaFilters;
	}

	public void add(String key, ConfigurationAreaType area, ConfigurationCategoryType category) {
		_criteriaFilters.add(new ConfigurationCriteriaFilter(key, area, category));
	}
}

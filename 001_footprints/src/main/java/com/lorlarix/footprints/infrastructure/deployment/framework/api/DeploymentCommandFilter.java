/*
 * Selects deployment commands by id, group, excluded group and deployment path. It also converts
 * its id and group criteria to and from the comma-separated string parameters that a
 * DeploymentConfiguration stores. accept combines every non-empty criterion with AND, so an unset
 * or empty array places no restriction. fromParams and toParameters carry ids, groups and excluded
 * groups only; deployment paths are set solely through setDeploymentPaths.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DeploymentCommandFilter implements Serializable {

	private static final long serialVersionUID = -6670387741021706230L;

	private String[] _ids;
	private String[] _groups;
	private String[] _excludedGroups;
	private String[] _deploymentPaths;

	public String[] getIds() {
		return _ids;
	}

	public void setIds(String[] ids) {
		this._ids = ids;
	}

	public String[] getGroups() {
		return _groups;
	}

	public void setGroups(String[] groups) {
		this._groups = groups;
	}

	public String[] getExcludedGroups() {
		return _excludedGroups;
	}

	public void setExcludedGroups(String[] excludedGroups) {
		this._excludedGroups = excludedGroups;
	}

	public String[] getDeploymentPaths() {
		return _deploymentPaths;
	}

	public void setDeploymentPaths(String[] deploymentPaths) {
		this._deploymentPaths = deploymentPaths;
	}

	public DeploymentCommandFilter() {
	}

	public DeploymentCommandFilter(String[] ids) {
		_ids = ids;
	}

	public DeploymentCommandFilter(String[] ids, String[] groups) {
		_ids = ids;
		_groups = groups;
	}

	/**
	 * Starts at true and ANDs each active criterion, so with all four arrays null or empty every
	 * command is accepted. Example: ids {a,b} and groups {g} accept a command with id a in groups
	 * {g,h}, but reject one with id c.
	 */
	public boolean accept(DeploymentCommand command) {
		boolean result = true;
		if (ArrayUtils.isNotEmpty(_ids)) {
			result &= ArrayUtils.contains(_ids, command.getId());
		}
		// A command with no groups fails a group filter but passes an excluded-groups filter.
		if (ArrayUtils.isNotEmpty(_groups)) {
			result &= command.getGroups() != null && CollectionUtils.containsAny(Arrays.asList(_groups), Arrays.asList(command.getGroups()));
		}
		if (ArrayUtils.isNotEmpty(_excludedGroups)) {
			result &= command.getGroups() == null || !CollectionUtils.containsAny(Arrays.asList(_excludedGroups), Arrays.asList(command.getGroups()));
		}
		if (ArrayUtils.isNotEmpty(_deploymentPaths)) {
			// A command with no path filter passes whatever paths are requested; otherwise one
			// shared path is enough.
			result &= command.getPathsFilter() == null || CollectionUtils.containsAny(Arrays.asList(_deploymentPaths), Arrays.asList(command.getPathsFilter()));
		}
		return result;
	}

	public static DeploymentCommandFilter fromParams(Map<String, String> parameters) {
		DeploymentCommandFilter result = new DeploymentCommandFilter();
		result.setIds(getMultipleValue(parameters.get("flow_commands")));
		result.setGroups(getMultipleValue(parameters.get("flow_groups")));
		result.setExcludedGroups(getMultipleValue(parameters.get("flow_groups_excluded")));
		return result;
	}

	/**
	 * Only non-empty criteria are written, so fromParams on the result restores the same ids and
	 * groups.
	 */
	public Map<String, String> toParameters() {
		Map<String, String> result = new HashMap<>();
		if (ArrayUtils.isNotEmpty(_ids)) {
			result.put("flow_commands", toMultipleValue(_ids));
		}
		if (ArrayUtils.isNotEmpty(_groups)) {
			result.put("flow_groups", toMultipleValue(_groups));
		}
		if (ArrayUtils.isNotEmpty(_excludedGroups)) {
			result.put("flow_groups_excluded", toMultipleValue(_excludedGroups));
		}
		return result;
	}

	private static String[] getMultipleValue(String valueString) {
		// StringUtils.split drops empty tokens and returns null for null input, so "a,,b" gives
		// {a, b}; spaces around tokens are kept.
		return StringUtils.split(valueString, ",");
	}

	/**
	 * Joins with commas and no escaping, so a value containing a comma comes back as two values.
	 */
	private static String toMultipleValue(String[] values) {
		if (ArrayUtils.isEmpty(values)) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (String value : values) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(value);
		}
		return result.toString();
	}

}

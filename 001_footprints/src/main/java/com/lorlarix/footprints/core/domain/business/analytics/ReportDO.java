/*
 * Holds a saved analytics report. The report group, the report type and the creating and modifying
 * users are all plain Long ids rather than objects. getReportConfigurationMap flattens the
 * report's set of ReportConfigurationDO entries into a name-to-value map.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A saved analytics report: its name, report group and type, owner and configuration values.
 */
public class ReportDO implements DomainObject {
	private static final long serialVersionUID = 4608795329851203467L;

	private Long _id;
	private String _name;
	private String _comment;
	private Long _reportGroup;
	private Long _reportType;
	private Long _createdBy;
	private Date _createdOn;
	private Long _modifiedBy;
	private Date _modifiedOn;
	/**
	 * This set starts out empty, so a new report gives an empty map. Because
	 * getReportConfigurationMap iterates the set directly, it must not be null when that method is
	 * called.
	 */
	private Set<ReportConfigurationDO> _reportConfigurations = new HashSet<ReportConfigurationDO>();

	@Override
	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}

	public String getComment() {
		return _comment;
	}
	public void setComment(String comment) {
		_comment = comment;
	}

	public Long getReportGroup() {
		return _reportGroup;
	}
	public void setReportGroup(Long reportGroup) {
		_reportGroup = reportGroup;
	}

	public Long getReportType() {
		return _reportType;
	}
	public void setReportType(Long reportType) {
		_reportType = reportType;
	}

	public Long getCreatedBy() {
		return _createdBy;
	}
	public void setCreatedBy(Long createdBy) {
		_createdBy = createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		_createdOn = createdOn;
	}

	public Long getModifiedBy() {
		return _modifiedBy;
	}
	public void setModifiedBy(Long modifiedBy) {
		_modifiedBy = modifiedBy;
	}

	public Date getModifiedOn() {
		return _modifiedOn;
	}
	public void setModifiedOn(Date modifiedOn) {
		_modifiedOn = modifiedOn;
	}

	public Set<ReportConfigurationDO> getReportConfigurations() {
		return _reportConfigurations;
	}
	/**
	 * Replaces the set rather than copying it, so later changes to the caller's set show up here.
	 */
	public void setReportConfigurations(Set<ReportConfigurationDO> reportConfigurations) {
		_reportConfigurations = reportConfigurations;
	}

	/**
	 * The configuration values by name.
	 */
	public Map<String, String> getReportConfigurationMap() {
		// A new map is built on each call, so changes to it leave the configuration set untouched.
		// For example, entries ("x","1") and ("y","2") give {x=1, y=2}.
		Map<String, String> values = new HashMap<String, String>();
		for (ReportConfigurationDO configuration : _reportConfigurations) {
			// When two entries share a name, the later one overwrites the earlier. HashSet order
			// is unspecified, so which value survives is unspecified too.
			values.put(configuration.getName(), configuration.getValue());
		}
		return values;
	}
}

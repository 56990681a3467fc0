/*
 * Holds one name/value pair of a saved report, with a char type code and a link back to the
 * ReportDO that owns it.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * One named configuration value of a saved report, with the type code of its value.
 */
public class ReportConfigurationDO implements DomainObject {
	private static final long serialVersionUID = -2793104536187431457L;

	private Long _id;
	private String _name;
	private String _value;
	private char _valueTypeCode;
	/**
	 * Points back to the owner. ReportDO.getReportConfigurations holds the other side of the link,
	 * and the two are set separately.
	 */
	private ReportDO _report;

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

	public String getValue() {
		return _value;
	}
	public void setValue(String value) {
		_value = value;
	}

	public char getValueTypeCode() {
		return _valueTypeCode;
	}
	public void setValueTypeCode(char valueTypeCode) {
		_valueTypeCode = valueTypeCode;
	}

	public ReportDO getReport() {
		return _report;
	}
	public void setReport(ReportDO report) {
		_report = report;
	}
}

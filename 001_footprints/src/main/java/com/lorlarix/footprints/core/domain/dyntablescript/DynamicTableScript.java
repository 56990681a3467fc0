/*
 * Holds one named SQL script as a plain data record. The record links the script to a target DBMS
 * id, a script type id and a definition subtype id. It also carries an active flag, a run-as-proxy
 * flag and a sort order. The fields are set and read through getters and setters. Only the
 * run-as-proxy setter changes its input before storing it.
 */
package com.lorlarix.footprints.core.domain.dyntablescript;

import com.lorlarix.footprints.core.domain.DomainObject;

public class DynamicTableScript implements DomainObject {
	private static final long serialVersionUID = -8326814139775685480L;

	private Long			 _id;
	private Integer			 _defnSubtypeId;
	private Long             _targetDbmsId;
	private Long             _scriptTypeId;
	private String           _dynTableScriptName;
	private String           _sqlScript;
	/**
	 * Boxed flags start as null until a setter runs, so callers comparing them should allow for
	 * null.
	 */
	private Boolean          _isActive;
	private Boolean          _runAsProxy;
	private Integer          _sortOrder;

	@Override
	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		_id = id;
	}
	public Long getTargetDbmsId() {
		return _targetDbmsId;
	}
	public void setTargetDbmsId(Long targetDbmsId) {
		_targetDbmsId = targetDbmsId;
	}
	public String getDynTableScriptName() {
		return _dynTableScriptName;
	}
	public void setDynTableScriptName(String dynTableScriptName) {
		_dynTableScriptName = dynTableScriptName;
	}
	public String getSqlScript() {
		return _sqlScript;
	}
	public void setSqlScript(String sqlScript) {
		_sqlScript = sqlScript;
	}
	public Boolean getIsActive() {
		return _isActive;
	}
	public void setIsActive(Boolean isActive) {
		_isActive = isActive;
	}
	public Boolean getRunAsProxy() {
		return _runAsProxy;
	}
	public void setRunAsProxy(Boolean runAsProxy) {
		// A null argument is stored as false, so after any call to this setter getRunAsProxy
		// returns a non-null value. Before the setter is first called, the field still holds null.
		if (runAsProxy != null)
			_runAsProxy = runAsProxy;
		else
			_runAsProxy = false;
	}
	public Integer getSortOrder() {
		return _sortOrder;
	}
	public void setSortOrder(Integer sortOrder) {
		_sortOrder = sortOrder;
	}
	public Long getScriptTypeId() {
		return _scriptTypeId;
	}
	public void setScriptTypeId(Long scriptTypeId) {
		_scriptTypeId = scriptTypeId;
	}
	public Integer getDefnSubtypeId() {
		return _defnSubtypeId;
	}
	public void setDefnSubtypeId(Integer defnSybtypeId) {
		_defnSubtypeId = defnSybtypeId;
	}
}

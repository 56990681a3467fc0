/*
 * Holds one dynamic-script entry as parsed from the XML, with every attribute kept as the raw
 * string found in the file. DynTableScriptReader turns these strings into column values: it maps
 * names to ids through lookup tables and interprets the active flag. It also loads the SQL file
 * that the file name points to. Any attribute that is null ends up as the "{NULL}" marker.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command.dyntablescript;

import java.io.Serializable;

public class DynTableScriptXML implements Serializable {
	
	private static final long serialVersionUID = 2154147846040480490L;
	
	/**
	 * Looked up by name in the defn_subtype table.
	 */
	private String _defnSybtype;
	/**
	 * Looked up by name in the target_dbms table; the writer also uses the resulting id to find
	 * existing active rows.
	 */
	private String _targetDBMS;
	/**
	 * A relative name is resolved against the XML file's folder, and it also becomes
	 * dyn_table_script_name.
	 */
	private String _scriptFileName;
	private String _dynTableScriptType;
	/**
	 * Passed on unchanged, without any numeric check here.
	 */
	private String _scriptSortOrder;
	/**
	 * Read as a boolean, for example "yes" gives true and other text gives false; null leaves the
	 * column unset.
	 */
	private String _isActive;
	private String _runAsProxy;
	
	/**
	 * @return the _defnSybtype
	 */
	public String getDefnSybtype() {
		return _defnSybtype;
	}
	
	/**
	 * @param defnSubtype the _defnSybtype to set
	 */
	public void setDefnSubtype(String defnSubtype) {
		this._defnSybtype = defnSubtype;
	}
	
	/**
	 * @return the _targetDBMS
	 */
	public String getTargetDBMS() {
		return _targetDBMS;
	}
	
	/**
	 * @param targetDBMS the _targetDBMS to set
	 */
	public void setTargetDBMS(String targetDBMS) {
		this._targetDBMS = targetDBMS;
	}
	
	/**
	 * @return the _scriptFileName
	 */
	public String getScriptFileName() {
		return _scriptFileName;
	}
	
	/**
	 * @param scriptFileName the _scriptFileName to set
	 */
	public void setScriptFileName(String scriptFileName) {
		this._scriptFileName = scriptFileName;
	}
	
	public String getDynTableScriptType() {
		return _dynTableScriptType;
	}
	
	public void setDynTableScriptType(String dynTableScriptType) {
		this._dynTableScriptType = dynTableScriptType;
	}
	
	public String getScriptSortOrder() {
		return _scriptSortOrder;
	}

	public void setScriptSortOrder(String scriptSortOrder) {
		this._scriptSortOrder = scriptSortOrder;
	}

	public String getIsActive() {
		return _isActive;
	}

	public void setIsActive(String isActive) {
		this._isActive = isActive;
	}

	/**
	 * @return _runAsProxy 
	 */
	public String getRunAsProxy() {
		return _runAsProxy;
	}

	/**
	 * @param runAsProxy the _runAsProxy to set
	 */
	public void setRunAsProxy(String runAsProxy) {
		this._runAsProxy = runAsProxy;
	}

	@Override
	public String toString() {
		return "DynamicScript [_defnSybtype=" + _defnSybtype + ", _targetDBMS=" + _targetDBMS + ", _scriptFileName="
				+ _scriptFileName + ", _dynTableScriptType=" + _dynTableScriptType + ", _scriptSortOrder="
				+ _scriptSortOrder + ", _runAsProxy=" + _runAsProxy + "]";
	}
	
}

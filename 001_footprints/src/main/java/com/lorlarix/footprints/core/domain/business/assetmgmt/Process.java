/*
 * Serializable snapshot of one process on a device, as listed inside ProcessResponse: its
 * identifiers, binary name and path, owner, CPU figures, memory figures and thread count. Every
 * field is a reference type and starts null, so readers must handle unset values. The accessors
 * perform no conversion or validation.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class Process implements Serializable {
	
	private static final long serialVersionUID = -5484478273413604409L;

	private String _id;
	private String _parentId;
	private String _binaryName;
	private String _binaryPath;
	private String _owner;
	/**
	 * Boxed Integer, like the memory and thread fields, so unboxing an unset value into an int
	 * throws NullPointerException.
	 */
	private Integer _currentCpu;
	/**
	 * Kept as a String, unlike the Integer current CPU, so it passes through as text and is never
	 * parsed here.
	 */
	private String _totalCpu;
	private Integer _memory;
	private Integer _virtualMemory;
	private Integer _threadCount;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	
	public String getParentId() {
		return _parentId;
	}
	public void setParentId(String parentId) {
		this._parentId = parentId;
	}
	
	public String getBinaryName() {
		return _binaryName;
	}
	public void setBinaryName(String binaryName) {
		this._binaryName = binaryName;
	}
	
	public String getBinaryPath() {
		return _binaryPath;
	}
	public void setBinaryPath(String binaryPath) {
		this._binaryPath = binaryPath;
	}
	
	public String getOwner() {
		return _owner;
	}
	public void setOwner(String owner) {
		this._owner = owner;
	}
	
	public Integer getCurrentCpu() {
		return _currentCpu;
	}
	public void setCurrentCpu(Integer currentCpu) {
		this._currentCpu = currentCpu;
	}
	
	public String getTotalCpu() {
		return _totalCpu;
	}
	public void setTotalCpu(String totalCpu) {
		this._totalCpu = totalCpu;
	}
	
	public Integer getMemory() {
		return _memory;
	}
	public void setMemory(Integer memory) {
		this._memory = memory;
	}
	
	public Integer getVirtualMemory() {
		return _virtualMemory;
	}
	public void setVirtualMemory(Integer virtualMemory) {
		this._virtualMemory = virtualMemory;
	}
	
	public Integer getThreadCount() {
		return _threadCount;
	}
	public void setThreadCount(Integer threadCount) {
		this._threadCount = threadCount;
	}

}

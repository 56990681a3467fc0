/*
 * Serializable reply holding a list of WindowsService entries and an int total count. The count
 * defaults to zero and is set apart from the list, so it need not equal the list size; the list
 * stays null until set.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;
import java.util.List;

/**
 *
 * WindowsServiceResponse  
 * Response object for all Windows service running on a remote windows device
 * 
 */
public class WindowsServiceResponse implements Serializable {

	private static final long serialVersionUID = 1880964744390374006L;

	private List<WindowsService> _windowsServices;
	private int _totalCount;
	
	public List<WindowsService> getWindowsServices() {
		return _windowsServices;
	}
	public void setWindowsServices(List<WindowsService> windowsServices) {
		this._windowsServices = windowsServices;
	}
	
	public int getTotalCount() {
		return _totalCount;
	}
	public void setTotalCount(int totalCount) {
		this._totalCount = totalCount;
	}
}

/*
 * Direct action request that adds a service name and one of the START, STOP or RESTART operations
 * to the session and device fields inherited from DirectActionRequest. Both added fields stay null
 * until set, and nothing here requires them.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * ManageWindowsServiceRequest 
 * Request object for managing a Windows Service on a Device (Asset)
 * 
 */
public class ManageWindowsServiceRequest extends DirectActionRequest {

	private static final long serialVersionUID = -3873565140266768976L;

	private String _serviceName;
	private WindowsServiceOperationType _windowsServiceOperationType; 
	
	public String getServiceName() {
		return _serviceName;
	}
	public void setServiceName(String serviceName) {
		this._serviceName = serviceName;
	}
	
	public WindowsServiceOperationType getWindowsServiceOperationType() {
		return _windowsServiceOperationType;
	}
	public void setWindowsServiceOperationType(WindowsServiceOperationType windowsServiceOperationType) {
		this._windowsServiceOperationType = windowsServiceOperationType;
	}

}

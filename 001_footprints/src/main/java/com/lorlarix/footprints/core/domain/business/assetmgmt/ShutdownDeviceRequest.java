package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * ShutdownDeviceRequest  
 * Request object for shutting down a device, with or without reboot
 * 
 */
public class ShutdownDeviceRequest extends DirectActionRequest {

	private static final long serialVersionUID = 7857709614556774010L;

	/**
	 * Primitive, so a request that never sets this shuts down without reboot.
	 */
	private boolean _withReboot;
	
	public boolean getWithReboot() {
		return _withReboot;
	}

	public void setWithReboot(boolean withReboot) {
		this._withReboot = withReboot;
	}

}

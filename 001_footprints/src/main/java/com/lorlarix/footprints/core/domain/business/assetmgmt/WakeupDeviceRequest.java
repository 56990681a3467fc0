/*
 * Request carrying lists of device ids and group ids, a wakeup mode string, a retry count and a
 * retry interval. It extends DirectActionRequest, so the single inherited device id sits alongside
 * the device id list.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.List;

public class WakeupDeviceRequest extends DirectActionRequest {

	private static final long serialVersionUID = 1368496527951135650L;
	
	/**
	 * Two named mode strings; the wakeup mode setter accepts any string, so nothing limits it to
	 * these.
	 */
	public final static String USE_PARENT = "USE PARENT";
	public final static String USE_WAKENER = "USE WAKENER";
	
	private List<Integer> _devicesId;
	private List<Integer> _groupId; 
	private String _wakeupMode;
	/**
	 * Boxed Integers left null until set; no units or range are enforced here.
	 */
	private Integer _retryCount;
	private Integer _retryInterval;
	
	public List<Integer> getDevicesId() {
		return _devicesId;
	}
	public void setDevicesId(List<Integer> devicesId) {
		this._devicesId = devicesId;
	}
	
	public List<Integer> getGroupId() {
		return _groupId;
	}
	public void setGroupId(List<Integer> groupId) {
		this._groupId = groupId;
	}
	
	public String getWakeupMode() {
		return _wakeupMode;
	}
	public void setWakeupMode(String wakeupMode) {
		this._wakeupMode = wakeupMode;
	}
	
	public Integer getRetryCount() {
		return _retryCount;
	}
	public void setRetryCount(Integer retryCount) {
		this._retryCount = retryCount;
	}
	
	public Integer getRetryInterval() {
		return _retryInterval;
	}
	public void setRetryInterval(Integer retryInterval) {
		this._retryInterval = retryInterval;
	}

}

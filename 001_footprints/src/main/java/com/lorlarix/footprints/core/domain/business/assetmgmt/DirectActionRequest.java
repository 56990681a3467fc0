/*
 * Serializable base holding the fields that the request classes in this package extend: a session
 * id, a device id and name, and a free-form context item. Each field starts null and changes only
 * through its setter, with no checks, so senders must fill what the receiver needs.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;

import java.io.Serializable;

/**
 *
 * DirectActionRequest 
 * Base class for all direct action requests towards a probe.
 * 
 */
public class DirectActionRequest implements Serializable {

    /**
     * Fixed serial version; each subclass declares its own alongside this one.
     */
    private static final long serialVersionUID = 4894257814490065679L;

    private String _sessionId;
    private Integer _deviceId;
    private String _deviceName;
    private AggregateDynamicItem _requestContext;

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        this._sessionId = sessionId;
    }

    public Integer getDeviceId() {
        return _deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this._deviceId = deviceId;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }

    public AggregateDynamicItem getRequestContext() {
        return _requestContext;
    }

    public void setRequestContext(AggregateDynamicItem requestContext) {
        _requestContext = requestContext;
    }

}

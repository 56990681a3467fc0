package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * PingDeviceRequest  
 * Request object for verifying communication with a device.
 * 
 */
public class PingDeviceRequest extends DirectActionRequest {

    /**
     * Adds no fields; the target comes only from the inherited device id and name.
     */
    private static final long serialVersionUID = -469124575282955801L;

}

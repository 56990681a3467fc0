package com.lorlarix.footprints.core.domain.business.assetmgmt;

import org.apache.commons.lang3.Validate;

/**
 *
 * WindowsServiceOperationType  
 * Enum of operation type that can be applied to a Windows service residing on the remote device
 * 
 */
public enum WindowsServiceOperationType {

    START("START"),
    STOP("STOP"),
    RESTART("RESTART");

    private String _windowsServiceOperationType;

    public String getValue() {
        return _windowsServiceOperationType;
    }

    /**
     * valueOf matches the exact constant name: "start" throws IllegalArgumentException and null
     * throws NullPointerException. This works because each value text equals its name.
     */
    public static WindowsServiceOperationType fromValue(String value) {
        return WindowsServiceOperationType.valueOf(value);
    }

    private WindowsServiceOperationType(String value) {
        Validate.notNull(value);
        _windowsServiceOperationType = value;
    }

}

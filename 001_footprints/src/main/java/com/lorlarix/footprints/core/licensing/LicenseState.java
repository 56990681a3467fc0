/*
 * Lists the states a license can take. Each carries a string, here equal to the constant's name,
 * which getStatusAsString returns.
 */
package com.lorlarix.footprints.core.licensing;

public enum LicenseState {
    /// license is entitled
    ENTITLED ("ENTITLED"),

    ///license expires soon
    EXPIRES_SOON ("EXPIRES_SOON"),

    /// license is expired
    EXPIRED ("EXPIRED"),

    ADVERTISE ("ADVERTISE"),

    NOT_AVAILABLE("NOT_AVAILABLE");

    private String _state;

    private LicenseState(String licenseState) {
        _state = licenseState;
    }

    public String getStatusAsString() {
        return _state;
    }

}

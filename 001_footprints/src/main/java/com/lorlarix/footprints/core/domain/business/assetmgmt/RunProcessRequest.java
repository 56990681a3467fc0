/*
 * Direct action request that adds a binary path, a parameter string and a Boolean context flag to
 * the inherited session and device fields.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * RunProcessRequest  
 * Request object for running a process on a device (Asset)
 * 
 */
public class RunProcessRequest extends DirectActionRequest {

    private static final long serialVersionUID = 7335024457089126161L;

    private String _binaryPath;
    private String _parameters;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when never set. Unboxing null
     * throws NullPointerException.
     */
    private Boolean _context;

    public String getBinaryPath() {
        return _binaryPath;
    }

    public void setBinaryPath(String binaryPath) {
        this._binaryPath = binaryPath;
    }

    public String getParameters() {
        return _parameters;
    }

    public void setParameters(String parameters) {
        this._parameters = parameters;
    }

    public Boolean getContext() {
        return _context;
    }

    public void setContext(Boolean context) {
        this._context = context;
    }

}

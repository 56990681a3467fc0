/*
 * Serializable description of one service on a device, as listed in WindowsServiceResponse: its
 * internal and display names, current state, binary path, description, start name and start
 * setting. Every field is a string that starts null, and the accessors store and return them
 * unchanged. As a result, the state and the start setting are free text rather than typed values.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

/**
 *
 * WindowsService  
 * Windows-type service/daemon on a remote windows device
 * 
 */
public class WindowsService implements Serializable {

    private static final long serialVersionUID = -7844821500664218785L;

    private String _name;
    private String _displayName;
    /**
     * Free text; it is not tied to WindowsServiceOperationType, which names operations rather than
     * states.
     */
    private String _currentState;
    private String _binaryPath;
    private String _description;
    private String _startName;
    private String _start;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public String getCurrentState() {
        return _currentState;
    }

    public void setCurrentState(String currentState) {
        this._currentState = currentState;
    }

    public String getBinaryPath() {
        return _binaryPath;
    }

    public void setBinaryPath(String binaryPath) {
        this._binaryPath = binaryPath;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getStartName() {
        return _startName;
    }

    public void setStartName(String startName) {
        this._startName = startName;
    }

    public String getStart() {
        return _start;
    }

    public void setStart(String start) {
        this._start = start;
    }

}

package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WindowsService {

    private String _binaryPath;
    private String _currentState;
    private String _description;
    private String _displayName;
    private String _name;
    private String _start;
    private String _startName;

    public String getBinaryPath() {
        return _binaryPath;
    }

    public String getCurrentState() {
        return _currentState;
    }

    public String getDescription() {
        return _description;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getName() {
        return _name;
    }

    public String getStart() {
        return _start;
    }

    public String getStartName() {
        return _startName;
    }
}

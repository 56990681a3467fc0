package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class Process {

    private String _id;
    private String _binaryName;
    private String _binaryPath;
    private Integer _currentCpu;
    private Integer _memory;
    private String _owner;
    private String _parentId;
    private Integer _threadCount;
    private String _totalCpu;
    private Integer _virtualMemory;

    public String getId() {
        return _id;
    }

    public String getBinaryName() {
        return _binaryName;
    }

    public String getBinaryPath() {
        return _binaryPath;
    }

    public Integer getCurrentCpu() {
        return _currentCpu;
    }

    public Integer getMemory() {
        return _memory;
    }

    public String getOwner() {
        return _owner;
    }

    public String getParentId() {
        return _parentId;
    }

    public Integer getThreadCount() {
        return _threadCount;
    }

    public String getTotalCpu() {
        return _totalCpu;
    }

    public Integer getVirtualMemory() {
        return _virtualMemory;
    }
}

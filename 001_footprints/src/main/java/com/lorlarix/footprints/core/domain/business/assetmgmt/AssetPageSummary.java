/*
 * Holds one device's summary data: network, disk, memory, processor, operating system,
 * virtualization vendors, hardware identity, last logged-in user and last update. Every field is a
 * plain property with a getter and setter, and the base class declares no getters of its own. The
 * base class asMap therefore yields exactly 24 entries, one per field, each keyed by the
 * upper-cased property name.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.Date;
import java.util.List;

public class AssetPageSummary extends AssetInformation
{
    private static final long serialVersionUID = -420588324332757438L;

    private String _macAddress;

    /**
     * List contents are free-form strings; this class neither parses them nor relates them to
     * totalDisk.
     */
    private List<String> _logicalDiskSpace;

    /**
     * Primitive int, so an unset value reads as 0, and asMap reports Integer 0, which cannot be
     * told apart from a stored zero.
     */
    private int _totalDisk;

    private List<String> _logicalDiskFreeSpace;

    /**
     * The property name keeps this spelling, so asMap uses the key VIMACHINEVENDOR.
     */
    private String _vimachineVendor;

    private String _networkAdapter;

    /**
     * An int, not a boxed Long or Integer as ids are elsewhere in this package, so it defaults to
     * 0 when never set.
     */
    private int _deviceId;

    private String _processor;

    private String _domainName;

    private String _manufacturer;

    /**
     * Stored as text; no address format is checked.
     */
    private String _ipAddress;

    private String _hypervisorVendor;

    private String _operatingSystemVersion;

    /**
     * Free text, exposed by asMap under the key SERIALNUMBER.
     */
    private String _serialNumber;

    private String _videoController;

    private String _lastLoggedInUser;

    private String _model;

    private String _deviceName;

    /**
     * Same int default of 0 as the other count fields.
     */
    private int _totalMemory;

    private String _topologyType;

    private String _operatingSystemName;

    /**
     * The property name nbofProcessors gives the asMap key NBOFPROCESSORS.
     */
    private int _nbofProcessors;

    private List<String> _physicalMemory;

    /**
     * java.util.Date is mutable and is returned as the same instance, so a caller that changes it
     * alters this summary.
     */
    private Date _lastUpdate;
    
    
    
    public String getMacAddress()
    {
        return _macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        _macAddress = macAddress;
    }

    public List<String> getLogicalDiskSpace()
    {
        return _logicalDiskSpace;
    }

    /**
     * Keeps the given reference; a null list stays null and appears as a null value in asMap.
     */
    public void setLogicalDiskSpace(List<String> logicalDiskSpace)
    {
        _logicalDiskSpace = logicalDiskSpace;
    }

    public int getTotalDisk()
    {
        return _totalDisk;
    }

    public void setTotalDisk(int totalDisk)
    {
        _totalDisk = totalDisk;
    }

    public List<String> getLogicalDiskFreeSpace()
    {
        return _logicalDiskFreeSpace;
    }

    public void setLogicalDiskFreeSpace(List<String> logicalDiskFreeSpace)
    {
        _logicalDiskFreeSpace = logicalDiskFreeSpace;
    }

    public String getVimachineVendor()
    {
        return _vimachineVendor;
    }

    public void setVimachineVendor(String vimachineVendor)
    {
        _vimachineVendor = vimachineVendor;
    }

    public String getNetworkAdapter()
    {
        return _networkAdapter;
    }

    public void setNetworkAdapter(String networkAdapter)
    {
        _networkAdapter = networkAdapter;
    }

    public int getDeviceId()
    {
        return _deviceId;
    }

    public void setDeviceId(int deviceId)
    {
        _deviceId = deviceId;
    }

    public String getProcessor()
    {
        return _processor;
    }

    public void setProcessor(String processor)
    {
        _processor = processor;
    }

    public String getDomainName()
    {
        return _domainName;
    }

    public void setDomainName(String domainName)
    {
        _domainName = domainName;
    }

    public String getManufacturer()
    {
        return _manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        _manufacturer = manufacturer;
    }

    public String getIpAddress()
    {
        return _ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        _ipAddress = ipAddress;
    }

    public String getHypervisorVendor()
    {
        return _hypervisorVendor;
    }

    public void setHypervisorVendor(String hypervisorVendor)
    {
        _hypervisorVendor = hypervisorVendor;
    }

    public String getOperatingSystemVersion()
    {
        return _operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion)
    {
        _operatingSystemVersion = operatingSystemVersion;
    }

    public String getSerialNumber()
    {
        return _serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        _serialNumber = serialNumber;
    }

    public String getVideoController()
    {
        return _videoController;
    }

    public void setVideoController(String videoController)
    {
        _videoController = videoController;
    }

    public String getLastLoggedInUser()
    {
        return _lastLoggedInUser;
    }

    public void setLastLoggedInUser(String lastLoggedInUser)
    {
        _lastLoggedInUser = lastLoggedInUser;
    }

    public String getModel()
    {
        return _model;
    }

    public void setModel(String model)
    {
        _model = model;
    }

    public String getDeviceName()
    {
        return _deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        _deviceName = deviceName;
    }

    public int getTotalMemory()
    {
        return _totalMemory;
    }

    public void setTotalMemory(int totalMemory)
    {
        _totalMemory = totalMemory;
    }

    public String getTopologyType()
    {
        return _topologyType;
    }

    public void setTopologyType(String topologyType)
    {
        _topologyType = topologyType;
    }

    public String getOperatingSystemName()
    {
        return _operatingSystemName;
    }

    public void setOperatingSystemName(String operatingSystemName)
    {
        _operatingSystemName = operatingSystemName;
    }

    /**
     * Returns the stored count unchanged; nothing keeps it positive, so a negative value set
     * earlier comes back as is.
     */
    public int getNbofProcessors()
    {
        return _nbofProcessors;
    }

    public void setNbofProcessors(int nbofProcessors)
    {
        _nbofProcessors = nbofProcessors;
    }

    public List<String> getPhysicalMemory()
    {
        return _physicalMemory;
    }

    /**
     * Keeps the caller's list instance, so later edits to it show in getPhysicalMemory and asMap.
     */
    public void setPhysicalMemory(List<String> physicalMemory)
    {
        _physicalMemory = physicalMemory;
    }

    public Date getLastUpdate()
    {
        return _lastUpdate;
    }
    
    
    /**
     * Stores the given Date without copying; passing null clears it.
     */
    public void setLastUpdate(Date lastUpdate)
    {
        _lastUpdate = lastUpdate;
    }

    
}

package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 * A software entry of a device; the setters are named after the members of the Asset Core answer.
 */
public class AssetSoftwareSummary extends AssetInformation {

    private static final long serialVersionUID = -2694796126321716825L;

    private String _name;
    private String _version;
    private String _manufacturer;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getManufacturer() {
        return _manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        _manufacturer = manufacturer;
    }
}

package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WindowsRegistryValue {

    private String _data;
    private String _name;
    private WindowsRegistryValueType.Enum _type;

    public String getData() {
        return _data;
    }

    public void setData(String value) {
        _data = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public WindowsRegistryValueType.Enum getType() {
        return _type;
    }

    public void setType(WindowsRegistryValueType.Enum value) {
        _type = value;
    }
}

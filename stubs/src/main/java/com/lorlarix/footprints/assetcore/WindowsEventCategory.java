package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WindowsEventCategory {

    private String _description;
    private String _name;
    private Integer _size;
    private String _type;

    public String getDescription() {
        return _description;
    }

    public String getName() {
        return _name;
    }

    public Integer getSize() {
        return _size;
    }

    public String getType() {
        return _type;
    }
}

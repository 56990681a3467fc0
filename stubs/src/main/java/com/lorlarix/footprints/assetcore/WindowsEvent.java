package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WindowsEvent {

    private int _category;
    private String _datetime;
    private String _description;
    private int _id;
    private String _source;
    private String _type;
    private String _user;

    public int getCategory() {
        return _category;
    }

    public String getDatetime() {
        return _datetime;
    }

    public String getDescription() {
        return _description;
    }

    public int getId() {
        return _id;
    }

    public String getSource() {
        return _source;
    }

    public String getType() {
        return _type;
    }

    public String getUser() {
        return _user;
    }
}

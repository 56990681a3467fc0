/*
 * Serializable record of one event entry, as listed in WindowsEventResponse: its type, timestamp,
 * source, category, id, user and description. The timestamp is kept as text and never parsed. The
 * numeric category and id are primitives, so they read zero rather than null when unset.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

/**
 *
 * WindowsEvent  
 * Windows event of a Windows-type device
 * 
 */
public class WindowsEvent implements Serializable {

    private static final long serialVersionUID = -3892933451642686258L;

    private String _type;
    /**
     * Stored as an unparsed string, so to order or compare events by time the caller must parse it
     * in whatever format the sender used.
     */
    private String _dateTime;
    private String _source;
    private int _category;
    private int _id;
    private String _user;
    private String _description;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getDateTime() {
        return _dateTime;
    }

    public void setDateTime(String dateTime) {
        this._dateTime = dateTime;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        this._source = source;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        this._user = user;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public int getCategory() {
        return _category;
    }

    public void setCategory(int category) {
        this._category = category;
    }

}

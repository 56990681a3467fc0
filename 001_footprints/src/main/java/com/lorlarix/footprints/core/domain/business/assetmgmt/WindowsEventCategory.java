/*
 * Holds a serializable description of a Windows event category: its name, type, size and
 * description text.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class WindowsEventCategory implements Serializable {

    private static final long serialVersionUID = 222500928275497444L;

    private String _name;
    private String _type;
    /**
     * The size is an Integer rather than an int, so it stays null when the server gives no value.
     */
    private Integer _size;
    private String _description;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public Integer getSize() {
        return _size;
    }

    public void setSize(Integer size) {
        _size = size;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}

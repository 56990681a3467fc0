/*
 * Holds one Windows registry value: its name, an int type code and its data as a String.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

public class WindowsRegistryValue implements Serializable {

    private static final long serialVersionUID = -3292365915687198613L;

    private String _name;
    /**
     * This is a primitive int, so it is 0 until it is set.
     */
    private int _type;
    private String _data;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public String getData() {
        return _data;
    }

    public void setData(String data) {
        _data = data;
    }
}

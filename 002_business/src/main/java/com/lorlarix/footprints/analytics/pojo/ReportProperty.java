package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;

/**
 * A named value of a report group or type; the report engine shows only the visible ones.
 */
public class ReportProperty implements Serializable {

    private static final long serialVersionUID = 6390412816472960535L;

    private String _name;
    private String _value;
    private boolean _visibleInLogi;

    public ReportProperty(String name, String value, boolean visibleInLogi) {
        _name = name;
        _value = value;
        _visibleInLogi = visibleInLogi;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    public boolean isVisibleInLogi() {
        return _visibleInLogi;
    }
}

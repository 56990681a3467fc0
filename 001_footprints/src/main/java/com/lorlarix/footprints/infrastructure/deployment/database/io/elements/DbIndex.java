/*
 * Holds one index's name, schema-qualified name, owning table, clustered/unique/primary flags and
 * its ordered column names. Values go in and out through plain getters and setters, except the
 * columns, which callers add to the list that getFields returns.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table as read from JDBC metadata, with its columns in order.
 */
public class DbIndex {

    private String _name;
    private String _fullName;
    private String _tableName;
    /**
     * The three flags start false until a setter is called.
     */
    private boolean _clustered;
    private boolean _unique;
    private boolean _primary;
    /**
     * Starts empty and is never replaced, so getFields never returns null. Its order is the column
     * order within the index, and getFields hands out this list itself, so appending to the result
     * changes this index.
     */
    private List<String> _fields = new ArrayList<String>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * The name with its schema prefix when there is one.
     */
    public String getFullName() {
        return _fullName;
    }

    public void setFullName(String fullName) {
        _fullName = fullName;
    }

    public String getTableName() {
        return _tableName;
    }

    public void setTableName(String tableName) {
        _tableName = tableName;
    }

    public boolean getClustered() {
        return _clustered;
    }

    public void setClustered(boolean clustered) {
        _clustered = clustered;
    }

    public boolean getUnique() {
        return _unique;
    }

    public void setUnique(boolean unique) {
        _unique = unique;
    }

    public boolean getPrimary() {
        return _primary;
    }

    public void setPrimary(boolean primary) {
        _primary = primary;
    }

    public List<String> getFields() {
        return _fields;
    }
}

/*
 * Serializable bean for one sort or grouping entry: the property it applies to and a direction,
 * both kept as plain strings and set by the constructor or the setters.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import java.io.Serializable;

public class StateSortAndGroup implements Serializable {

    private static final long serialVersionUID = -2994753782126629309L;

    private String _property;
    private String _direction;

    public String getProperty() {
        return _property;
    }

    public String getDirection() {
        return _direction;
    }

    public void setProperty(String property) {
        this._property = property;
    }

    public void setDirection(String direction) {
        this._direction = direction;
    }

    public StateSortAndGroup() {

    }

    public StateSortAndGroup(String property, String direction) {
        this._property = property;
        this._direction = direction;
    }
}

/*
 * Jackson-facing counterpart of a sort-and-group entry, holding a property name and a direction
 * string. The no-argument constructor and the setters allow deserialization, and unknown JSON
 * properties are ignored rather than causing an error.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StateSortAndGroupDto implements Serializable {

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

    public StateSortAndGroupDto(String property, String direction) {
        this._property = property;
        this._direction = direction;
    }

    public StateSortAndGroupDto() {
    }
}

/*
 * Jackson-facing copy of a column's state: id, hidden flag and width. The no-argument constructor
 * and the setters let Jackson build it from input. @JsonIgnoreProperties(ignoreUnknown = true)
 * makes Jackson skip input properties that have no matching setter instead of failing.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StateColumnDto implements Serializable {

    private static final long serialVersionUID = -3491657980075680131L;

    private String _id;
    private Boolean _hidden;
    private Integer _width;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setHidden(Boolean hidden) {
        this._hidden = hidden;
    }

    public void setWidth(Integer width) {
        this._width = width;
    }

    public Boolean getHidden() {
        return _hidden;
    }

    public Integer getWidth() {
        return _width;
    }

    public StateColumnDto(String id, Boolean hidden, Integer width) {
        this._id = id;
        this._hidden = hidden;
        this._width = width;
    }

    public StateColumnDto() {
    }

}

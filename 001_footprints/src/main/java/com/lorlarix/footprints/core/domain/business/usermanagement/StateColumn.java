/*
 * Serializable bean holding the saved view state of one column: its id, whether it is hidden and
 * its width. The fields are set through the three-argument constructor or the setters, and any of
 * them may be null because all three types are boxed or references.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import java.io.Serializable;

public class StateColumn implements Serializable {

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

    public StateColumn() {

    }

    public StateColumn(String id, Boolean hidden, Integer width) {
        this._id = id;
        this._hidden = hidden;
        this._width = width;
    }

}

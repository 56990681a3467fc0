/*
 * Serializable pair of a field guid and a name, with plain accessors and no checks; without its
 * own equals, instances compare by identity.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import java.io.Serializable;

public class AssigneeFieldDto implements Serializable {

    private static final long serialVersionUID = 8608798427992797309L;

    private String _guid;
    private String _name;

    public String getGuid() {
        return _guid;
    }

    public void setGuid(String fieldGuid) {
        this._guid = fieldGuid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

}

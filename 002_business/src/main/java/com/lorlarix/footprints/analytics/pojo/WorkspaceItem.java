/*
 * Identifies a workspace item a report can be about, by its id and two names: an external name and
 * an item name. Both names are stored as given.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;

/**
 * An item of a workspace that reports can be about.
 */
public class WorkspaceItem implements Serializable {

    private static final long serialVersionUID = 1886894694111556944L;

    private Long _id;
    private String _externalName;
    private String _itemName;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getExternalName() {
        return _externalName;
    }

    public void setExternalName(String externalName) {
        _externalName = externalName;
    }

    public String getItemName() {
        return _itemName;
    }

    public void setItemName(String itemName) {
        _itemName = itemName;
    }
}

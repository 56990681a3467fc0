/*
 * Serializable named group of license items. The setters are package-private, so only code in this
 * package fills a group, and getItems returns the live list, empty by default, which callers may
 * change.
 */
package com.lorlarix.footprints.core.licensing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 *  Contains LicenseItem(s) grouped by the group name.
 */
public class LicenseItemGroup implements Serializable {

    private static final long serialVersionUID = 526999618951179642L;

    private String _name;
    private List<LicenseItem> _items = new ArrayList<>();

    public LicenseItemGroup() {
    }

    public String getName() {
        return _name;
    }

    void setName(String name) {
        this._name = name;
    }

    public List<LicenseItem> getItems() {
        return _items;
    }

    void setItems(List<LicenseItem> items) {
        this._items = items;
    }

}

/*
 * Names the two kinds of linked resource and maps display text back to a constant.
 */
package com.lorlarix.footprints.core.domain.core;

import org.apache.commons.lang3.Validate;

public enum LinkedResourceType {

    ASSET("Asset"),
    CI("CI");

    private String _type;

    public String getValue() {
        return _type;
    }

    /**
     * Matches the display value ignoring case, so "ci" gives CI and any other text gives null;
     * name must not be null.
     */
    public static LinkedResourceType getLinkedResourceType(String name) {
        if (name.equalsIgnoreCase(ASSET.getValue()))
            return ASSET;
        else if (name.equalsIgnoreCase(CI.getValue()))
            return CI;
        return null;
    }

    private LinkedResourceType(String value) {
        Validate.notNull(value);
        this._type = value;
    }
}

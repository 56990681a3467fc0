/*
 * Names the directions in which syncing can run, each carrying a non-null external display name
 * returned by getExternalName.
 */
package com.lorlarix.footprints.core.domain.core;

import org.apache.commons.lang3.Validate;

@SuppressWarnings("nls")
public enum SyncingDirection {

    BOTH_WAYS("Both Ways"),
    INTERNAL_TO_EXTERNAL("Internal To External"),
    EXTERNAL_TO_INTERNAL("External To Internal");

    private String _type;
    public String getExternalName() {
        return _type;
    }

    private SyncingDirection(String value) {
        Validate.notNull(value);
        this._type = value;
    }
}

/*
 * Enumerates the kinds of text an application element string can carry, each with a numeric id
 * from 0 to 9 in declaration order; the package-private setter can change an id at runtime.
 */
package com.lorlarix.footprints.core.domain.core;

public enum StringUsageType {
    LABEL                           (0),
    TOOL_TIP                        (1),
    ACCESSIBILITY_DEFAULT_ACTION    (2),
    HELP                            (3),
    ACCESSIBILITY_TEXT              (4),
    MESSAGE_TEXT                    (5),
    DESCRIPTION                     (6),
    DATA_VALUE                      (7),
    SINGULAR_NAME                   (8),
    PLURAL_NAME                     (9);

    private long _id;
    public long getId() {
        return _id;
    }
    void setId(long id) {
        _id = id;
    }

    private StringUsageType(long id) {
        _id = id;
    }
}

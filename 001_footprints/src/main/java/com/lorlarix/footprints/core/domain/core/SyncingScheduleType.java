/*
 * Names the automatic syncing schedules, including turning auto sync off, each with a non-null
 * external display name.
 */
package com.lorlarix.footprints.core.domain.core;

import org.apache.commons.lang3.Validate;

@SuppressWarnings("nls")
public enum SyncingScheduleType {

    EVERY_DAY("Every day"),
    EVERY_HOURS("Every hours"),
    NO_AUTO_SYNC("No auto sync");

    private String _type;
    public String getExternalName() {
        return _type;
    }

    private SyncingScheduleType(String value) {
        Validate.notNull(value);
        this._type = value;
    }

}

package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies the type of an attendee of a meeting.
 * <p>
 * REQUIRED - A required attendee.
 * ORGANIZER - The message author
 * OPTIONAL - An optional attendee.
 * RESOURCE - A meeting room in a conference room or other resource.
 */
public enum AttendeeType {
    /**
     * EWS codes run from 1 to 4, and no constant uses 0.
     */
    REQUIRED(1),
    ORGANIZER(2),
    OPTIONAL(3),
    RESOURCE(4);

    private final int _ewsId;

    public int getEwsId()
    {
        return _ewsId;
    }

    AttendeeType(int ewsId)
    {
        _ewsId = ewsId;
    }

    /**
     * Gets the AttendeeType instance that corresponds to the EWS integer.
     *
     * @param ewsId the AttendeeType EWS id
     * @return the AttendeeType corresponding to the EWS integer
     */
    public static AttendeeType getAttendeeTypeByEwsId(int ewsId) {
        // Returns null for any code outside 1 to 4.
        return getAttendeeTypeByEwsId().get(ewsId);
    }

    private static final Map<Integer, AttendeeType> ATTENDEE_TYPE_BY_EWS_ID =
            new HashMap<Integer, AttendeeType>();

    private static Map<Integer, AttendeeType> getAttendeeTypeByEwsId() {
        // The map is filled from values() on the first lookup, keyed by the boxed code.
        if (ATTENDEE_TYPE_BY_EWS_ID.size() == 0) {
            for (AttendeeType attendeeType : AttendeeType.values()) {
                ATTENDEE_TYPE_BY_EWS_ID.put(attendeeType.getEwsId(), attendeeType);
            }
        }
        return ATTENDEE_TYPE_BY_EWS_ID;
    }
}

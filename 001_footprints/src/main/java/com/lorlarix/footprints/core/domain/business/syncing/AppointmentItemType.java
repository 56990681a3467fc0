package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

/**
 * The appointment type of a calendar item or meeting message.
 */
public enum AppointmentItemType {
    /** An item from a recurring series which has been changed in some way from the other items in the series. */
    EXCEPTION("Exception"),
    /** An item from a recurring series unchanged from the other items in the series. */
    OCCURRENCE("Occurrence"),
    /** An appointment or meeting request series. */
    RECURRING_MASTER("RecurringMaster"),
    /** A unique appointment or a meeting request that is not part of a series. */
    SINGLE("Single");

    /**
     * Exact EWS string; for example RECURRING_MASTER is "RecurringMaster". Matching is
     * case-sensitive.
     */
    private final String _ewsId;

    public String getEwsId()
    {
        return _ewsId;
    }

    AppointmentItemType(String ewsId)
    {
        _ewsId = ewsId;
    }

    /**
     * Gets the AppointmentItemType instance given the AppointmentItemType EWS string.
     *
     * @param ewsId the AppointmentItemType EWS id
     * @return the AppointmentItemType
     */
    public static AppointmentItemType getAppointmentItemTypeByEwsId(String ewsId) {
        // Returns null for an unknown or null string, so callers must handle a missing type.
        return getAppointmentItemTypeByEwsId().get(ewsId);
    }

    private static final Map<String, AppointmentItemType> APPOINTMENT_ITEM_TYPE_BY_EWS_ID =
            new HashMap<String, AppointmentItemType>();

    private static Map<String, AppointmentItemType> getAppointmentItemTypeByEwsId() {
        // The map is built from values() on the first lookup, and the empty check keeps it from
        // being filled again.
        if (APPOINTMENT_ITEM_TYPE_BY_EWS_ID.size() == 0) {
            for (AppointmentItemType appointmentItemType : AppointmentItemType.values()) {
                APPOINTMENT_ITEM_TYPE_BY_EWS_ID.put(appointmentItemType.getEwsId(), appointmentItemType);
            }
        }
        return APPOINTMENT_ITEM_TYPE_BY_EWS_ID;
    }
}

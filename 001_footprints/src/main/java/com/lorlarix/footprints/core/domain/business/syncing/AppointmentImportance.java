package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

/**
 * The importance of the appointment.
 */
public enum AppointmentImportance {
    /** The appointment has high importance. */
    HIGH(2),
    /** The appointment has normal importance. */
    NORMAL(1),
    /** The appointment has low importance. */
    LOW(0);

    /**
     * Numeric EWS importance: LOW is 0, NORMAL is 1 and HIGH is 2.
     */
    private final int _ewsId;

    public int getEwsId()
    {
        return _ewsId;
    }

    AppointmentImportance(int ewsId)
    {
        _ewsId = ewsId;
    }

    /**
     * Gets the AppointmentImportance instance given the AppointmentImportance EWS integer.
     *
     * @param ewsId the AppointmentImportance EWS id
     * @return the AppointmentImportance
     */
    public static AppointmentImportance getAppointmentImportanceByEwsId(int ewsId) {
        // The int is boxed to an Integer key, so any value outside 0 to 2 returns null.
        return getAppointmentImportanceByEwsId().get(ewsId);
    }

    private static final Map<Integer, AppointmentImportance> APPOINTMENT_IMPORTANCE_BY_EWS_ID =
            new HashMap<Integer, AppointmentImportance>();

    private static Map<Integer, AppointmentImportance> getAppointmentImportanceByEwsId() {
        // The map is filled from values() on the first call only, and an empty map marks it as not
        // yet built.
        if (APPOINTMENT_IMPORTANCE_BY_EWS_ID.size() == 0) {
            for (AppointmentImportance appointmentImportance : AppointmentImportance.values()) {
                APPOINTMENT_IMPORTANCE_BY_EWS_ID.put(appointmentImportance.getEwsId(), appointmentImportance);
            }
        }
        return APPOINTMENT_IMPORTANCE_BY_EWS_ID;
    }
}

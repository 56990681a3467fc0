package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

/**
 * The busy status of an appointment in the calendar. These are used to indicate how busy a person is during the
 * time of the appointment. For example, Out of Office (OOF) means that person
 * will be out of the office for the entire meeting.
 */
public enum AppointmentBusyStatus {
    /** The calendar participant's status is "Busy." */
    BUSY("Busy"),
    /** The calendar participant's status is "Free." */
    FREE("Free"),
    /** The calendar participant's status is "Out of office." */
    OUT_OF_OFFICE("OOF"),
    /** The calendar participant's status is "Tentative." */
    TENTATIVE("Tentative");

    /**
     * Exact string used on the EWS side. Lookup by it is case-sensitive, so "busy" matches no
     * constant.
     */
    private final String _ewsId;

    public String getEwsId()
    {
        return _ewsId;
    }

    AppointmentBusyStatus(String ewsId)
    {
        _ewsId = ewsId;
    }

    /**
     * Gets the AppointmentBusyStatus instance that corresponds to the string value.
     *
     * @param ewsId the AppointmentBusyStatus EWS id
     * @return the AppointmentBusyStatus corresponding to the string value
     */
    public static AppointmentBusyStatus getAppointmentBusyStatusByEwsId(String ewsId) {
        // Returns null when the string matches no constant, including a null argument.
        return getAppointmentBusyStatusByEwsId().get(ewsId);
    }

    private static final Map<String, AppointmentBusyStatus> APPOINTMENT_BUSY_STATUS_BY_EWS_ID =
            new HashMap<String, AppointmentBusyStatus>();

    private static Map<String, AppointmentBusyStatus> getAppointmentBusyStatusByEwsId() {
        // The map is filled from values() on the first lookup only, and an empty map means it is
        // not built yet. If two constants shared an id, the later one would win.
        if (APPOINTMENT_BUSY_STATUS_BY_EWS_ID.size() == 0) {
            for (AppointmentBusyStatus appointmentBusyStatus : AppointmentBusyStatus.values()) {
                APPOINTMENT_BUSY_STATUS_BY_EWS_ID.put(appointmentBusyStatus.getEwsId(), appointmentBusyStatus);
            }
        }
        return APPOINTMENT_BUSY_STATUS_BY_EWS_ID;
    }
}

/*
 * Closed set of calendar and work-schedule error codes, numbered Business.Calendar.001 to 021,
 * with one singleton per failure and each pairing its code with a default message. Messages
 * containing {0} or {1} expect that many parameters from the CalendarServiceException that carries
 * the code; the other messages need none.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the calendar and work-schedule services.
 */
public final class CalendarServiceErrorCode extends ErrorCode {

    private static final long serialVersionUID = 1L;

    /**
     * Needs one parameter for {0}. Compare CALENDAR_NOT_FOUND, which concerns a whole calendar
     * rather than an item within it.
     */
    @ErrorCodeValue(code = "Business.Calendar.001", defaultMessage = "Calendar item ({0}) was not found.")
    public static final CalendarServiceErrorCode CALENDAR_ITEM_NOT_FOUND = new CalendarServiceErrorCode();

    /**
     * The message names no calendar, so this code is raised without parameters.
     */
    @ErrorCodeValue(code = "Business.Calendar.002", defaultMessage = "The calendar is locked by another operation.")
    public static final CalendarServiceErrorCode CALENDAR_LOCKED = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.003", defaultMessage = "Calendar ({0}) was not found.")
    public static final CalendarServiceErrorCode CALENDAR_NOT_FOUND = new CalendarServiceErrorCode();

    /**
     * Covers a missing default schedule at workspace level, with the workspace in {0}; the
     * system-level case is the next code.
     */
    @ErrorCodeValue(code = "Business.Calendar.004", defaultMessage = "No default work schedule is defined for the workspace ({0}).")
    public static final CalendarServiceErrorCode DEFAULT_CONTAINER_WORK_SCHEDULE_NOT_DEFINED = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.005", defaultMessage = "No default system work schedule is defined.")
    public static final CalendarServiceErrorCode DEFAULT_SYSTEM_WORK_SCHEDULE_NOT_DEFINED = new CalendarServiceErrorCode();

    /**
     * A work schedule deletion is refused with this code or with one of 007 to 011; each of 007 to
     * 011 names what still uses the schedule in {0}.
     */
    @ErrorCodeValue(code = "Business.Calendar.006", defaultMessage = "The default system work schedule cannot be deleted.")
    public static final CalendarServiceErrorCode DELETE_DEFAULT_SYSTEM_WORK_SCHEDULE = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.007", defaultMessage = "The work schedule cannot be deleted because it is assigned to workspaces ({0}).")
    public static final CalendarServiceErrorCode DELETE_WORKSCHEDULE_ASSIGNED_TO_CONTAINERS = new CalendarServiceErrorCode();

    /**
     * 008 is for several service level targets and 010 for a single one; both take the targets in
     * {0}.
     */
    @ErrorCodeValue(code = "Business.Calendar.008", defaultMessage = "The work schedule cannot be deleted because it is used by service level targets ({0}).")
    public static final CalendarServiceErrorCode DELETE_WORKSCHEDULE_ASSIGNED_TO_MANY_SLT = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.009", defaultMessage = "The work schedule cannot be deleted because it is used by quick templates ({0}).")
    public static final CalendarServiceErrorCode DELETE_WORKSCHEDULE_ASSIGNED_TO_QIUCKTEMPLATE = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.010", defaultMessage = "The work schedule cannot be deleted because it is used by the service level target ({0}).")
    public static final CalendarServiceErrorCode DELETE_WORKSCHEDULE_ASSIGNED_TO_SLT = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.011", defaultMessage = "The work schedule cannot be deleted because it is used by work targets ({0}).")
    public static final CalendarServiceErrorCode DELETE_WORKSCHEDULE_ASSIGNED_TO_WORK_TARGETS = new CalendarServiceErrorCode();

    /**
     * Covers a name clash for any item, while 020 is reserved for work schedule names.
     */
    @ErrorCodeValue(code = "Business.Calendar.012", defaultMessage = "An item with the same name ({0}) already exists.")
    public static final CalendarServiceErrorCode DUPLICATE_ITEM = new CalendarServiceErrorCode();

    /**
     * Takes no parameter, so the rejected iCalendar text is not echoed in the message.
     */
    @ErrorCodeValue(code = "Business.Calendar.013", defaultMessage = "The iCalendar data is not valid.")
    public static final CalendarServiceErrorCode INVALID_ICALENDAR = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.014", defaultMessage = "The linked item is not valid.")
    public static final CalendarServiceErrorCode INVALID_ITEM_LINKED = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.015", defaultMessage = "The appointment is not in a workspace calendar.")
    public static final CalendarServiceErrorCode NOT_CONTAINER_CALENDAR = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.016", defaultMessage = "The system calendar was not found.")
    public static final CalendarServiceErrorCode SYSTEM_CALENDAR_NOT_FOUND = new CalendarServiceErrorCode();

    /**
     * The only code with two placeholders: {0} is the item and {1} the type that was expected.
     */
    @ErrorCodeValue(code = "Business.Calendar.017", defaultMessage = "Item ({0}) is not of the expected type ({1}).")
    public static final CalendarServiceErrorCode TYPE_MISMATCH = new CalendarServiceErrorCode();

    /**
     * Takes the clashing uid in {0}.
     */
    @ErrorCodeValue(code = "Business.Calendar.018", defaultMessage = "The uid ({0}) is already in use.")
    public static final CalendarServiceErrorCode UID_IN_USE = new CalendarServiceErrorCode();

    /**
     * Catch-all without parameters for failures that no other code covers.
     */
    @ErrorCodeValue(code = "Business.Calendar.019", defaultMessage = "An unexpected calendar error occurred.")
    public static final CalendarServiceErrorCode UNEXPECTED_ERROR = new CalendarServiceErrorCode();

    @ErrorCodeValue(code = "Business.Calendar.020", defaultMessage = "A work schedule with the name ({0}) already exists.")
    public static final CalendarServiceErrorCode WORK_SCHEDULE_NAME_IS_NOT_UNIQUE = new CalendarServiceErrorCode();

    /**
     * 021 covers a missing name and 020 a name that is already taken.
     */
    @ErrorCodeValue(code = "Business.Calendar.021", defaultMessage = "The work schedule name is not defined.")
    public static final CalendarServiceErrorCode WORK_SCHEDULE_NAME_NOT_DEFINED = new CalendarServiceErrorCode();

    /**
     * The private constructor, together with the final class, keeps the set closed to the
     * constants above.
     */
    private CalendarServiceErrorCode() {
    }
}

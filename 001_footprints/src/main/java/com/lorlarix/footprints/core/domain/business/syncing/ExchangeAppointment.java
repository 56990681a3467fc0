/*
 * Adapts an EwsEvent to the SyncAppointment interface, forwarding nearly every property to the
 * wrapped event. Busy status, item type and importance are translated between the event's raw EWS
 * codes and the enum types through their lookup tables, attendees are bridged through
 * ExchangeAttendeeList, and the recurrence rule is exposed as its XML string. The class declares
 * no field besides the event reference, so several wrappers around one event, such as those
 * produced by EwsAppointmentIterator, all read and write the same data.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jec.dto.ExchangeEventAttendeeDTO;

public class ExchangeAppointment extends ExchangeItem implements SyncAppointment {
    /**
     * Shared, not copied: changes made through this wrapper land on the same EwsEvent the caller
     * or list holds.
     */
    private EwsEvent _appointment;

    public SyncItemStatus getStatus() {
        // Status lives on the EwsEvent, not here, so it survives when a wrapper is discarded and a
        // new one is made for the same event.
        return _appointment.getStatus();
    }

    public void setStatus(SyncItemStatus status) {
        _appointment.setStatus(status);
    }

    public EwsEvent getAppointment() {
        // Returns the live wrapped event, not a copy, so edits on either side are visible through
        // the other.
        return _appointment;
    }

    public ExchangeAppointment() {
        // A fresh event is created so the setters have a target; its status starts as CREATED, the
        // EwsEvent default.
        _appointment = new EwsEvent();
    }

    public ExchangeAppointment(EwsEvent appointment) {
        _appointment = appointment;
    }

    @Override
    public String getAllDayEventTimeZoneStr() {
        return _appointment.getAllDayEventTimeZoneStr();
    }

    @Override
    public AppointmentBusyStatus getBusyStatus() {
        // Looks up the event's busy string in AppointmentBusyStatus, e.g. "OOF" gives
        // OUT_OF_OFFICE; a string not in the table, or null, gives null.
        return AppointmentBusyStatus.getAppointmentBusyStatusByEwsId(_appointment.getBusyStatus());
    }

    @Override
    public AppointmentItemType getCalendarItemType() {
        // Same lookup for the item type, e.g. "RecurringMaster" gives RECURRING_MASTER; unmatched
        // strings give null.
        return AppointmentItemType.getAppointmentItemTypeByEwsId(_appointment.getCalendarItemType());
    }

    @Override
    public String getCategoriesStr() {
        return _appointment.getCategoriesStr();
    }

    @Override
    public String getChangeKey() {
        return _appointment.getChangeKey();
    }

    @Override
    public String getDateTimeCreated() {
        return _appointment.getDateTimeCreated();
    }

    @Override
    public String getDateTimeSent() {
        return _appointment.getDateTimeSent();
    }

    @Override
    public String getDescription() {
        return _appointment.getDescription();
    }

    @Override
    public Date getEndDate() {
        return _appointment.getEndDate();
    }

    @Override
    public String getId() {
        return _appointment.getId();
    }

    @Override
    public AppointmentImportance getImportance() {
        // Translates the numeric importance code, e.g. 2 gives HIGH and 0 gives LOW; any other
        // code gives null.
        return AppointmentImportance.getAppointmentImportanceByEwsId(_appointment.getImportance());
    }

    @Override
    public String getImportanceAsString() {
        return _appointment.getImportanceAsString();
    }

    @Override
    public String getLastModifiedTime() {
        return _appointment.getLastModifiedTime();
    }

    @Override
    public String getLocation() {
        return _appointment.getLocation();
    }

    @Override
    public String getOrganizer() {
        return _appointment.getOrganizer();
    }

    @Override
    public int getPriority() {
        return _appointment.getPriority();
    }

    @Override
    public int getReminderMinutesBeforeStart() {
        return _appointment.getReminderMinutesBeforeStart();
    }

    @Override
    public String getSensitivity() {
        return _appointment.getSensitivity();
    }

    @Override
    public Date getStartDate() {
        return _appointment.getStartDate();
    }

    @Override
    public String getSubject() {
        return _appointment.getSubject();
    }

    @Override
    public String getTimezoneStr() {
        return _appointment.getTimezoneStr();
    }

    @Override
    public SyncAttendeeList getAttendees() {
        // A new ExchangeAttendeeList is built from the event's To list on every call, so repeated
        // calls return distinct list objects.
        return new ExchangeAttendeeList(_appointment.getTo());
    }

    @Override
    public List getUdProps() {
        return _appointment.getUDProps();
    }

    @Override
    public boolean isAllDayEvent() {
        return _appointment.isAllDayEvent();
    }

    @Override
    public boolean isAppendDescription() {
        return _appointment.isAppendDescription();
    }

    @Override
    public boolean isHtmlDescription() {
        return _appointment.isHtmlDescription();
    }

    @Override
    public boolean isRecurrenceMasterRecord() {
        return _appointment.isRecurrenceMasterRecord();
    }

    @Override
    public boolean isRecurrent() {
        return _appointment.isRecurrent();
    }

    @Override
    public boolean isReminderIsSet() {
        return _appointment.isReminderIsSet();
    }

    @Override
    public void setAllDayEvent(boolean allDayEvent) {
        _appointment.setAllDayEvent(allDayEvent);
    }

    @Override
    public void setAllDayEventTimeZoneStr(String allDayEventTimeZoneStr) {
        _appointment.setAllDayEventTimeZoneStr(allDayEventTimeZoneStr);
    }

    @Override
    public void setAppendDescription(boolean appendDescription) {
        _appointment.setAppendDescription(appendDescription);
    }

    @Override
    public void setBusyStatus(AppointmentBusyStatus busyStatus) {
        // Stores the enum's EWS string, e.g. TENTATIVE becomes "Tentative", so getBusyStatus maps
        // it back; a null argument throws NullPointerException.
        _appointment.setBusyStatus(busyStatus.getEwsId());
    }

    @Override
    public void setCalendarItemType(AppointmentItemType itemType) {
        // Stores the item type's EWS string, e.g. SINGLE becomes "Single"; a null argument throws
        // NullPointerException.
        _appointment.setCalendarItemType(itemType.getEwsId());
    }

    @Override
    public void setCategoriesStr(String categoriesStr) {
        _appointment.setCategoriesStr(categoriesStr);
    }

    @Override
    public void setChangeKey(String changeKey) {
        _appointment.setChangeKey(changeKey);
    }

    @Override
    public void setDateTimeCreated(String dateTimeCreated) {
        _appointment.setDateTimeCreated(dateTimeCreated);
    }

    @Override
    public void setDateTimeSent(String dateTimeSent) {
        _appointment.setDateTimeSent(dateTimeSent);
    }

    @Override
    public void setDescription(String description) {
        _appointment.setDescription(description);
    }

    @Override
    public void setEndDate(Date endDate) {
        _appointment.setEndDate(endDate);
    }

    @Override
    public void setHtmlDescription(boolean htmlDescription) {
        _appointment.setHtmlDescription(htmlDescription);
    }

    @Override
    public void setId(String id) {
        _appointment.setId(id);
    }

    @Override
    public void setImportance(AppointmentImportance importance) {
        // Stores the numeric code, e.g. NORMAL becomes 1, which getImportance reverses; a null
        // argument throws NullPointerException.
        _appointment.setImportance(importance.getEwsId());
    }

    @Override
    public void setLastModifiedTime(String lastModifiedTime) {
        _appointment.setLastModifiedTime(lastModifiedTime);
    }

    @Override
    public void setLocation(String location) {
        _appointment.setLocation(location);
    }

    @Override
    public void setOrganizer(String organizer) {
        _appointment.setOrganizer(organizer);
    }

    @Override
    public void setPriority(int priority) {
        _appointment.setPriority(priority);
    }

    @Override
    public void setRecurrenceMasterRecord(boolean recurrenceMasterRecord) {
        _appointment.setRecurrenceMasterRecord(recurrenceMasterRecord);
    }

    @Override
    public void setRecurrent(boolean recurrent) {
        _appointment.setRecurrent(recurrent);
    }

    @Override
    public void setReminderIsSet(boolean reminderIsSet) {
        _appointment.setReminderIsSet(reminderIsSet);
    }

    @Override
    public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
        _appointment.setReminderMinutesBeforeStart(reminderMinutesBeforeStart);
    }

    @Override
    public void setSensitivity(String sensitivity) {
        _appointment.setSensitivity(sensitivity);
    }

    @Override
    public void setStartDate(Date startDate) {
        _appointment.setStartDate(startDate);
    }

    @Override
    public void setSubject(String subject) {
        _appointment.setSubject(subject);
    }

    @Override
    public void setTimeZoneShortAnnotationUsingTimeZoneXmlGenerator(Date timeZoneStrUsingTimeZonShortXmlGenerator) {
        _appointment.setTimeZoneShortAnnotationUsingTimeZonXMLGenerator(timeZoneStrUsingTimeZonShortXmlGenerator);
    }

    @Override
    public void setTimeZoneStrUsingTimeZoneFullXMLGenerator() {
        // The no-argument form passes neither date nor zone; the overloads below add a date and
        // then a TimeZone, each forwarded unchanged.
        _appointment.setTimeZoneStrUsingTimeZonFullXMLGenerator();
    }

    @Override
    public void setTimeZoneStrUsingTimeZoneFullXMLGenerator(Date timeZoneStrUsingTimeZonFullXmlGenerator) {
        _appointment.setTimeZoneStrUsingTimeZonFullXMLGenerator(timeZoneStrUsingTimeZonFullXmlGenerator);
    }

    @Override
    public void setTimeZoneStrUsingTimeZoneFullXMLGenerator(TimeZone tz, Date timeZoneStrUsingTimeZonFullXmlGenerator) {
        _appointment.setTimeZoneStrUsingTimeZonFullXMLGenerator(tz, timeZoneStrUsingTimeZonFullXmlGenerator);
    }

    @Override
    public void setTimezoneStr(String timezoneStr) {
        _appointment.setTimezoneStr(timezoneStr);
    }

    @Override
    public void setAttendees(SyncAttendeeList attendees) {
        // The argument must be an ExchangeAttendeeList, otherwise the cast throws
        // ClassCastException; each of its attendee DTOs is passed to addTo, and nothing here
        // removes attendees already on the event, so calling this twice with the same list passes
        // every attendee twice.
        for (ExchangeEventAttendeeDTO attendee : ((ExchangeAttendeeList) attendees).getAttendees()) {
            _appointment.addTo(attendee);
        }
    }

    @Override
    public String getRecurrencyXmlString() {
        // An event with no recurrence rule yields null here rather than a NullPointerException on
        // the call below.
        if (_appointment.getRecurrenceRule() == null) {
            return null;
        }
        return _appointment.getRecurrenceRule().getXmlStr();
    }
}

/*
 * Stand-in for the data class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds an event's fields as plain values behind getters and setters. Its helpers build the time
 * zone text from a given zone or the JVM's default one, and map the importance number to a name.
 * The full-form time zone text also needs a date, and falls back to the start date or the current
 * time when none is given.
 */
public class EWSEventDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean _allDayEvent;
    private String _allDayEventTimeZoneStr;
    private boolean _appendDescription;
    private String _busyStatus;
    private String _calendarItemType;
    private String _categoriesStr;
    private String _changeKey;
    private String _dateTimeCreated;
    private String _dateTimeSent;
    private String _description;
    private Date _endDate;
    private boolean _htmlDescription;
    private String _id;
    private int _importance;
    private String _lastModifiedTime;
    private String _location;
    private String _organizer;
    private int _priority;
    private boolean _recurrenceMasterRecord;
    private EWSRecurrence _recurrenceRule;
    private boolean _recurrent;
    private boolean _reminderIsSet;
    private int _reminderMinutesBeforeStart;
    private String _sensitivity;
    private Date _startDate;
    private String _subject;
    private String _timezoneStr;
    private AttendeeList _to;
    private List _udProps;

    public boolean isAllDayEvent() {
        return _allDayEvent;
    }

    public void setAllDayEvent(boolean value) {
        _allDayEvent = value;
    }

    public String getAllDayEventTimeZoneStr() {
        return _allDayEventTimeZoneStr;
    }

    public void setAllDayEventTimeZoneStr(String value) {
        _allDayEventTimeZoneStr = value;
    }

    public boolean isAppendDescription() {
        return _appendDescription;
    }

    public void setAppendDescription(boolean value) {
        _appendDescription = value;
    }

    public String getBusyStatus() {
        return _busyStatus;
    }

    public void setBusyStatus(String value) {
        _busyStatus = value;
    }

    public String getCalendarItemType() {
        return _calendarItemType;
    }

    public void setCalendarItemType(String value) {
        _calendarItemType = value;
    }

    public String getCategoriesStr() {
        return _categoriesStr;
    }

    public void setCategoriesStr(String value) {
        _categoriesStr = value;
    }

    public String getChangeKey() {
        return _changeKey;
    }

    public void setChangeKey(String value) {
        _changeKey = value;
    }

    public String getDateTimeCreated() {
        return _dateTimeCreated;
    }

    public void setDateTimeCreated(String value) {
        _dateTimeCreated = value;
    }

    public String getDateTimeSent() {
        return _dateTimeSent;
    }

    public void setDateTimeSent(String value) {
        _dateTimeSent = value;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date value) {
        _endDate = value;
    }

    public boolean isHtmlDescription() {
        return _htmlDescription;
    }

    public void setHtmlDescription(boolean value) {
        _htmlDescription = value;
    }

    public String getId() {
        return _id;
    }

    public void setId(String value) {
        _id = value;
    }

    public int getImportance() {
        return _importance;
    }

    public void setImportance(int value) {
        _importance = value;
    }

    public String getLastModifiedTime() {
        return _lastModifiedTime;
    }

    public void setLastModifiedTime(String value) {
        _lastModifiedTime = value;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String value) {
        _location = value;
    }

    public String getOrganizer() {
        return _organizer;
    }

    public void setOrganizer(String value) {
        _organizer = value;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int value) {
        _priority = value;
    }

    public boolean isRecurrenceMasterRecord() {
        return _recurrenceMasterRecord;
    }

    public void setRecurrenceMasterRecord(boolean value) {
        _recurrenceMasterRecord = value;
    }

    public EWSRecurrence getRecurrenceRule() {
        return _recurrenceRule;
    }

    public void setRecurrenceRule(EWSRecurrence value) {
        _recurrenceRule = value;
    }

    public boolean isRecurrent() {
        return _recurrent;
    }

    public void setRecurrent(boolean value) {
        _recurrent = value;
    }

    public boolean isReminderIsSet() {
        return _reminderIsSet;
    }

    public void setReminderIsSet(boolean value) {
        _reminderIsSet = value;
    }

    public int getReminderMinutesBeforeStart() {
        return _reminderMinutesBeforeStart;
    }

    public void setReminderMinutesBeforeStart(int value) {
        _reminderMinutesBeforeStart = value;
    }

    public String getSensitivity() {
        return _sensitivity;
    }

    public void setSensitivity(String value) {
        _sensitivity = value;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date value) {
        _startDate = value;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String value) {
        _subject = value;
    }

    public String getTimezoneStr() {
        return _timezoneStr;
    }

    public void setTimezoneStr(String value) {
        _timezoneStr = value;
    }

    public AttendeeList getTo() {
        return _to;
    }

    public void setTo(AttendeeList value) {
        _to = value;
    }

    public List getUDProps() {
        return _udProps;
    }

    public void setUDProps(List value) {
        _udProps = value;
    }

    public void addTo(ExchangeEventAttendeeDTO attendee) {
        if (_to == null) {
            _to = new AttendeeList();
        }
        _to.add(attendee);
    }

    /**
     * Sets the time zone text to the short form naming the default time zone; the date is not
     * needed for it.
     */
    public void setTimeZoneShortAnnotationUsingTimeZonXMLGenerator(Date date) {
        _timezoneStr = "<t:MeetingTimeZone TimeZoneName=\"" + TimeZone.getDefault().getID() + "\"/>";
    }

    public void setTimeZoneStrUsingTimeZonFullXMLGenerator() {
        setTimeZoneStrUsingTimeZonFullXMLGenerator(_startDate != null ? _startDate : new Date());
    }

    public void setTimeZoneStrUsingTimeZonFullXMLGenerator(Date date) {
        setTimeZoneStrUsingTimeZonFullXMLGenerator(TimeZone.getDefault(), date);
    }

    /**
     * Sets the time zone text to the full form: the zone name and its offset from UTC at the date.
     */
    public void setTimeZoneStrUsingTimeZonFullXMLGenerator(TimeZone tz, Date date) {
        int minutes = -tz.getOffset(date.getTime()) / 60000;
        _timezoneStr = "<t:MeetingTimeZone TimeZoneName=\"" + tz.getID() + "\"><t:BaseOffset>"
                + (minutes < 0 ? "-" : "") + "PT" + Math.abs(minutes) + "M</t:BaseOffset></t:MeetingTimeZone>";
    }

    /**
     * The importance as its EWS name: 0 Low, 1 Normal, 2 High.
     */
    public String getImportanceAsString() {
        return _importance == 0 ? "Low" : _importance == 2 ? "High" : "Normal";
    }
}

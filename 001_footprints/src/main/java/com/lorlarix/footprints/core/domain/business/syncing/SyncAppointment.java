/*
 * Contract for an appointment being synced. It adds calendar fields to the id, status, change key
 * and modification time inherited from ExchangeSyncronizableObject.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface SyncAppointment extends ExchangeSyncronizableObject {
   String getAllDayEventTimeZoneStr();

   AppointmentBusyStatus getBusyStatus();

   AppointmentItemType getCalendarItemType();

   String getCategoriesStr();

   String getDateTimeCreated();

   String getDateTimeSent();

   String getDescription();

   Date getEndDate();

   AppointmentImportance getImportance();

   /**
    * A string form of the importance, offered alongside the enum getter. No setter takes a string.
    */
   String getImportanceAsString();

   String getLocation();

   String getOrganizer();

   int getPriority();

   int getReminderMinutesBeforeStart();

   String getSensitivity();

   Date getStartDate();

   String getSubject();

   String getTimezoneStr();

   SyncAttendeeList getAttendees();

   /**
    * Returns a raw List, so the element type is not checked at compile time.
    */
   List getUdProps();

   boolean isAllDayEvent();

   boolean isAppendDescription();

   boolean isHtmlDescription();

   boolean isRecurrenceMasterRecord();

   boolean isRecurrent();

   boolean isReminderIsSet();

   void setAllDayEvent(boolean allDayEvent);

   void setAllDayEventTimeZoneStr(String str);

   void setAppendDescription(boolean appendDescription);

   void setBusyStatus(AppointmentBusyStatus busyStatus);

   void setCalendarItemType(AppointmentItemType calendarItemType);

   void setCategoriesStr(String categoriesStr);

   void setDateTimeCreated(String str);

   void setDateTimeSent(String str);

   void setDescription(String description);

   void setEndDate(Date endDate);

   void setHtmlDescription(boolean htmlDescription);

   void setImportance(AppointmentImportance importance);

   void setLocation(String location);

   void setOrganizer(String str);

   void setPriority(int priority);

   void setRecurrent(boolean recurrent);

   void setReminderIsSet(boolean reminderIsSet);

   void setReminderMinutesBeforeStart(int i);

   void setSensitivity(String str);

   void setStartDate(Date startDate);

   void setSubject(String subject);

   void setTimeZoneShortAnnotationUsingTimeZoneXmlGenerator(Date targetDate);

   /**
    * Three overloads set the time zone string from a full XML generator. They take no argument, a
    * target date, or a TimeZone together with a target date.
    */
   void setTimeZoneStrUsingTimeZoneFullXMLGenerator();

   void setTimeZoneStrUsingTimeZoneFullXMLGenerator(Date targetDate);

   void setTimeZoneStrUsingTimeZoneFullXMLGenerator(TimeZone timeZone, Date targetDate);

   /**
    * Sets the time zone string directly, without any generator.
    */
   void setTimezoneStr(String str);

   void setAttendees(SyncAttendeeList attendees);

   /**
    * Recurrence is read as an XML string. This interface has no setter for it.
    */
   String getRecurrencyXmlString();

   void setRecurrenceMasterRecord(boolean recurrencyMasterRecord);
}

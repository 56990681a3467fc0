/*
 * Contract of the calendar service over NoteItem appointments, CollectionItem calendars and
 * TicketLink records that tie appointments to items. Appointments are created, updated, read and
 * deleted by uid, and they are searched by calendar and by Joda DateTime range. They can also be
 * synchronized with item data, and a per-user work schedule uid can be looked up. Create and
 * update take a flag saying the change came from syncing.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.business.calendar.service.AvailabilityInfo;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.AppointmentInfo;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.usermanagement.FilterType;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The calendar service: appointments and their record links, calendars and work schedules.
 */
public interface CalendarService {

    /**
     * The updateActionComesFromSyncing flag tells the implementation that the change arrived
     * through syncing rather than as a direct edit.
     */
    NoteItem createAppointment(String calendarUid, NoteItem appointment, boolean updateActionComesFromSyncing);

    NoteItem updateAppointment(String uid, NoteItem noteItem, boolean updateActionComesFromSyncing);

    NoteItem getAppointment(String uid);

    void deleteAppointment(String calendarUid, String uid);

    /**
     * The result is a Set, so this contract promises no order for the appointments found.
     */
    Set<NoteItem> find(String calendarUid, DateTime startDate, DateTime endDate);

    CollectionItem getPersonalCalendarByUserId(Long userId);

    CollectionItem getWorkspaceCalendar(ContainerDefinitionVersion container);

    Set<AvailabilityInfo> findAvailabilityInfo(DateTime startDate, DateTime endDate, List<Long> userIds, FilterType userFilter);

    Set<NoteItem> findRecurringAppointmentsWithItems(DateTime startDate, DateTime endDate);

    void persistAppointment(AppointmentInfo appointments, ItemDefinitionVersion item, Long dynamicItemId);

    Set<NoteItem> findNoteItemsToSync(Long userId, DateTime startDate, DateTime endDate);

    /**
     * Same inputs as findNoteItemsToSync; per its name, the range applies to modification dates.
     */
    Set<NoteItem> findNoteItemsToSyncByModificationDate(Long userId, DateTime startDate, DateTime endDate);

    List<TicketLink> findAllOriginalTicketLinksByAppointment(Long appointmentId);

    void createTicketLinks(List<TicketLink> links);

    /**
     * The synchronizeRecurring flag chooses whether recurring appointments take part in the sync
     * with the item.
     */
    void synchronizeAppointmentsWithItem(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, boolean synchronizeRecurring);

    String getPersonalWorkScheduleUid(Long userId);
}


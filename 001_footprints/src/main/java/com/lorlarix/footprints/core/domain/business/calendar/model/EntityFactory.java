/*
 * Lets callers create new notes, collections, availability items, stamps bound to a given item,
 * qualified attribute names and fresh uids without naming the classes that implement them.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * Creates new model objects.
 */
public interface EntityFactory {

    NoteItem createNote();

    EventStamp createEventStamp(NoteItem note);

    CollectionItem createCollection();

    CalendarCollectionStamp createCalendarCollectionStamp(CollectionItem collection);

    WorkspaceCollectionItem createWorkspaceCollectionItem();

    ScheduleCollectionItem createScheduleCollection();

    AvailabilityItem createAvailability();

    QName createQName(String namespace, String localName);

    String generateUid();
}

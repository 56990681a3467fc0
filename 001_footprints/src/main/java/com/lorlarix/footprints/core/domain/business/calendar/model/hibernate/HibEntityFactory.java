/*
 * Builds the Hibernate-backed model objects behind the EntityFactory interface; Spring registers
 * it as the bean named entityFactory. Each create method returns a new unsaved object, and the two
 * stamp methods also link the new stamp to the given item. Uids come from random UUIDs.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.CalendarCollectionStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Creates the Hibernate model objects.
 */
@Component("entityFactory")
public class HibEntityFactory implements EntityFactory {

    @Override
    public NoteItem createNote() {
        return new HibNoteItem();
    }

    @Override
    public EventStamp createEventStamp(NoteItem note) {
        HibEventStamp stamp = new HibEventStamp();
        // The item must be set before createCalendar, which takes the VEVENT UID from the note's
        // iCalendar uid or, failing that, from its uid.
        stamp.setItem(note);
        return stamp;
    }

    @Override
    public CollectionItem createCollection() {
        return new HibCollectionItem();
    }

    @Override
    public CalendarCollectionStamp createCalendarCollectionStamp(CollectionItem collection) {
        HibCalendarCollectionStamp stamp = new HibCalendarCollectionStamp();
        // The description accessors of this stamp work through this item.
        stamp.setItem(collection);
        return stamp;
    }

    @Override
    public WorkspaceCollectionItem createWorkspaceCollectionItem() {
        return new HibWorkspaceCollectionItem();
    }

    @Override
    public ScheduleCollectionItem createScheduleCollection() {
        return new HibScheduleCollectionItem();
    }

    @Override
    public AvailabilityItem createAvailability() {
        return new HibAvailabilityItem();
    }

    @Override
    public QName createQName(String namespace, String localName) {
        return new HibQName(namespace, localName);
    }

    @Override
    public String generateUid() {
        // A random type 4 UUID in its 36-character text form: hex groups of 8, 4, 4, 4 and 12
        // digits separated by hyphens.
        return UUID.randomUUID().toString();
    }
}

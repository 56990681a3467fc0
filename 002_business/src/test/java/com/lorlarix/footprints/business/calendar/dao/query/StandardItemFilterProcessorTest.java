/*
 * Checks time-range queries of StandardItemFilterProcessor against notes built in memory. Each
 * note carries an event stamp with a start, an end and an optional recurrence rule, and is linked
 * to one calendar collection. The processor's `_calendarDao` is swapped for a dynamic proxy that
 * hands back that collection. A filter for one week is then run twice, first with the recurring
 * master included and then with `INCLUDE_MASTER_ITEMS` set to false. Each result is reduced to
 * sorted uid strings, so a whole set can be compared in one assert.
 */
package com.lorlarix.footprints.business.calendar.dao.query;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;
import com.lorlarix.footprints.business.calendar.util.QueryFilterUtils;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteOccurrence;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class StandardItemFilterProcessorTest {

    /**
     * A null `recur` leaves the stamp without a rule, so the note is a single event. `addParent`
     * is what links the note to the collection, which is why callers can drop the returned note.
     */
    private static HibNoteItem note(HibCollectionItem calendar, String uid, String start, String end, Recur recur)
            throws Exception {
        HibNoteItem note = (HibNoteItem) new HibEntityFactory().createNote();
        note.setUid(uid);
        HibEventStamp stamp = (HibEventStamp) new HibEntityFactory().createEventStamp(note);
        note.addStamp(stamp);
        stamp.createCalendar();
        stamp.setStartDate(new DateTime(start));
        stamp.setEndDate(new DateTime(end));
        stamp.setRecurrenceRule(recur);
        note.addParent(calendar);
        return note;
    }

    private static StandardItemFilterProcessor processorOver(final HibCollectionItem calendar) {
        // `findById` returns the same collection whatever id it is given. Every other method
        // returns null, which would throw on unboxing if a method returning a primitive were ever
        // called.
        CalendarDao calendarDao = (CalendarDao) Proxy.newProxyInstance(CalendarDao.class.getClassLoader(),
            new Class<?>[] { CalendarDao.class }, (proxy, method, args) -> "findById".equals(method.getName()) ? calendar : null);
        StandardItemFilterProcessor processor = new StandardItemFilterProcessor();
        // The field is set by its name, so renaming it breaks this test only at run time.
        ReflectionTestUtils.setField(processor, "_calendarDao", calendarDao);
        return processor;
    }

    /**
     * The `TreeSet` gives a fixed order for `toString` and merges equal strings. The "occurrence "
     * prefix sorts before "single" and "weekly" because 'o' comes before 's' and 'w'.
     */
    private static Set<String> uids(Set<Item> items) {
        Set<String> uids = new TreeSet<String>();
        for (Item item : items) {
            uids.add(item instanceof NoteOccurrence ? "occurrence " + item.getUid() : item.getUid());
        }
        return uids;
    }

    @Test
    public void timeRangeFindsOverlappingEventsAndOccurrencesOfRecurringOnes() throws Exception {
        HibCollectionItem calendar = new HibCollectionItem();
        // This id becomes the filter's parent id below.
        calendar.setId(7L);
        note(calendar, "weekly", "20240101T100000Z", "20240101T110000Z", new Recur("FREQ=WEEKLY"));
        note(calendar, "single", "20240110T100000Z", "20240110T110000Z", null);
        note(calendar, "later", "20240201T100000Z", "20240201T110000Z", null);
        StandardItemFilterProcessor processor = processorOver(calendar);

        NoteItemFilter filter = QueryFilterUtils.createQueryFilter(new org.joda.time.DateTime("2024-01-08T00:00:00Z"),
            new org.joda.time.DateTime("2024-01-16T00:00:00Z"));
        filter.setParentId(calendar.getId());

        // The range runs from 8 Jan to 16 Jan. "weekly" starts 1 Jan 10:00–11:00, so that instance
        // ends before the range, while 8 Jan and 15 Jan fall inside it and 22 Jan falls after.
        // "single" on 10 Jan falls inside, and "later" on 1 Feb falls outside.
        assertEquals("[occurrence weekly::20240108T100000Z, occurrence weekly::20240115T100000Z, single, weekly]",
            uids(processor.processFilter(filter)).toString());

        // The same filter object is reused, so only this property differs from the first query.
        filter.setFilterProperty(StandardItemFilterProcessor.INCLUDE_MASTER_ITEMS, "false");
        assertEquals("[occurrence weekly::20240108T100000Z, occurrence weekly::20240115T100000Z, single]",
            uids(processor.processFilter(filter)).toString());
    }
}

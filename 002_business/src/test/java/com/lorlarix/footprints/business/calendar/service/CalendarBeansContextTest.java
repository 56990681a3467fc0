/*
 * Starts the server's Spring context and checks two calendar beans through it. The
 * recurring-appointment job must be registered in the job scheduling service. The
 * standardItemFilterProcessor bean must find the appointments of a stored workspace calendar
 * within a time range, and narrow them to those linked to tickets of one item type. Appointments
 * and the ticket link are stored through the DAOs, and each filter query runs inside a
 * TransactionTemplate built on the context's transaction manager.
 */
package com.lorlarix.footprints.business.calendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lorlarix.footprints.business.calendar.dao.query.ItemFilterProcessor;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibWorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import net.fortuna.ical4j.model.DateTime;

/**
 * The calendar beans that start in the server's context: the recurring-appointment job that
 * calendarJobInitializer schedules, and standardItemFilterProcessor over a stored workspace calendar
 * (appointments in a time range, and only those linked to tickets of an item type).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class CalendarBeansContextTest {

    @Autowired
    private JobSchedulingService _jobSchedulingService;

    /**
     * The qualifier picks the ItemFilterProcessor bean by its name, standardItemFilterProcessor.
     */
    @Autowired
    @Qualifier("standardItemFilterProcessor")
    private ItemFilterProcessor _itemFilterProcessor;

    @Autowired
    private CalendarDao _calendarDao;

    @Autowired
    private TicketLinkDao _ticketLinkDao;

    /**
     * Used only to build the TransactionTemplate that wraps each filter query.
     */
    @Autowired
    private PlatformTransactionManager _transactionManager;

    @Test
    public void theRecurringAppointmentJobIsScheduled() {
        // Looked up by the job's own name and group constants; a result exists only if startup
        // registered it.
        JobConfigurationDetail job = _jobSchedulingService.getJobConfiguration(RecurringAppointmentJob.JOB_NAME, RecurringAppointmentJob.JOB_GROUP);
        assertNotNull(job);
        // The stored job class is a name string, so it is compared with the canonical class name.
        assertEquals(RecurringAppointmentJob.class.getCanonicalName(), job.getJobClass());
    }

    @Test
    public void findsTheAppointmentsOfACalendarInATimeRangeAndThoseLinkedToTickets() throws Exception {
        // One nanoTime value makes the uids, name, owner and item-definition id of this run differ
        // from rows that earlier runs left in the database.
        long unique = System.nanoTime();
        HibWorkspaceCollectionItem calendar = new HibWorkspaceCollectionItem();
        calendar.setUid("ws-" + unique);
        calendar.setName("Workspace " + unique);
        calendar.setOwner(unique);
        // The instance add returns supplies the id that the appointments and the filter's parent
        // id refer to.
        HibWorkspaceCollectionItem stored = (HibWorkspaceCollectionItem) _calendarDao.add(calendar);
        // Two appointments fall on 7 and 8 January 2030, inside the queried week. The March one
        // lies outside it and must never be returned.
        HibItem visit = appointment(stored, "visit-" + unique, "20300107T090000Z", "20300107T100000Z");
        appointment(stored, "review-" + unique, "20300108T090000Z", "20300108T100000Z");
        appointment(stored, "later-" + unique, "20300301T090000Z", "20300301T100000Z");
        // Links only the "visit" appointment to ticket 42 of item definition `unique`, the value
        // that setItemLink filters on later.
        TicketLink link = new TicketLink();
        link.setAppointmentId(visit.getId());
        link.setItemDefinitionId(unique);
        link.setTicketId(42L);
        link.setIsOriginal(true);
        _ticketLinkDao.add(link);

        // The range runs from Sunday 2030-01-06 to the next Sunday, so it covers both January
        // appointments.
        final NoteItemFilter filter = com.lorlarix.footprints.business.calendar.util.QueryFilterUtils.createQueryFilter(
                new org.joda.time.DateTime("2030-01-06T00:00:00Z"), new org.joda.time.DateTime("2030-01-13T00:00:00Z"));
        filter.setParentId(stored.getId());
        TransactionTemplate transaction = new TransactionTemplate(_transactionManager);
        // uids sorts through a TreeSet, so "review-" comes before "visit-" whatever order the
        // processor returns.
        assertEquals("[review-" + unique + ", visit-" + unique + "]", transaction.execute(status -> uids(_itemFilterProcessor.processFilter(filter))));
        // The same filter, now narrowed to appointments linked to item definition `unique`, leaves
        // only the visit.
        filter.setItemLink(unique);
        assertEquals("[visit-" + unique + "]", transaction.execute(status -> uids(_itemFilterProcessor.processFilter(filter))));
    }

    /**
     * Stores one appointment under the calendar: its uid also serves as its iCal uid and name, and
     * it gets an event stamp carrying the UTC start and end.
     */
    private HibItem appointment(HibWorkspaceCollectionItem calendar, String uid, String start, String end) throws Exception {
        HibNoteItem appointment = new HibNoteItem();
        appointment.setUid(uid);
        appointment.setIcalUid(uid);
        appointment.setName(uid);
        appointment.addParent(calendar);
        HibEventStamp event = new HibEventStamp();
        appointment.addStamp(event);
        event.createCalendar();
        event.setStartDate(new DateTime(start));
        event.setEndDate(new DateTime(end));
        // Returns the stored item so that callers can use its database id, as the ticket link
        // does.
        return _calendarDao.add(appointment);
    }

    private static String uids(Set<Item> items) {
        // A TreeSet sorts the uids and drops duplicates, giving a stable string to compare.
        Set<String> uids = new TreeSet<String>();
        for (Item item : items) {
            uids.add(item.getUid());
        }
        return uids.toString();
    }
}

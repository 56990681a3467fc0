/*
 * Runs appointment operations against the full Spring server context, wrapping most service calls
 * in TransactionCallbackUtils.executeInNewTransaction so each step commits on its own before the
 * next reads it back. The single test opens an admin session and turns PIM sync off for admin. It
 * publishes a fresh workspace with a ticket type and stores a calendar owned by that workspace. It
 * then drives the calendar service in order: a linked create, an update, a recurring create, a
 * delete and a refused blank title. The thread's session is the shared state that the @After
 * method clears. CalendarJobsContextTest also uses the static appointment builder.
 */
package com.lorlarix.footprints.business.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.domain.TextValidationErrorCode;
import com.lorlarix.footprints.core.domain.TextValidationException;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibWorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import net.fortuna.ical4j.model.Recur;

/**
 * Appointments through the started server's calendar service, as the calendar pages call it (under the user's
 * session, in a transaction): create one linked to a ticket, update it, a recurring one, delete; an appointment
 * without a title is refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AppointmentsContextTest {

    @Autowired
    private DefaultCalendarService _calendarService;
    @Autowired
    private CalendarDao _calendarDao;
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    /**
     * Runs after each test, passed or failed, so the session the test opened does not carry over;
     * the guard calls invalidateSession only when a valid session exists.
     */
    @After
    public void endSession() {
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void createsLinksUpdatesRepeatsAndDeletesAppointments() throws Exception {
        ApplicationUser admin = _userManagementService.getUserByLogin("admin");
        // The calendar calls below run under this admin session, and the @After method ends it.
        _systemSessionService.createUserSession(admin);
        // Every appointment change asks the user's PIM profile whether to push it to Exchange: the administrator's says no.
        if (_configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.PIM_USER_SYSTEM_PROFILE_CONFIGURATION,
                PimUserSystemProfileConfigurationInfo.class, admin.getId()) == null) {
            // Created only when the lookup finds none, so a rerun against the same database does
            // not add a second profile. Its own transaction commits it before any appointment is
            // made.
            final PimUserSystemProfileConfigurationInfo profile = new PimUserSystemProfileConfigurationInfo();
            profile.setOwnerId(admin.getId());
            profile.setSyncEnabled(false);
            TransactionCallbackUtils.executeInNewTransaction(() -> _configurableObjectService.save(profile));
        }
        // System.nanoTime in base 36 gives a short suffix, for example 1234567890 becomes kf12oi.
        // This keeps workspace, calendar and appointment names distinct between runs on a database
        // that is not reset.
        final String unique = Long.toString(System.nanoTime(), 36);
        final ItemDefinitionVersion ticket = publishWorkspaceWithTickets(unique);
        HibWorkspaceCollectionItem calendar = new HibWorkspaceCollectionItem();
        calendar.setUid("ws-" + unique);
        calendar.setName("Workspace " + unique);
        // The calendar's owner is the workspace definition's id, not the ticket type's. add
        // returns the stored item, and its uid is used by every later call.
        calendar.setOwner(ticket.getParentDefinitionVersion().getDefinition().getId());
        final String calendarUid = _calendarDao.add(calendar).getUid();

        // An original link to ticket 7 of the new ticket type, handed to createAppointment under
        // the UPDATED_LINKS key. The assertion after the create reads it back as [7].
        TicketLink link = new TicketLink();
        link.setItemDefinitionId(ticket.getDefinition().getId());
        link.setTicketId(7L);
        link.setIsOriginal(true);
        final Map<String, List<TicketLink>> links = Collections.singletonMap(DefaultCalendarService.UPDATED_LINKS, Collections.singletonList(link));
        // One hour, 09:00 to 10:00 UTC on 7 Jan 2030, with no recurrence.
        final NoteItem visitIn = appointment("visit-" + unique, "Printer visit", "20300107T090000Z", "20300107T100000Z", null);
        final NoteItem visit = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, visitIn, links));
        assertEquals("[7]", TransactionCallbackUtils.executeInNewTransaction(() -> ticketIds(_calendarService.findAllOriginalTicketLinksByAppointment(visit.getId()))));

        // As the calendar page sends it back: the appointment as read, changed; the service saves it in its own transaction.
        final NoteItem read = TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getAppointment(visit.getUid()));
        read.setDisplayName("Printer visit moved");
        _calendarService.updateAppointment(visit.getUid(), read, false);
        // Read back in a fresh transaction, so the check sees what was committed, not the changed
        // object in memory.
        assertEquals("Printer visit moved", TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.getAppointment(visit.getUid()).getDisplayName()));

        // A 15-minute daily stand-up starting 7 Jan 2030; COUNT=3 gives occurrences on the 7th,
        // 8th and 9th.
        final NoteItem standup = appointment("standup-" + unique, "Stand-up", "20300107T080000Z", "20300107T081500Z", new Recur("FREQ=DAILY;COUNT=3"));
        // Uses the createAppointment overload that takes a boolean, here false, in place of a link
        // map, so this appointment has no ticket links.
        TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.createAppointment(calendarUid, standup, false));
        // The week from 6 to 13 Jan holds the visit plus the three stand-up occurrences, 1 + 3 =
        // 4. The count therefore shows that find returns one item per occurrence of a recurring
        // appointment.
        assertEquals(4, (int) TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.find(calendarUid,
                new DateTime("2030-01-06T00:00:00Z"), new DateTime("2030-01-13T00:00:00Z")).size()));

        // deleteAppointment returns nothing, so the lambda returns null to give the callback a
        // result.
        TransactionCallbackUtils.executeInNewTransaction(() -> { _calendarService.deleteAppointment(calendarUid, visit.getUid()); return null; });
        // Only the three stand-up occurrences are left once the visit is deleted.
        assertEquals(3, (int) TransactionCallbackUtils.executeInNewTransaction(() -> _calendarService.find(calendarUid,
                new DateTime("2030-01-06T00:00:00Z"), new DateTime("2030-01-13T00:00:00Z")).size()));
        // The ticket link went with the appointment: looking up by the deleted appointment's id
        // now gives an empty list, formatted as [].
        assertEquals("[]", TransactionCallbackUtils.executeInNewTransaction(() -> ticketIds(_calendarService.findAllOriginalTicketLinksByAppointment(visit.getId()))));

        // The title is a single space, so the check below shows that a blank title, not only an
        // empty one, is refused as VALUE_IS_EMPTY.
        final NoteItem untitled = appointment("untitled-" + unique, " ", "20300109T090000Z", "20300109T100000Z", null);
        try {
            // Called outside executeInNewTransaction, so the TextValidationException is caught as
            // the service throws it. Through that helper, CalendarJobsContextTest.assertRefused
            // has to unwrap the service exception from a DataAccessServiceException.
            _calendarService.createAppointment(calendarUid, untitled, false);
            fail("an appointment without a title was stored");
        } catch (TextValidationException refused) {
            assertEquals(TextValidationErrorCode.VALUE_IS_EMPTY, refused.getErrorCode());
        }
    }

    /**
     * Builds a draft workspace container holding one ticket item type, adds it in one transaction
     * and publishes the draft by id in a second. It returns the first item definition version of
     * the published workspace, which is the only one added.
     */
    private ItemDefinitionVersion publishWorkspaceWithTickets(String unique) {
        final ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) DefinitionType.CONTAINER.instantiate();
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        name(workspace, "w" + unique, "Workspace " + unique);
        ItemDefinitionVersion ticket = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        ticket.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        name(ticket, "t" + unique, "Ticket");
        workspace.addItemDefinitionVersion(ticket);
        final long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
        return TransactionCallbackUtils.executeInNewTransaction(
                () -> _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next());
    }

    /**
     * Gives a definition version its internal and external names and fresh random GUIDs for the
     * version and its definition, and marks it DRAFT before it is added and then published.
     */
    private static void name(DefinitionVersion version, String internalName, String externalName) {
        version.setInternalName(internalName);
        version.setExternalName(externalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
    }

    /**
     * Builds an unsaved appointment. One uid serves as item uid, iCalendar UID and name, and start
     * and end are iCalendar UTC strings such as 20300107T090000Z. The event stamp is attached and
     * given its calendar before its dates and optional recurrence rule are set.
     */
    static NoteItem appointment(String uid, String title, String start, String end, Recur recur) throws Exception {
        HibNoteItem appointment = new HibNoteItem();
        appointment.setUid(uid);
        appointment.setIcalUid(uid);
        appointment.setName(uid);
        appointment.setDisplayName(title);
        HibEventStamp event = new HibEventStamp();
        appointment.addStamp(event);
        event.createCalendar();
        // Fully qualified because the imported DateTime is Joda's, while the event stamp takes
        // ical4j's.
        event.setStartDate(new net.fortuna.ical4j.model.DateTime(start));
        event.setEndDate(new net.fortuna.ical4j.model.DateTime(end));
        if (recur != null) {
            event.setRecurrenceRule(recur);
        }
        return appointment;
    }

    /**
     * Formats ticket ids the way a list prints: [7], [7, 8], or [] when empty. The separator is
     * added once the builder holds more than the opening bracket.
     */
    private static String ticketIds(List<TicketLink> links) {
        StringBuilder ids = new StringBuilder("[");
        for (TicketLink link : links) {
            ids.append(ids.length() > 1 ? ", " : "").append(link.getTicketId());
        }
        return ids.append("]").toString();
    }
}

/*
 * Creates a new dynamic item for each recurring appointment in a date range and links it back to
 * the appointment. process fetches the recurring appointments that have items and runs
 * createNewDynamicItems for each one in its own new transaction. A failure is logged so the next
 * appointment still runs. For each original ticket link of the master appointment,
 * createDynamicItem copies invitees, description and the occurrence start into a new item of the
 * active definition version. It acts as the user recorded as creator of the linked item when that
 * id can be read, otherwise with the calendar component's id. The new links for one appointment
 * are stored together after all of its items are built.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteOccurrence;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fortuna.ical4j.model.Date;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RecurringAppointmentProcessor {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private CalendarService _calendarService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Transactional
    public void process(final DateTime startDate, final DateTime endDate) {
        // The range bounds are passed straight to the calendar service's search; an empty or null
        // result does nothing.
        Set<NoteItem> appointments = _calendarService.findRecurringAppointmentsWithItems(startDate, endDate);
        if (CollectionUtils.isNotEmpty(appointments)) {
            for (final NoteItem appointment : appointments) {
                // each appointment is processed in its own transaction
                TransactionCallbackUtils.executeInNewTransaction(
                        new TransactionExecutionCallback<Object>() {
                            @Override
                            public Object execute() {
                                // Catching Throwable here keeps one failing appointment from
                                // ending the loop; the failure is only logged.
                                try {
                                    createNewDynamicItems(appointment);
                                } catch (Throwable th) {
                                    LOG.error(th, "Couldn't create dynamic item");
                                }
                                return null;
                            }
                        }
                );
            }
        }
    }

    private void createNewDynamicItems(NoteItem appointment) {
        final NoteItem initialAppointment;
        // Original links belong to the master appointment, so an occurrence is mapped to its
        // master before the lookup; a plain appointment is its own master.
        if (appointment instanceof NoteOccurrence) {
            initialAppointment = ((NoteOccurrence) appointment).getMasterNote();
        } else {
            initialAppointment = appointment;
        }
        List<TicketLink> linkedItems = _calendarService.findAllOriginalTicketLinksByAppointment(initialAppointment.getId());
        List<TicketLink> newLinks = new ArrayList<>(); //place for new links

        for (TicketLink linkedItem : linkedItems) {
            Long itemDefinitionId = linkedItem.getItemDefinitionId();
            Long fieldDefinitionId = linkedItem.getFieldDefinitionId();
            Long originalDynamicItemId = linkedItem.getTicketId();
            // An exception while building any item leaves this method before createTicketLinks, so
            // no links from this call are stored.
            AggregateDynamicItem dynamicItem = createDynamicItem(itemDefinitionId, originalDynamicItemId,
                    fieldDefinitionId, appointment);

            // Each new link points to the master appointment id but records the occurrence UID. It
            // is marked not original and targets the newly created item under the same item and
            // field definitions as the link it copies.
            TicketLink newLink = new TicketLink();
            newLink.setAppointmentId(initialAppointment.getId());
            newLink.setItemDefinitionId(itemDefinitionId);
            newLink.setFieldDefinitionId(fieldDefinitionId);
            newLink.setTicketId(dynamicItem.getId());
            newLink.setIsOriginal(false);
            newLink.setOccurrenceUid(appointment.getUid());

            newLinks.add(newLink);
        }

        _calendarService.createTicketLinks(newLinks);
    }

    private AggregateDynamicItem createDynamicItem(Long itemDefinitionId, Long dynamicItemId, final Long fieldDefinitionId,
                                                   final NoteItem appointment) {
        final ItemDefinitionVersion itemVersion = (ItemDefinitionVersion) _containerDefinitionService
                .findActiveVersionByDefinitionId(itemDefinitionId);
        AggregateDynamicItem dynamicItem = null;
        // The creator id is positive only when it is parsed from the original item's created-by
        // field; -1 means it could not be read.
        final long createdById = getCreatedByUserId(itemVersion, dynamicItemId);
        if (createdById > 0) {
            // With a known creator, creation runs while impersonating that user. The same id
            // becomes the leading assignment and the journal note author.
            dynamicItem = SessionContextExecutionCallbackUtils.executeWithImpersonationContext(
                    createdById,
                    new SessionContextExecutionCallback<AggregateDynamicItem>() {
                        @Override
                        public AggregateDynamicItem execute() {
                            return createDynamicItemImpl(fieldDefinitionId, appointment, itemVersion, createdById);
                        }
                    });
        } else {
            LOG.debug("Could not determine the user who created Dynamic Item {0}. Will execute with Component credentials.",
                    dynamicItemId);
            //creating ticket with component credentials
            dynamicItem = createDynamicItemImpl(fieldDefinitionId, appointment, itemVersion,
                    SystemComponent.CALENDAR.getId());
        }

        return dynamicItem;
    }

    private AggregateDynamicItem createDynamicItemImpl(Long fieldDefinitionId, NoteItem appointment,
                                                       ItemDefinitionVersion itemVersion, long userId) {
        //Prepared assignments for the 'container dynamic item '
        Map<Long, List<Assignment>> assignments = processAssignment(new HashSet<>(appointment.findInvitees()), userId, itemVersion);
        //Prepared Journal Note for the 'container dynamic item '
        Collection<JournalNote> journalNotes = processDescription(appointment, itemVersion, userId);
        // The id of the field definition named by the link decides which field receives the
        // occurrence start.
        Map<String, Object> dynamicItemValues = processFieldValues(itemVersion, appointment, fieldDefinitionId);
        AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
        builder.assignments(assignments);
        builder.journalNotes(journalNotes);
        // The new item is built with appointment synchronization turned off.
        builder.synchronizeAppointments(false);
        AggregateDynamicItem aggregateDynamicItem = builder.build(itemVersion, dynamicItemValues, true);
        return _dynamicItemService.add(itemVersion.getId(), aggregateDynamicItem,
                RuleExecutionScope.NO_MANDATORY_FIELDS, false, DynamicItemDependencies.NO.getFilter());
    }

    /**
     * Puts the creator first and then the invitees in set iteration order, all under the id of the
     * definition behind the field with the ASSIGNMENT role. A positive amountOfAssignee caps the
     * list, and the creator counts toward the cap. For example, with a limit of 2, creator 5 and
     * invitees {5, 7, 9}, the list gets 5 and then one of 7 or 9; the next pass finds size 2, logs
     * the original count 3 and stops.
     */
    private Map<Long, List<Assignment>> processAssignment(Collection<Long> invitees, Long userId, ItemDefinitionVersion itemVersion) {
        Map<Long, List<Assignment>> assignmentsByField = new HashMap<>();
        if (invitees != null) {
            List<Assignment> assignments = new ArrayList<Assignment>();
            int numberOfInvitees = invitees.size();
            // The creator is added only for a positive id that is also among the invitees, and is
            // removed from the set so it is not assigned twice.
            if (userId > 0 && invitees.remove(userId)) {
                Assignment creator = new Assignment(userId, null);
                assignments.add(creator);
            }
            FieldDefinitionVersion assignmentField = itemVersion.findFieldByFieldRole(FieldRole.ASSIGNMENT);
            // If the item has no assignment field, the result is an empty map, so even the creator
            // assignment is dropped.
            if (assignmentField != null) {
                Integer amountOfAssignee = assignmentField.getAmountOfAssignee();
                boolean hasLimitation = amountOfAssignee != null && amountOfAssignee > 0;
                for (Long invitee : invitees) {
                    if (hasLimitation) {
                        if (assignments.size() == amountOfAssignee) {
                            LOG.error("Some invitees were not assigned because the field limit is {0}, but invitees count is {1}",
                                    amountOfAssignee, numberOfInvitees);
                            break;
                        }
                    }
                    Assignment assignment = new Assignment(invitee, null);
                    assignments.add(assignment);
                }
                assignmentsByField.put(assignmentField.getDefinition().getId(), assignments);
                return assignmentsByField;
            }
        }
        return assignmentsByField;
    }

    /**
     * Gives every field of the version an entry keyed by its internal name, with null where no
     * role rule applies. The field named by the link instead gets the appointment or occurrence
     * start as a Joda DateTime, which overrides any role value.
     */
    private Map<String, Object> processFieldValues(ItemDefinitionVersion itemVersion, NoteItem appointment, Long fieldDefinitionId) {
        Map<String, Object> valueByField = new HashMap<String, Object>();
        DefinitionSubtype definitionSubtype = itemVersion.getDefinition().getDefinitionSubtype();
        String subtype = definitionSubtype.getName();
        Set<FieldDefinitionVersion> fields = itemVersion.findFieldDefinitionVersions();
        for (FieldDefinitionVersion field : fields) {
            FieldRole fieldRole = field.getFieldRole();
            String fieldKey = field.getInternalName();
            Object fieldValue = getFieldValueByRole(subtype, fieldRole, appointment);
            if (field.getDefinition().getId().equals(fieldDefinitionId)) {
                fieldValue = IcalDateTimeZoneUtils.convertToJodaDateTime(getOccurrenceStartDate(appointment));
            }
            valueByField.put(fieldKey, fieldValue);
        }
        return valueByField;
    }

    /**
     * Subtype names are compared case-insensitively. TITLE takes the display name only for TICKET,
     * NAME only for CI, CONTRACT or SERVICE, and DESCRIPTION takes the body for any subtype. All
     * other roles stay null.
     */
    private Object getFieldValueByRole(String itemSubtype, FieldRole fieldRole, NoteItem appointment) {
        Object fieldValue = null;
        if (fieldRole == FieldRole.TITLE && (itemSubtype.equalsIgnoreCase("TICKET"))) {
            fieldValue = appointment.getDisplayName();
        }

        if (fieldRole == FieldRole.NAME && (itemSubtype.equalsIgnoreCase("CI") || itemSubtype.equalsIgnoreCase("CONTRACT")
                || itemSubtype.equalsIgnoreCase("SERVICE"))) {
            fieldValue = appointment.getDisplayName();
        }

        if (fieldRole == FieldRole.DESCRIPTION) {
            fieldValue = appointment.getBody();
        }
        return fieldValue;
    }


    /**
     * Reads the original item through the given version and parses its created-by value as a long.
     * A null value or non-numeric text ends in the catch and returns -1.
     */
    private long getCreatedByUserId(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId) {
        FieldDefinitionVersion createdByField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
        AggregateDynamicItem originalItem = _dynamicItemService.getById(itemDefinitionVersion.getId(), dynamicItemId,
                DynamicItemDependencies.NO.getFilter());
        Object createdByFieldValue = originalItem.getDynamicFieldValue(createdByField.getName());
        try {
            return Long.parseLong(createdByFieldValue.toString());
        } catch (Throwable e) { // NOPMD
            // ignore exception
        }
        return -1L;
    }

    /**
     * An occurrence carries its own date; for any other appointment the start of its event stamp
     * is used.
     */
    private net.fortuna.ical4j.model.Date getOccurrenceStartDate(NoteItem appointment) {
        if (appointment instanceof NoteOccurrence) {
            return ((NoteOccurrence) appointment).getOccurrenceDate();
        }
        return StampUtils.getEventStamp(appointment).getStartDate();
    }

    /**
     * Returns one journal note holding the body, but only when the body is non-null and the item's
     * DESCRIPTION field is a journaling field; in every other case it returns null rather than an
     * empty collection. The note's author is the user id passed in, and its creation time is the
     * current UTC time.
     */
    private Collection<JournalNote> processDescription(NoteItem appointment, ItemDefinitionVersion itemVersion, Long userId) {
        String description = appointment.getBody();
        if (description != null) {
            FieldDefinitionVersion descriptionField = itemVersion.findFieldByFieldRole(FieldRole.DESCRIPTION);
            if (descriptionField != null && descriptionField.getIsJournalingField()) {
                JournalNote note = new JournalNote();
                note.setValue(description);
                note.setFieldId(descriptionField.getDefinition().getId());
                note.setUserId(userId);
                note.setCreationDate(_systemTimeService.getCurrentUtcDateTime());
                Collection<JournalNote> notes = new ArrayList<>();
                notes.add(note);
                return notes;
            }
        }
        return null;
    }

}

/*
 * Evaluates an ItemFilter in memory. Candidates come from the parent collection's children or,
 * when there is no parent id, from an HQL query over every item. Each active candidate must pass
 * the type, attribute, note and stamp checks in that order before addWithOccurrences decides what
 * enters the result. A LinkedHashSet keeps the candidates in order and collapses duplicates. Apart
 * from the initial load, only the note check goes back to the database, through TicketLinkDao
 * calls for each note.
 */
package com.lorlarix.footprints.business.calendar.dao.query;

import com.lorlarix.footprints.business.calendar.model.filter.AttributeFilter;
import com.lorlarix.footprints.business.calendar.model.filter.AvailabilityItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.EventStampFilter;
import com.lorlarix.footprints.business.calendar.model.filter.FilterCriteria;
import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.StampFilter;
import com.lorlarix.footprints.business.calendar.model.filter.StringAttributeFilter;
import com.lorlarix.footprints.business.calendar.model.util.NoteOccurrenceUtil;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteOccurrence;
import com.lorlarix.footprints.core.domain.business.calendar.model.Stamp;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Period;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs item filters over the children of the filter's parent collection (over all items when it
 * names none). A time range on the event stamp matches single events that overlap it and the
 * occurrences of recurring events within it; the masters of those are included too unless the
 * filter property {@value #INCLUDE_MASTER_ITEMS} is "false".
 */
@Component("standardItemFilterProcessor")
public class StandardItemFilterProcessor implements ItemFilterProcessor {

    /**
     * Read through getFilterProperty; any value other than the exact string "false", including no
     * value at all, keeps the masters.
     */
    static final String INCLUDE_MASTER_ITEMS = "cosmo.filter.eventStamp.timeRange.includeMasterItems";
    /**
     * HQL that selects every item entity with no condition; it is used only when the filter has no
     * parent id, and it loads the whole table.
     */
    private static final String ALL_ITEMS_QUERY = "from HibItem";

    @Autowired
    private CalendarDao _calendarDao;

    @Autowired
    private TicketLinkDao _ticketLinkDao;

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    public Set<Item> processFilter(ItemFilter filter) {
        Collection<? extends Item> candidates;
        if (filter.getParentId() != null) {
            Item parent = _calendarDao.findById(filter.getParentId());
            // A parent id that resolves to nothing, or to an item that is not a collection, yields
            // no candidates rather than an error.
            candidates = parent instanceof CollectionItem ? ((CollectionItem) parent).getChildren()
                : Collections.<Item>emptySet();
        } else {
            candidates = _dataAccessService.<Item>executeHqlQuery(ALL_ITEMS_QUERY, new QueryExecutionCriteria());
        }
        Set<Item> result = new LinkedHashSet<Item>();
        for (Item item : candidates) {
            // An item whose isActive is null counts as active; only an explicit FALSE drops it.
            // The && chain short-circuits, so the type test runs before matchesNote casts.
            if (!Boolean.FALSE.equals(item.getIsActive()) && matchesType(filter, item) && matchesAttributes(filter, item)
                    && matchesNote(filter, item) && matchesStamps(filter, item)) {
                addWithOccurrences(filter, item, result);
            }
        }
        return result;
    }

    /**
     * NoteItemFilter and AvailabilityItemFilter narrow the match to their item class; any other
     * filter accepts every item.
     */
    private static boolean matchesType(ItemFilter filter, Item item) {
        if (filter instanceof NoteItemFilter) {
            return item instanceof NoteItem;
        }
        if (filter instanceof AvailabilityItemFilter) {
            return item instanceof AvailabilityItem;
        }
        return true;
    }

    /**
     * Every attribute filter must hold. A filter without string criteria requires the attribute to
     * be absent; otherwise the attribute's value, or null when it is absent, is tested with
     * matches.
     */
    private static boolean matchesAttributes(ItemFilter filter, Item item) {
        for (AttributeFilter attributeFilter : filter.getAttributeFilters()) {
            Attribute attribute = item.getAttribute(attributeFilter.getQname());
            FilterCriteria criteria = attributeFilter instanceof StringAttributeFilter
                ? ((StringAttributeFilter) attributeFilter).getValue() : null;
            // For example, EQ criteria "x" against a missing attribute compares "x" with null and
            // fails, while NEQ "x" passes.
            if (criteria == null ? attribute == null : !matches(criteria, attribute == null ? null : attribute.getValue())) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesNote(ItemFilter filter, Item item) {
        if (!(filter instanceof NoteItemFilter)) {
            return true;
        }
        NoteItemFilter noteFilter = (NoteItemFilter) filter;
        // This cast holds because matchesType has already passed in processFilter's chain.
        NoteItem note = (NoteItem) item;
        if (noteFilter.getSyncWithOutlook() != null && !matches(noteFilter.getSyncWithOutlook(), note.isSyncWithOutlook())) {
            return false;
        }
        // The date is compared as epoch milliseconds boxed as Long, so the criteria values have to
        // be Long for the equality and range tests to work.
        if (noteFilter.getModificationDate() != null && !matches(noteFilter.getModificationDate(),
                note.getModifiedDate() == null ? null : note.getModifiedDate().getMillis())) {
            return false;
        }
        if (noteFilter.isHasLinkedItems()) {
            Long links = _ticketLinkDao.countByAppointment(note.getId());
            // A null count is treated the same as zero links.
            if (links == null || links == 0) {
                return false;
            }
        }
        // When an item link is set, the note passes only if that definition id is among those
        // linked to the appointment.
        return noteFilter.getItemLink() == null
            || _ticketLinkDao.findDefinitionIdsByAppointmentId(note.getId()).contains(noteFilter.getItemLink());
    }

    /**
     * Each stamp filter needs a stamp of its class on the item; if several stamps match, the last
     * one in iteration order is the one checked.
     */
    private static boolean matchesStamps(ItemFilter filter, Item item) {
        for (StampFilter stampFilter : filter.getStampFilters()) {
            Stamp found = null;
            for (Stamp stamp : item.getStamps()) {
                if (stampFilter.getStampClass().isInstance(stamp)) {
                    found = stamp;
                }
            }
            if (found == null) {
                return false;
            }
            if (stampFilter instanceof EventStampFilter) {
                Boolean recurring = ((EventStampFilter) stampFilter).getIsRecurring();
                // A null recurrence flag on the filter places no constraint on recurrence.
                if (recurring != null && recurring != ((EventStamp) found).isRecurring()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void addWithOccurrences(ItemFilter filter, Item item, Set<Item> result) {
        EventStampFilter eventFilter = filter.getStampFilter(EventStampFilter.class);
        // With no event stamp filter or no time range, the item is added as is, with no occurrence
        // expansion.
        if (eventFilter == null || eventFilter.getTimeRange() == null) {
            result.add(item);
            return;
        }
        Period range = eventFilter.getTimeRange();
        // matchesStamps already required a stamp of this filter's class on the item, so an event
        // stamp is expected here.
        EventStamp stamp = StampUtils.getEventStamp(item);
        if (!stamp.isRecurring()) {
            Date start = stamp.getStartDate();
            // An event without an end date is treated as a zero-length event at its start.
            Date end = stamp.getEndDate() != null ? stamp.getEndDate() : start;
            // The start must precede the range end, and either the end falls after the range start
            // or the start is at or after it. For a range of 10:00 to 11:00, an event from 09:00
            // to 10:30 matches, one from 09:00 to 10:00 does not, and a zero-length event at 10:00
            // matches through the second clause.
            if (start != null && start.before(range.getEnd())
                    && (end.after(range.getStart()) || !start.before(range.getStart()))) {
                result.add(item);
            }
            return;
        }
        Collection<?> occurrences = stamp.getEvent().calculateRecurrenceSet(range);
        // When no period falls in the range, neither the master nor any occurrence is added.
        if (occurrences.isEmpty()) {
            return;
        }
        // The comparison is exact, so a value such as "FALSE" still includes the master.
        if (!"false".equals(filter.getFilterProperty(INCLUDE_MASTER_ITEMS))) {
            result.add(item);
        }
        for (Object occurrence : occurrences) {
            // Each occurrence is looked up by its period start; null lookups are skipped, so the
            // result can hold fewer occurrences than there are periods.
            NoteOccurrence noteOccurrence = NoteOccurrenceUtil.getNoteOccurrence((NoteItem) item,
                ((Period) occurrence).getStart());
            if (noteOccurrence != null) {
                result.add(noteOccurrence);
            }
        }
    }

    /**
     * EQ and NEQ use Objects.equals, so a null criteria value equals a null value. Every other
     * operator is an inclusive range from value to upperValue: for example, 5 to 10 accepts 5
     * through 10 and rejects null. The values have to be comparable with the tested value's type,
     * or compareTo throws.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static boolean matches(FilterCriteria criteria, Object value) {
        switch (criteria.getOperator()) {
            case EQ:
                return Objects.equals(criteria.getValue(), value);
            case NEQ:
                return !Objects.equals(criteria.getValue(), value);
            default:
                return value != null && ((Comparable) criteria.getValue()).compareTo(value) <= 0
                    && ((Comparable) criteria.getUpperValue()).compareTo(value) >= 0;
        }
    }
}

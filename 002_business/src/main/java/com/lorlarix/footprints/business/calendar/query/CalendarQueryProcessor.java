package com.lorlarix.footprints.business.calendar.query;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ICalendarItem;

import java.util.Set;

import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.component.VFreeBusy;

/**
 * Defines a class that will process calendar queries for a collection.
 */
public interface CalendarQueryProcessor {

    /**
     * Filters the service retrieving objects that match the filter.
     * As specified in CalDAV rfc,children components of matching VCALENDAR components will be returned, not the entire
     * VCALENDAR.
     * @param collection
     *            The collection to perform the query against
     * @param queryFilter
     *            The filter as described in rfc.
     * @return The set of child objects found in the collection that satisfied the filter
     */
    Set<ICalendarItem> filterQuery(CollectionItem collection, CalendarFilter queryFilter);

    /**
     * Indicates if the calendar match other.
     * @param calendar Calendar to compare.
     * @param queryFilter The query calendar filter.
     * @return If the calendar against filter match or not.
     */
    boolean filterQuery(ICalendarItem calendar, CalendarFilter queryFilter);

    /**
     * Performs a VFREEBUSY query against a collection. This method will retrieve the list of all resources that are
     * contained in the collection and that overlap with the given period.
     * @param collection
     *            The collection for the search
     * @param period The period to create the VFreBusy element.
     * @return The VFREEBUSY component
     */
    VFreeBusy freeBusyQuery(CollectionItem collection, Period period);
    
    /**
     * Performs a VFREEBUSY query against a collection. This method will retrieve the list of all resources that are
     * contained in the collection and that overlap with the given period.
     * @param collectionId
     *            The id of the collection for the search
     * @param period The period to create the VFreBusy element.
     * @return The VFREEBUSY component
     */
    VFreeBusy freeBusyQuery(Long collectionId, Period period);

    /**
     * Performs a VFREEBUSY query against a calendar. This method will retrieve the list of all resources that are
     * contained in the calendar and that overlap with the given period.
     * @param calendar
     *            The calendar for the search
     * @param period The period to create the VFreBusy element.
     * @return The VFREEBUSY component
     */
    VFreeBusy freeBusyQuery(ICalendarItem calendar, Period period);

    
    /**
     * Given a CalendarCollection, it returns a list of PeriodList representing the busy periods
     * from collections members.
     * @param collection The Collection.
     * @param period The period.
     * @param busyPeriods The result PeriodList.
     * @return The Busy PeriodList.
     */
    PeriodList freeBusyPeriods(CollectionItem collection, Period period, PeriodList busyPeriods);
    
}

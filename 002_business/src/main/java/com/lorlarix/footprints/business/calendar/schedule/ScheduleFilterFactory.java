/*
 * Builds the filters used to query schedule data. One filter selects the default work schedule
 * under a home collection, and the others are AvailabilityItemFilter variants scoped to a single
 * schedule collection item. Each method returns a new filter, so a caller can add further
 * restrictions without affecting filters returned to other callers.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import com.lorlarix.footprints.business.calendar.model.filter.AvailabilityItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.Restrictions;
import com.lorlarix.footprints.business.calendar.model.filter.StringAttributeFilter;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleConstants;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleFilterFactory {

    @Autowired
    private EntityFactory _entityFactory;

    public ItemFilter createDefaultWorkScheduleFilter(Long homeCollectionId) {
        ItemFilter filter = new ItemFilter();
        filter.setParentId(homeCollectionId);
        // Besides having the given parent, a matching item must have a "default" attribute in the
        // schedule namespace equal to the string "true", as produced by Boolean.TRUE.toString().
        final QName defaultQName = _entityFactory.createQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "default");
        StringAttributeFilter defaultAttributeFilter = new StringAttributeFilter(defaultQName);
        defaultAttributeFilter.setValue(Restrictions.eq(Boolean.TRUE.toString()));
        filter.getAttributeFilters().add(defaultAttributeFilter);
        return filter;
    }

    public AvailabilityItemFilter createWorkWeekFilter(Long scheduleCollectionItemId) {
        AvailabilityItemFilter filter = new AvailabilityItemFilter(scheduleCollectionItemId);
        filter.addTypeFilter(WorkScheduleType.WEEK);
        return filter;
    }

    public AvailabilityItemFilter createHolidayFilter(Long scheduleCollectionItemId) {
        AvailabilityItemFilter filter = new AvailabilityItemFilter(scheduleCollectionItemId);
        // Built the same way as the work-week filter except that true is passed with WEEK, so the
        // two filters differ only in that flag.
        filter.addTypeFilter(WorkScheduleType.WEEK, true);
        return filter;
    }

    /**
     * Unlike the two filters above, no type filter is added; only the schedule collection id
     * scopes the result.
     */
    public AvailabilityItemFilter createAvailabilityFilter(Long scheduleCollectionItemId) {
        return new AvailabilityItemFilter(scheduleCollectionItemId);
    }

}

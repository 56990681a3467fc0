package com.lorlarix.footprints.business.calendar.model.filter;

import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibQName;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleConstants;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;

/**
 * Selects the availability items of one work schedule, optionally by (or other than) a type.
 */
public class AvailabilityItemFilter extends ItemFilter {

    public AvailabilityItemFilter(Long scheduleCollectionItemId) {
        setParentId(scheduleCollectionItemId);
    }

    public void addTypeFilter(WorkScheduleType type) {
        addTypeFilter(type, false);
    }

    /**
     * Adds a condition on the type attribute: equal to the type, or with negate other than it.
     */
    public void addTypeFilter(WorkScheduleType type, boolean negate) {
        StringAttributeFilter typeFilter = new StringAttributeFilter(
            new HibQName(WorkScheduleConstants.AVAILABILITY_NAMESPACE, WorkScheduleConstants.TYPE_ATTRIBUTE));
        typeFilter.setValue(negate ? Restrictions.neq(type.name()) : Restrictions.eq(type.name()));
        getAttributeFilters().add(typeFilter);
    }
}

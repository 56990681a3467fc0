/*
 * Keeps a work schedule's settings (the default flag, description, time zone ID, hours per work
 * day and days per work week) as attributes on the collection item rather than as fields. Each is
 * keyed by a HibQName in the schedule namespace and is read or written through the
 * HibStringAttribute and HibIntegerAttribute helpers. Links to other collections go through the
 * parent set: assignToContainer adds an invitee parent, and getAssignedConatienrs reads owners
 * back from that set.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.RelationType;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HibScheduleCollectionItem extends HibCollectionItem implements ScheduleCollectionItem {

    private static final long serialVersionUID = -5499545782445425777L;
    /**
     * Each key joins the schedule namespace to a local name; HibQName cuts local names past 25
     * characters, which none of these reach, so the keys stay distinct.
     */
    public static final QName IS_DEFAULT_ATTRIBUTE = new HibQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "default");
    private static final QName DESCRIPTION_ATTRIBUTE = new HibQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "description");
    private static final QName TIME_ZONE_ID_ATTRIBUTE = new HibQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "timeZoneId");
    private static final QName HOURS_IN_WORK_DAY_ATTRIBUTE = new HibQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "hoursInWorkDay");
    private static final QName DAYS_IN_WORK_WEEK_ATTRIBUTE = new HibQName(WorkScheduleConstants.SCHEDULE_NAMESPACE, "daysInWorkWeek");

    public static final String FIND_BY_PARENT_ID = "ScheduleCollectionItem.findByParentId";
    public static final String FIND_IDS_BY_DISPALY_NAME_AND_PARENT =
        "ScheduleCollectionItem.findIdsByDisplayNameAndParentId";

    public HibScheduleCollectionItem() {
    }

    @Override
    public boolean isDefault() {
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing attribute
        // (null) or any other text reads as false.
        return Boolean.valueOf(HibStringAttribute.getValue(this, IS_DEFAULT_ATTRIBUTE));
    }

    @Override
    public void setDefault(boolean aDefault) {
        HibStringAttribute.setValue(this, IS_DEFAULT_ATTRIBUTE, String.valueOf(aDefault));
    }

    @Override
    public void setDescription(String description) {
        HibStringAttribute.setValue(this, DESCRIPTION_ATTRIBUTE, description);
    }

    @Override
    public String getDescription() {
        return HibStringAttribute.getValue(this, DESCRIPTION_ATTRIBUTE);
    }

    @Override
    public List<Long> getAssignedConatienrs() {
        List<Long> containerIds = new ArrayList<Long>();
        Set<CollectionItem> parents = getParents();
        // Only parents for which isOwner is false add their owner ID. Duplicates are kept, so two
        // such parents with one owner give that ID twice, and no such parent gives an empty list.
        for (CollectionItem parent : parents) {
            if (!isOwner(parent)) {
                containerIds.add(parent.getOwner());
            }
        }

        return containerIds;
    }

    @Override
    public void assignToContainer(CollectionItem containerCalendar) {
        addParent(containerCalendar, RelationType.INVITEE);
    }

    @Override
    public String getTimeZoneId() {
        return HibStringAttribute.getValue(this, TIME_ZONE_ID_ATTRIBUTE);
    }

    @Override
    public void setTimeZoneId(String timeZoneId) {
        HibStringAttribute.setValue(this, TIME_ZONE_ID_ATTRIBUTE, timeZoneId);
    }

    @Override
    public void setHoursInWorkDay(Long hours) {
        HibIntegerAttribute.setValue(this, HOURS_IN_WORK_DAY_ATTRIBUTE, hours);
    }

    @Override
    public long getHoursInWorkDay() {
        Long value = HibIntegerAttribute.getValue(this, HOURS_IN_WORK_DAY_ATTRIBUTE);
        // Without a stored hours attribute the constant default is returned, so an unset schedule
        // reports the default rather than null.
        if (value != null) {
            return value.intValue();
        }
        return WorkScheduleConstants.DEFAULT_HOURS_IN_WORK_DAY;
    }

    @Override
    public void setDaysInWorkWeek(Long days) {
        HibIntegerAttribute.setValue(this, DAYS_IN_WORK_WEEK_ATTRIBUTE, days);
    }

    @Override
    public long getDaysInWorkWeek() {
        Long value = HibIntegerAttribute.getValue(this, DAYS_IN_WORK_WEEK_ATTRIBUTE);
        if (value != null) {
            return value.intValue();
        }
        return WorkScheduleConstants.DEFAULT_DAYS_IN_WORK_WEEK;
    }

}

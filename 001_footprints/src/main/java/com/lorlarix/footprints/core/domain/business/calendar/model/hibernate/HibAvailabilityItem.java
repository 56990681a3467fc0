package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleConstants;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;
import com.lorlarix.footprints.core.domain.business.calendar.util.CalendarUtils;
import com.lorlarix.footprints.core.domain.business.calendar.util.ICalendarUtils;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VAvailability;

/**
 * One entry of a work schedule: a VAVAILABILITY calendar; its type is kept as a string attribute
 * in the availability namespace.
 */
public class HibAvailabilityItem extends HibICalendarItem implements AvailabilityItem {

    private static final long serialVersionUID = 1L;
    private static final QName TYPE_ATTRIBUTE =
        new HibQName(WorkScheduleConstants.AVAILABILITY_NAMESPACE, WorkScheduleConstants.TYPE_ATTRIBUTE);
    private Calendar _availabilityCalendar;

    @Override
    protected void copyToItem(HibItem copy) {
        super.copyToItem(copy);
        if (_availabilityCalendar != null) {
            try {
                // re-read from its text: ical4j's copy of a VAVAILABILITY leaves out its AVAILABLE components
                ((HibAvailabilityItem) copy).setAvailabilityCalendar(CalendarUtils.parseCalendar(_availabilityCalendar.toString()));
            } catch (Exception e) {
                throw new IllegalStateException("cannot copy availability calendar of " + getUid(), e);
            }
        }
    }

    @Override
    public Calendar getAvailabilityCalendar() {
        return _availabilityCalendar;
    }

    @Override
    public void setAvailabilityCalendar(Calendar calendar) {
        _availabilityCalendar = calendar;
    }

    @Override
    public WorkScheduleType getType() {
        return WorkScheduleType.valueOfIgnoreCase(HibStringAttribute.getValue(this, TYPE_ATTRIBUTE));
    }

    @Override
    public void setType(WorkScheduleType type) {
        HibStringAttribute.setValue(this, TYPE_ATTRIBUTE, type == null ? null : type.name());
    }

    /**
     * A copy of this item (names, owner, type attribute, calendar) with the given uid, also set as
     * the VAVAILABILITY UID.
     */
    @Override
    public AvailabilityItem createSame(String uid) {
        HibAvailabilityItem copy = (HibAvailabilityItem) copy();
        copy.setUid(uid);
        copy.setName(uid);
        if (copy.getAvailabilityCalendar() != null) {
            VAvailability vAvailability = ICalendarUtils.getVAvailability(copy.getAvailabilityCalendar());
            if (vAvailability != null) {
                ICalendarUtils.setXProperty("UID", uid, vAvailability);
            }
        }
        return copy;
    }
}

package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.ICalendarItem;

/**
 * Content with an iCalendar uid. The uid is unique per collection (named query
 * HibICalendarItem.getByParentIdAndIcalUid).
 */
public abstract class HibICalendarItem extends HibContentItem implements ICalendarItem {

    private static final long serialVersionUID = 1L;
    private String _icalUid;

    @Override
    public String getIcalUid() {
        return _icalUid;
    }

    @Override
    public void setIcalUid(String icalUid) {
        _icalUid = icalUid;
    }
}

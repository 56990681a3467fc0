/*
 * Marks a collection as a calendar and has no fields of its own. The description is read from and
 * written to a string attribute on the stamp's item, so the item must be set before either call,
 * as createCalendarCollectionStamp does.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.CalendarCollectionStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;

/**
 * Marks a collection as a calendar; the description is an attribute of the collection.
 */
public class HibCalendarCollectionStamp extends HibStamp implements CalendarCollectionStamp {

    private static final long serialVersionUID = 1L;
    private static final QName DESCRIPTION_ATTRIBUTE = new HibQName(CalendarCollectionStamp.class, "description");

    @Override
    public String getDescription() {
        return HibStringAttribute.getValue(getItem(), DESCRIPTION_ATTRIBUTE);
    }

    @Override
    public void setDescription(String description) {
        HibStringAttribute.setValue(getItem(), DESCRIPTION_ATTRIBUTE, description);
    }
}

package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;

/**
 * Access to the stamps of an item.
 */
public final class StampUtils {

    private StampUtils() {
    }

    /**
     * The event stamp of the item, or null when it has none.
     */
    public static EventStamp getEventStamp(Item item) {
        return HibEventStamp.getStamp(item);
    }
}

package com.lorlarix.footprints.core.domain.business.calendar.model;

import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The appointment changes a record save carries: appointments to save with their link to the
 * record, and the ids of links to remove.
 */
public class AppointmentInfo {

    private final Map<NoteItem, TicketLink> _updated = new LinkedHashMap<NoteItem, TicketLink>();
    private final List<Long> _removedLinksIds = new ArrayList<Long>();

    public Map<NoteItem, TicketLink> getUpdated() {
        return _updated;
    }

    public List<Long> getRemovedLinksIds() {
        return _removedLinksIds;
    }

    public boolean isEmpty() {
        return _updated.isEmpty() && _removedLinksIds.isEmpty();
    }

    @Override
    public String toString() {
        return "AppointmentInfo[updated=" + _updated.size() + ", removedLinksIds=" + _removedLinksIds + "]";
    }
}

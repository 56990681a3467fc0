/*
 * Holds a snapshot of EwsEvent references and hands out a fresh EwsAppointmentIterator over them
 * on each iterator() call.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExchangeAppointmentList implements SyncAppointmentList {
    private List<EwsEvent> _events;

    public ExchangeAppointmentList(List<EwsEvent> events) {
        // Copying the list means later adds or removals on the caller's list do not alter
        // iteration.
        _events = new ArrayList<EwsEvent>(events);
    }

    public Iterator<ExchangeSyncronizableObject> iterator() {
        return new EwsAppointmentIterator(_events);
    }
}

/*
 * Walks a list of EwsEvent objects, returning each wrapped in a new ExchangeAppointment that
 * shares, not copies, that event.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.List;

public class EwsAppointmentIterator extends SyncIterator<ExchangeSyncronizableObject, EwsEvent> {
    public EwsAppointmentIterator(List<EwsEvent> events) {
        super(events);
    }

    @Override
    public SyncAppointment next() {
        EwsEvent event = super.getIterator().next();
        return new ExchangeAppointment(event);
    }
}

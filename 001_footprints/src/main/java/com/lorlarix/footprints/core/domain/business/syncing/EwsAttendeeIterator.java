/*
 * Walks a list of attendee DTOs, returning each wrapped in a new ExchangeAttendee whose setters
 * write straight into that DTO.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.List;

import jec.dto.ExchangeEventAttendeeDTO;

public class EwsAttendeeIterator extends SyncIterator<SyncAttendee, ExchangeEventAttendeeDTO> {
    public EwsAttendeeIterator(List<ExchangeEventAttendeeDTO> attendees) {
        super(attendees);
    }

    @Override
    public SyncAttendee next() {
        ExchangeEventAttendeeDTO attendee = super.getIterator().next();
        return new ExchangeAttendee(attendee);
    }
}

package com.lorlarix.footprints.business.calendar.dav.ticket;

/**
 * A DAV response that can carry ticket information.
 */
public interface TicketDavResponse {
}

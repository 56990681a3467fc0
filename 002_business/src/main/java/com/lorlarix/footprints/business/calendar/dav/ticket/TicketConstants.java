/*
 * Holds the namespace and property name used to report WebDAV access tickets.
 */
package com.lorlarix.footprints.business.calendar.dav.ticket;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.Namespace;

/**
 * Property names of WebDAV access tickets.
 */
public final class TicketConstants {

    /**
     * Tickets use a separate namespace with the prefix "ticket", not the DAV or CalDAV namespace.
     */
    public static final Namespace NAMESPACE_TICKET =
        Namespace.getNamespace("ticket", "http://www.xythos.com/namespaces/StorageServer");
    /**
     * Created in the ticket namespace, so it serializes with the ticket prefix.
     */
    public static final DavPropertyName TICKETDISCOVERY = DavPropertyName.create("ticketdiscovery", NAMESPACE_TICKET);

    private TicketConstants() {
    }
}

/*
 * Holds the CalDAV XML namespace that all the calendar property classes use to create their names.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav;

import org.apache.jackrabbit.webdav.xml.Namespace;

/**
 * CalDAV (RFC 4791) constants.
 */
public final class CaldavConstants {

    /**
     * Prefix C; every CALDAV property name in this package is created in this namespace.
     */
    public static final Namespace NAMESPACE_CALDAV = Namespace.getNamespace("C", "urn:ietf:params:xml:ns:caldav");

    private CaldavConstants() {
    }
}

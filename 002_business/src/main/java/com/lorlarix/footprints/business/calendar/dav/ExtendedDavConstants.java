/*
 * Holds shared DAV property names that are not in the base DAV constants: the owner property in
 * the standard DAV namespace, plus two properties in this server's own namespace.
 */
package com.lorlarix.footprints.business.calendar.dav;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.Namespace;

/**
 * DAV property names beyond RFC 4918: the owner (RFC 3744) and this server's own properties.
 */
public final class ExtendedDavConstants {

    /**
     * Namespace with prefix F for this server's own properties; UUID and EXCLUDEFREEBUSYROLLUP are
     * created in it.
     */
    public static final Namespace NAMESPACE_FOOTPRINTS = Namespace.getNamespace("F", "urn:footprints:dav");

    /**
     * Uses the standard DAV namespace, so it serializes as DAV:owner rather than under the F
     * prefix.
     */
    public static final DavPropertyName OWNER = DavPropertyName.create("owner", DavConstants.NAMESPACE);
    public static final DavPropertyName UUID = DavPropertyName.create("uuid", NAMESPACE_FOOTPRINTS);
    public static final DavPropertyName EXCLUDEFREEBUSYROLLUP =
        DavPropertyName.create("exclude-free-busy-rollup", NAMESPACE_FOOTPRINTS);

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private ExtendedDavConstants() {
    }
}

/*
 * Provides the DAV ACL property name for the principal collection set, in the standard DAV
 * namespace.
 */
package com.lorlarix.footprints.business.calendar.dav.acl;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.property.DavPropertyName;

/**
 * WebDAV ACL (RFC 3744) property names.
 */
public final class AclConstants {

    public static final DavPropertyName PRINCIPALCOLLECTIONSET =
        DavPropertyName.create("principal-collection-set", DavConstants.NAMESPACE);

    /**
     * The private constructor prevents instances; only the constant is used.
     */
    private AclConstants() {
    }
}

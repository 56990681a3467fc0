package com.lorlarix.footprints.business.calendar.dav;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

/**
 * 403 Forbidden: a protected property may not be set or removed.
 */
public class ProtectedPropertyModificationException extends DavException {

    private static final long serialVersionUID = 1L;

    public ProtectedPropertyModificationException(DavPropertyName name) {
        super(403, "Property " + name + " is protected");
    }
}

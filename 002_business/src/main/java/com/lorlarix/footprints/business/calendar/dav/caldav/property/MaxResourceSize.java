/*
 * Advertises a fixed maximum resource size as the protected CALDAV:max-resource-size property.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

/**
 * CALDAV:max-resource-size in octets.
 */
public class MaxResourceSize extends StandardDavProperty {

    /**
     * 10 × 1024 × 1024 = 10485760 octets.
     */
    public static final long MAX_RESOURCE_SIZE = 10L * 1024 * 1024;

    public MaxResourceSize() {
        // Stored as the decimal string, so the element text is "10485760".
        super(DavPropertyName.create("max-resource-size", CaldavConstants.NAMESPACE_CALDAV),
            String.valueOf(MAX_RESOURCE_SIZE), true);
    }
}

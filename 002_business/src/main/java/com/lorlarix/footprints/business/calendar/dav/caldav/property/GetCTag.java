/*
 * Represents the protected CS:getctag collection tag in its own namespace, written as plain text
 * by the base class.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.Namespace;

/**
 * CS:getctag: a tag that changes whenever the collection or a member changes.
 */
public class GetCTag extends StandardDavProperty {

    /**
     * A namespace separate from CalDAV, with prefix CS.
     */
    public static final Namespace NAMESPACE_CALENDARSERVER = Namespace.getNamespace("CS", "http://calendarserver.org/ns/");

    public GetCTag(String entityTag) {
        // The value is the entity tag exactly as given, and it is protected, so clients cannot set
        // it.
        super(DavPropertyName.create("getctag", NAMESPACE_CALENDARSERVER), entityTag, true);
    }
}

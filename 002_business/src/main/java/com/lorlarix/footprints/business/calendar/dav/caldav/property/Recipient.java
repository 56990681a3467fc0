/*
 * Represents the protected CALDAV:recipient property and writes the recipient address inside a
 * DAV:href child rather than as bare text.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CALDAV:recipient of a schedule response: the recipient's calendar user address as an href.
 */
public class Recipient extends StandardDavProperty {

    public Recipient(String recipient) {
        // The value is the calendar user address as given, and it is protected.
        super(DavPropertyName.create("recipient", CaldavConstants.NAMESPACE_CALDAV), recipient, true);
    }

    @Override
    public Element toXml(Document document) {
        // Overrides the base text output: it builds the bare name element and then adds the href,
        // so the value appears only inside DAV:href.
        Element element = getName().toXml(document);
        element.appendChild(DomUtil.hrefToXml(getValueText(), document));
        return element;
    }
}

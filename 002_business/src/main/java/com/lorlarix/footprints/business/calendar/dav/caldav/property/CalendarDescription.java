/*
 * Represents the writable CALDAV:calendar-description property, with its text written by the base
 * class and the language added as an xml:lang attribute.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CALDAV:calendar-description, with its language as xml:lang.
 */
public class CalendarDescription extends StandardDavProperty {

    public CalendarDescription(String text, String language) {
        // Not protected, unlike most properties here, so clients may set or remove it.
        super(DavPropertyName.create("calendar-description", CaldavConstants.NAMESPACE_CALDAV), text, language, false);
    }

    @Override
    public Element toXml(Document document) {
        // The base class writes the element with the text, and the language attribute is then
        // added to that same element.
        Element element = super.toXml(document);
        if (getLanguage() != null) {
            // Uses the standard XML namespace, so the attribute serializes as xml:lang; when the
            // language is null, no attribute is written.
            element.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", getLanguage());
        }
        return element;
    }
}

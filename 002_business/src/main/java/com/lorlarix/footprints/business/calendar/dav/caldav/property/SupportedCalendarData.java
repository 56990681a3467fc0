/*
 * Advertises the accepted calendar format as the protected CALDAV:supported-calendar-data
 * property, written as a single C:calendar-data element carrying attributes.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CALDAV:supported-calendar-data: iCalendar 2.0 (text/calendar).
 */
public class SupportedCalendarData extends StandardDavProperty {

    public SupportedCalendarData() {
        // The stored value is the media type, which toXml reuses as the content-type attribute.
        super(DavPropertyName.create("supported-calendar-data", CaldavConstants.NAMESPACE_CALDAV), "text/calendar", true);
    }

    @Override
    public Element toXml(Document document) {
        Element element = getName().toXml(document);
        Element data = DomUtil.createElement(document, "calendar-data", CaldavConstants.NAMESPACE_CALDAV);
        // The result is one empty child with content-type="text/calendar" and version="2.0"; the
        // version is fixed here and not stored in the value.
        data.setAttribute("content-type", getValueText());
        data.setAttribute("version", "2.0");
        element.appendChild(data);
        return element;
    }
}

/*
 * Advertises the calendar component types as the protected CALDAV:supported-calendar-component-set
 * property, written as one empty C:comp element per type.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CALDAV:supported-calendar-component-set: the components a calendar holds (VEVENT, VAVAILABILITY).
 */
public class SupportedCalendarComponentSet extends StandardDavProperty {

    /**
     * The same array serves as the stored value and as the source for toXml, so a component added
     * here appears in both.
     */
    private static final String[] COMPONENTS = { "VEVENT", "VAVAILABILITY" };

    public SupportedCalendarComponentSet() {
        super(DavPropertyName.create("supported-calendar-component-set", CaldavConstants.NAMESPACE_CALDAV),
            COMPONENTS, true);
    }

    @Override
    public Element toXml(Document document) {
        // The property's own text is not written; the element carries only the comp children.
        Element element = getName().toXml(document);
        for (String component : COMPONENTS) {
            Element comp = DomUtil.createElement(document, "comp", CaldavConstants.NAMESPACE_CALDAV);
            // For example, VEVENT yields an empty C:comp element with the attribute name="VEVENT",
            // and the components keep the array's order.
            comp.setAttribute("name", component);
            element.appendChild(comp);
        }
        return element;
    }
}

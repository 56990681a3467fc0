/*
 * Advertises the text collations as the protected CALDAV:supported-collation-set property, written
 * as one C:supported-collation element per collation name.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CALDAV:supported-collation-set: i;ascii-casemap and i;octet (RFC 4791 section 7.5.1).
 */
public class SupportedCollationSet extends StandardDavProperty {

    /**
     * Order is kept in the output, so i;ascii-casemap is listed before i;octet.
     */
    private static final String[] COLLATIONS = { "i;ascii-casemap", "i;octet" };

    public SupportedCollationSet() {
        super(DavPropertyName.create("supported-collation-set", CaldavConstants.NAMESPACE_CALDAV), COLLATIONS, true);
    }

    @Override
    public Element toXml(Document document) {
        // Only the children carry content; the array is not written as the element's text.
        Element element = getName().toXml(document);
        for (String collation : COLLATIONS) {
            // Each collation name becomes the text of its own child element.
            element.appendChild(DomUtil.createElement(document, "supported-collation",
                CaldavConstants.NAMESPACE_CALDAV, collation));
        }
        return element;
    }
}

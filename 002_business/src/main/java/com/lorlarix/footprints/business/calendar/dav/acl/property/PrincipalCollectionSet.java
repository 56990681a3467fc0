/*
 * Builds the protected DAV:principal-collection-set property from the locator's base href, and
 * serializes it as a single DAV:href child.
 */
package com.lorlarix.footprints.business.calendar.dav.acl.property;

import com.lorlarix.footprints.business.calendar.dav.DavResourceLocator;
import com.lorlarix.footprints.business.calendar.dav.acl.AclConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DAV:principal-collection-set: the href of the principals collection.
 */
public class PrincipalCollectionSet extends StandardDavProperty {

    /**
     * Appended directly to the base href, so the base should not end with a slash; for example,
     * "/dav" becomes "/dav/principals/".
     */
    private static final String PRINCIPALS_PATH = "/principals/";

    public PrincipalCollectionSet(DavResourceLocator locator) {
        super(AclConstants.PRINCIPALCOLLECTIONSET, locator.getBaseHref(false) + PRINCIPALS_PATH, true);
    }

    /**
     * No null check is needed here, because string concatenation in the constructor always yields
     * a non-null value.
     */
    @Override
    public Element toXml(Document document) {
        Element element = getName().toXml(document);
        element.appendChild(DomUtil.hrefToXml(getValueText(), document));
        return element;
    }
}

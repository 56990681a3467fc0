/*
 * Builds the protected DAV:owner property for a resource by asking the locator's factory for the
 * principal locator of an owner name, and writes the result as a DAV:href child instead of plain
 * text.
 */
package com.lorlarix.footprints.business.calendar.dav.acl.property;

import com.lorlarix.footprints.business.calendar.dav.DavResourceLocator;
import com.lorlarix.footprints.business.calendar.dav.ExtendedDavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DAV:owner: the href of the owner's principal.
 */
public class Owner extends StandardDavProperty {

    public Owner(DavResourceLocator locator, String owner) {
        // The href is computed before the base constructor runs, so the stored value is already
        // the principal href and never the raw owner name.
        super(ExtendedDavConstants.OWNER, principalHref(locator, owner), true);
    }

    private static String principalHref(DavResourceLocator locator, String owner) {
        try {
            return locator.getFactory().createPrincipalLocator(locator.getContext(), owner).getHref(false);
        } catch (org.apache.jackrabbit.webdav.DavException e) {
            // A DavException while building the principal locator gives a null value, and toXml
            // then writes an empty owner element.
            return null;
        }
    }

    @Override
    public Element toXml(Document document) {
        Element element = getName().toXml(document);
        // The null check covers the failed lookup above.
        if (getValue() != null) {
            element.appendChild(DomUtil.hrefToXml(getValueText(), document));
        }
        return element;
    }
}

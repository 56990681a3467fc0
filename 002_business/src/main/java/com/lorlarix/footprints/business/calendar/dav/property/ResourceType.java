/*
 * Writes the DAV:resourcetype property from a set of XML qualified names, producing one empty
 * child element per name.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.apache.jackrabbit.webdav.xml.Namespace;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DAV:resourcetype with one empty element per resource type.
 */
public class ResourceType extends StandardDavProperty {

    public ResourceType(Set<QName> resourceTypes) {
        // The value is the set as given; each of its elements must be a QName, or toXml fails on
        // the cast.
        super(DavPropertyName.RESOURCETYPE, resourceTypes, true);
    }

    @Override
    public Element toXml(Document document) {
        // An empty set gives an empty resourcetype element, as for a plain resource.
        Element element = getName().toXml(document);
        for (Object type : (Set<?>) getValue()) {
            QName qname = (QName) type;
            // The QName's own prefix and URI are kept, so a CalDAV type serializes under its C
            // prefix.
            element.appendChild(DomUtil.createElement(document, qname.getLocalPart(),
                Namespace.getNamespace(qname.getPrefix(), qname.getNamespaceURI())));
        }
        return element;
    }
}

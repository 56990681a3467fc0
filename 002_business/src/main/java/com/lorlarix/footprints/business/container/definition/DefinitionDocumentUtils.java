package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility function for XML processing and data access of definition documents.
 */
public final class DefinitionDocumentUtils {

    private DefinitionDocumentUtils() {
        //Private constructor to eliminate instantiation of util class.
    }

    /**
     * Retrieves attribute value from a given XML node and unescapes characters in it.
     * @param node node to retrieve attribute value.
     * @param attributeName name of attribute to retrieve value.
     * @return unescaped attribute value.
     */
    public static String getAttributeValueFromNode(Node node, String attributeName) {
        // The raw attribute value is read first and then unescaped.
        return unescapeXml(XmlUtils.getAttributeValueFromNode(node, attributeName));
    }

    /**
     * Unescapes XML entities in given string, e.g. &lt;, &gt; or &quot;.
     * @param xmlString string to unescape.
     * @return given string with unescaped characters.
     */
    public static String unescapeXml(String xmlString) {
        return StringEscapeUtils.unescapeXml(xmlString);
    }

    /**
     * A null list and an empty list both count as absent.
     */
    public static boolean nodeListExists(NodeList nodelist) {
        return nodelist != null && nodelist.getLength() > 0;
    }

    /**
     * At each level the first match in document order is used, and getElementsByTagName searches
     * all descendants, not only direct children. A missing element or an empty name throws
     * IllegalArgumentException from Validate. The name is returned as read, without the unescaping
     * done by getAttributeValueFromNode.
     */
    public static String getSubtype(Document document, String elementName) {
        NodeList nodeList = document.getElementsByTagName(elementName);
        Validate.isTrue(nodeListExists(nodeList));
        Element definitionVersionElement = (Element) nodeList.item(0);
        NodeList definitionNodeList = definitionVersionElement.getElementsByTagName("definition");
        Validate.isTrue(nodeListExists(definitionNodeList));
        Element definitionElement = (Element) definitionNodeList.item(0);
        NodeList subtypeNodeList =
                definitionElement.getElementsByTagName("definitionSubtype");
        Validate.isTrue(nodeListExists(subtypeNodeList));
        Element subtypeElement = (Element) subtypeNodeList.item(0);
        String subtypeName = XmlUtils.getAttributeValueFromNode(subtypeElement, "name");
        Validate.notEmpty(subtypeName);
        return subtypeName;
    }

    /**
     * Same rules as getSubtype: the first matching element is used, a missing element or empty
     * name throws, and no unescaping is done.
     */
    public static String getExternalName(Document document, String elementName) {
        NodeList nodeList = document.getElementsByTagName(elementName);
        Validate.isTrue(nodeListExists(nodeList));
        Element definitionVersionElement = (Element) nodeList.item(0);
        String externalName = XmlUtils.getAttributeValueFromNode(definitionVersionElement,
                "externalName");
        Validate.notEmpty(externalName);
        return externalName;
    }
}

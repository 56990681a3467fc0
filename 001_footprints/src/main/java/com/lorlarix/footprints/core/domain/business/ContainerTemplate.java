package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Node;

/**
 * A template package of the container type. 
 */
@XmlRootElement(name = "ContainerTemplate")
public final class ContainerTemplate extends TemplatePackage {

	private static final long serialVersionUID = 464156225795423448L;

	/**
	 * Default No-arg Constructor
	 */
	public ContainerTemplate() {
        // Every instance is typed CONTAINER at construction.
        this.setType(TemplatePackageType.CONTAINER);
    }
	
	protected static String getAttributeValueFromNode(Node node, String attributeName) {
		// The attribute text is XML-unescaped after it is read, so "&amp;" becomes "&". Unescaping
		// an already unescaped value again would turn "&amp;lt;" into "<".
		return unescapeXml(XmlUtils.getAttributeValueFromNode(node, attributeName));
	}
	
	protected static String unescapeXml(String xmlString) {
		return StringEscapeUtils.unescapeXml(xmlString);
	}
}

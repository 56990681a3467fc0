package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rebuilds the namespace, element and string tree from XML in the layout the writer produces.
 */
final class TranslationExportReader
{
	protected TranslationExportReader() { }

	/**
	 * Extract the Product Release from the Xml node containing the data for a locale
	 * @param localeNode - the Xml Node to get the information from
	 * @return the product release
	 */
	private static String getProductReleaseInfo(Element localeNode)
	{
		return XmlUtils.getAttributeValueFromNode(localeNode, TranslationConstants.PRODUCT_RELEASE_ATTR);
	}

	/**
	 * Extract the export type from the Xml node containing the data for a locale
	 * @param localeNode - the Xml Node to get the information from
	 * @return the export type
	 */
	private static TranslationExportType getExportType(Element localeNode)
	{
		// The attribute must spell a constant exactly, for example "SUBSET". Any other text makes
		// valueOf throw IllegalArgumentException.
		return TranslationExportType.valueOf(XmlUtils.getAttributeValueFromNode(localeNode, TranslationConstants.EXPORT_TYPE_ATTR));
	}
	
	/**
	 * Extract the Locale code from the Xml node containing the data for a locale
	 * @param rootElement - the Xml Node to get the information from
	 * @return the locale code
	 */
	private static String getLocaleInfo(Element rootElement)
	{
		return XmlUtils.getAttributeValueFromNode(rootElement, TranslationConstants.LOCALE_ATTR);
	}

	/**
	 * Create the elements imported from the translation export file i.e. locale code, product release code, string resource values etc 
	 * @param localeXmlData - the xml file to be imported
	 * @return a collection comprise of the elements in the translation export file 
	 */
	static TranslationImport createTranslationImport(String localeXmlData)
	{
		// Any failure to parse the input is reported as EXPORT_FILE_IS_INVALID before any
		// attribute is read.
		final Element rootElement = getDocumentElement(localeXmlData);
		
		final TranslationExportType exportType = getExportType(rootElement);
		Validate.notNull(exportType, "exportType is null");
		
		final String productReleaseCode = getProductReleaseInfo(rootElement);
		// A missing or empty release or locale stops the import here, before any namespace is
		// read.
		Validate.notEmpty(productReleaseCode, "productReleaseCode is null");
		
		final String localeCode = getLocaleInfo(rootElement);
		Validate.notEmpty(localeCode, "localeCode is null");
		
		final TranslationImport translationImport = new TranslationImport(productReleaseCode, localeCode, exportType);
		
		// getElementsByTagName matches descendants at any depth, in document order, not only
		// direct children.
		final NodeList namespaceNodeList = rootElement.getElementsByTagName(TranslationConstants.APPLICATION_ELEMENT_NAMESPACE_NODE_NAME);
		final int outerListLength = namespaceNodeList.getLength();
		for (int i = 0; i < outerListLength; i++) 
		{
			final Element namespaceElement = (Element) namespaceNodeList.item(i);
			final String name = XmlUtils.getAttributeValueFromNode(namespaceElement, TranslationConstants.APPLICATION_ELEMENT_NAMESPACE_NAME_ATTR);
			
			// A namespace node without a non-empty name attribute makes the constructor throw.
			final TranslationApplicationElementNamespace appElementNamespace = new TranslationApplicationElementNamespace(name);
			
			// The search starts at this namespace node, so only the elements nested inside it are
			// collected.
			final NodeList applicationElementNodeList = namespaceElement.getElementsByTagName(TranslationConstants.APPLICATION_ELEMENT_NODE_NAME);
			final int innerListLength = applicationElementNodeList.getLength();
			for (int j = 0; j < innerListLength; j++)
			{
				final Element applicationElement = (Element)applicationElementNodeList.item(j);
				final String elementName = XmlUtils.getAttributeValueFromNode(applicationElement, TranslationConstants.APPLICATION_ELEMENT_NAME_ATTR);
				// An unknown element type name throws from valueOf and aborts the whole import.
				final ApplicationElementType appElementType = ApplicationElementType.valueOf(XmlUtils.getAttributeValueFromNode(applicationElement, TranslationConstants.APPLICATION_ELEMENT_TYPE_ATTR));
				final boolean isInternal = XmlUtils.getBooleanAttributeValueFromNode(applicationElement, TranslationConstants.APPLICATION_ELEMENT_IS_INTERNAL_ATTR);
				
				// Element names are not checked for duplicates here. Two nodes with the same name
				// become two separate elements.
				final TranslationApplicationElement appElement = new TranslationApplicationElement(elementName, appElementType, isInternal);
				
				// Limited to strings under this element. Unlike the writer, repeated usage types
				// are accepted.
				final NodeList localizedStringNodeList = applicationElement.getElementsByTagName(TranslationConstants.LOCALIZED_STRING_NODE_NAME);
				final int listLength = localizedStringNodeList.getLength();
				for (int k = 0; k < listLength; k++) 
				{
					final Element localizedStringElement = (Element) localizedStringNodeList.item(k);
					
					// ignoring nodes that are not TranslationConstants.LOCALIZED_STRING_NODE_NAME ...
					final String value = XmlUtils.getAttributeValueFromNode(localizedStringElement, TranslationConstants.LOCALIZED_VALUE_ATTR);
					final StringUsageType stringUsageType = StringUsageType.valueOf(XmlUtils.getAttributeValueFromNode(localizedStringElement, TranslationConstants.STRING_USAGE_TYPE_ATTR));
					
					appElement.addLocalizedString(new TranslationLocalizedString(stringUsageType, value));
				}
				
				appElementNamespace.addApplicationElement(appElement);
			}
			
			translationImport.addApplicationElementNamespace(appElementNamespace);
		}
		
		return translationImport;
	}
	
	/**
	 * Get the Root element from the translation export file 
	 * @param exportXml - the translation export file of which the root element is to be retrieved
	 * @return the root element
	 */
	private static Element getDocumentElement(String exportXml)
	{
		// normalize() merges adjacent text nodes and drops empty ones. Attribute values are not
		// affected.
		try 
		{
			Document document = XmlUtils.createDocument(exportXml);
			document.getDocumentElement().normalize();
			
			return document.getDocumentElement();
		} 
		catch (Throwable ex) { throw new TranslationServiceException(TranslationServiceErrorCode.EXPORT_FILE_IS_INVALID, ex);	} 
	}
}

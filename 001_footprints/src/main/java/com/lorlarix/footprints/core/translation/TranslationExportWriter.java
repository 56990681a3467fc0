package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the export XML. Namespaces and elements come out sorted by name, and strings keep their
 * input order.
 */
final class TranslationExportWriter
{
	protected TranslationExportWriter() { }
	
	/**
	 * Create a string containing the translation in XML format
	 * @param localeCode - the locale code for which the translation data is to be exported
	 * @param stringResourceValues - the string resource values to be exported
	 * @param translationExportType - the type of export i.e. System or Subset
	 * @param applicationVersion - the version of the application
	 * 
	 * @return the translation in XML format
	 */
	static String buildTranslationExportXml(String localeCode, List<StringResourceValue> stringResourceValues, final TranslationExportType translationExportType, String applicationVersion)
			throws ParserConfigurationException, TransformerException
	{
		// Values are grouped first, so each element is written once with all of its strings under
		// it.
		Collection<TranslationApplicationElementNamespace> applicationElementNamespaces = createApplicationElementsForExport(stringResourceValues, translationExportType);
		Document translationXmlDocument = buildstringValueXml(localeCode, applicationElementNamespaces, translationExportType, applicationVersion);
		return XmlUtils.convertDocumentToString(translationXmlDocument);
	}	

	/**
	 * Create a document containing the translation in XML format
	 * @param localeCode - the locale code for which the translation data is to be exported
	 * @param applicationElementNamespaces - the application elements to be exported
	 * @param translationExportType - the type of export i.e. System or Subset
	 * @param applicationVersion - the version of the application
	 * @return a document instance containing the translation
	 * @throws ParserConfigurationException 
	 */
	private static Document buildstringValueXml(String localeCode, Collection<TranslationApplicationElementNamespace> applicationElementNamespaces, final TranslationExportType translationExportType, String applicationVersion) 
			throws ParserConfigurationException
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		
		builder = factory.newDocumentBuilder();
		final DOMImplementation domImpl = builder.getDOMImplementation();
		// Creates a document with no root element. The root is built and appended by hand below.
		final Document document = domImpl.createDocument(null, null, null);
		
		// Made with createElement, not createElementNS, so the namespace declarations are plain
		// attributes that exist only in the serialized text.
		final Element rootNode = document.createElement(TranslationConstants.EXPORT_FILE_ROOT_NODE_NAME);		
		rootNode.setAttribute(TranslationConstants.EXPORT_TYPE_ATTR, translationExportType.toString());
		rootNode.setAttribute(TranslationConstants.LOCALE_ATTR, localeCode);
		rootNode.setAttribute(TranslationConstants.PRODUCT_RELEASE_ATTR, applicationVersion);
		
		rootNode.setAttribute("xmlns:footprints", TranslationConstants.TRANSLATION_SCHEMA_XMLNS);		
		rootNode.setAttribute("xmlns:xsi", TranslationConstants.TRANSLATION_SCHEMA_XMLNS_XSI);
		rootNode.setAttribute("xsi:schemaLocation", TranslationConstants.TRANSLATION_SCHEMA_LOCATION);
		document.appendChild(rootNode);
		
		for (final TranslationApplicationElementNamespace namespace : applicationElementNamespaces) 
		{
			// Reused for every element of this namespace and cleared before each one.
			final List<String> uniqueUsageTypes = new ArrayList<String>();
			final String namespaceName = namespace.getName();
			final Element namespaceNode = document.createElement(TranslationConstants.APPLICATION_ELEMENT_NAMESPACE_NODE_NAME);
			namespaceNode.setAttribute(TranslationConstants.APPLICATION_ELEMENT_NAMESPACE_NAME_ATTR, namespaceName);
			rootNode.appendChild(namespaceNode);

			//sort in alphabetical order
			Collections.sort(namespace.getApplicationElements());
			for (final TranslationApplicationElement appElement : namespace.getApplicationElements())
			{
				final Element applicationElementNode = document.createElement(TranslationConstants.APPLICATION_ELEMENT_NODE_NAME);
				applicationElementNode.setAttribute(TranslationConstants.APPLICATION_ELEMENT_NAME_ATTR, appElement.getName());
				applicationElementNode.setAttribute(TranslationConstants.APPLICATION_ELEMENT_TYPE_ATTR, appElement.getApplicationElementType().toString());
				applicationElementNode.setAttribute(TranslationConstants.APPLICATION_ELEMENT_IS_INTERNAL_ATTR, String.valueOf(appElement.isInternal()));
				namespaceNode.appendChild(applicationElementNode);

				uniqueUsageTypes.clear();
				for (final TranslationLocalizedString localizedString : appElement.getLocalizedStrings()) 
				{
					// Two strings with the same usage type under one element, such as two LABEL
					// values, abort the whole export. Nodes already appended are discarded along
					// with the document.
					final boolean isDuplicateUsageType = uniqueUsageTypes.contains(localizedString.getStringUsageType().toString());
					if (isDuplicateUsageType)
						throw new TranslationServiceException(TranslationServiceErrorCode.DUPLICATE_STRING_USAGE_TYPE, new Object[] { localizedString.getStringUsageType().toString(), appElement.getName() });
					
					uniqueUsageTypes.add(localizedString.getStringUsageType().toString());
					final Element localizedStringNode = document.createElement(TranslationConstants.LOCALIZED_STRING_NODE_NAME);
					localizedStringNode.setAttribute(TranslationConstants.STRING_USAGE_TYPE_ATTR, localizedString.getStringUsageType().toString());
					localizedStringNode.setAttribute(TranslationConstants.LOCALIZED_VALUE_ATTR, localizedString.getValue());
					applicationElementNode.appendChild(localizedStringNode);
				}				
			}
		}
		
		return document;
	}
	
	/**
	 * Create the application elements to be exported 
	 * @param stringValues - string resource values to be exported
	 * @param translationExportType - the type of export i.e. System or Subset
	 * @return a collection of application elements to be exported from the system
	 */
	static Collection<TranslationApplicationElementNamespace> createApplicationElementsForExport(List<StringResourceValue> stringValues, final TranslationExportType translationExportType)
	{
		// A TreeMap keyed by namespace name, so values() yields namespaces in ascending name
		// order.
		SortedMap<String, TranslationApplicationElementNamespace> namespaces = new TreeMap<String, TranslationApplicationElementNamespace>();
		
		for (final StringResourceValue stringResourceValue : stringValues) 
		{
			// SYSTEM keeps only internal elements. SUBSET keeps everything. A null type adds
			// nothing, which leaves a document with only the root.
			if (TranslationExportType.SYSTEM == translationExportType)
			{
				if (stringResourceValue.getApplicationElementString().getApplicationElement().isInternal())
					addElement(stringResourceValue, namespaces);
			}
			else if (TranslationExportType.SUBSET == translationExportType)	addElement(stringResourceValue, namespaces);
		}
		
		// This is a view backed by the map, in key order.
		return namespaces.values();
	}
	
	/**
	 * Add an Application Element to the list of stored namespaces if it does not already exist, ignoring duplicated Application Elements
	 * @param stringResourceValue - the string resource value to be assessed
	 * @param namespaces - the current list of application elements that are part of the export file
	 */
	private static void addElement(final StringResourceValue stringResourceValue, SortedMap<String, TranslationApplicationElementNamespace> namespaces) 
	{
		final StringUsageType usageType = stringResourceValue.getApplicationElementString().getStringUsageType();

		final String applicationElementName = stringResourceValue.getApplicationElementString().getApplicationElement().getName();
		final String namespace = stringResourceValue.getApplicationElementString().getApplicationElement().getNamespace().getName();
		final ApplicationElementType type = stringResourceValue.getApplicationElementString().getApplicationElement().getType();
		final boolean isInternal = stringResourceValue.getApplicationElementString().getApplicationElement().isInternal(); 
		TranslationApplicationElementNamespace appNamespace = null;
		
		if (namespaces.containsKey(namespace)) { appNamespace = namespaces.get(namespace); } 
		else 
		{
			appNamespace =  new TranslationApplicationElementNamespace(namespace);
			namespaces.put(namespace, appNamespace);
		}
		
		TranslationApplicationElement appElement = null;
		// Matched by name only. A later value with the same name keeps the type and internal flag
		// of the first value seen.
		appElement = appNamespace.getApplicationElement(applicationElementName);
		
		if (appElement == null)
		{
			appElement = new TranslationApplicationElement(applicationElementName, type, isInternal);
			appNamespace.addApplicationElement(appElement);
		}
		
		// Every value adds a string, even one repeating a usage type. Such repeats fail only when
		// the document is built.
		TranslationLocalizedString localizedString = new TranslationLocalizedString(usageType, stringResourceValue.getValue());
		appElement.addLocalizedString(localizedString);		
	}
}

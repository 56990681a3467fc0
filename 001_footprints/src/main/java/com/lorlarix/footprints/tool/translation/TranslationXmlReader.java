package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslationExportType;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads exported translation XML and creates a translation import object from it.
 */
public class TranslationXmlReader {
    
    static final String TRANSLATION_SCHEMA_FILE_NAME = "/translation-export-1-0.xsd";


    /**
     * All methods are static; the protected constructor limits instances to this package and
     * subclasses.
     */
    protected TranslationXmlReader() {
    }

    
    /**
     * Returns the product release info found within the exported file. 
     * @param rootElement
     * @return
     */
    private static String getProductReleaseInfo(Element rootElement)
    {
        return XmlUtils.getAttributeValueFromNode(rootElement, "productRelease");
    }

    
    /**
     * Returns the export type found on the exported file.
     * @param rootElement
     * @return
     */
    private static TranslationExportType getExportType(Element rootElement)
    {
        // valueOf needs the exact, case-sensitive constant name; an unknown name throws
        // IllegalArgumentException.
        return TranslationExportType.valueOf(XmlUtils.getAttributeValueFromNode(rootElement, "type"));
    }

    
    /**
     * Returns the locale found on the exported file.
     * @param rootElement
     * @return
     */
    private static String getLocaleInfo(Element rootElement)
    {
        return XmlUtils.getAttributeValueFromNode(rootElement, "locale");
    }

    
    /**
     * Generates an application bundle data import object from the supplied XML data.
     * @param localeXmlData
     * @return
     */
    public static TranslationImport createTranslationImport(String localeXmlData)
    {    
        // The root attributes type, productRelease and locale are required. A file with no
        // namespaces yields an import with none.
        Element rootElement = getDocumentElement(localeXmlData);
        
        TranslationExportType exportType = getExportType(rootElement);
        Validate.notNull(exportType, "exportType is null");

        String productReleaseCode = getProductReleaseInfo(rootElement);
        // notEmpty rejects both a null and an empty attribute value.
        Validate.notEmpty(productReleaseCode, "productReleaseCode is null");
        
        String localeCode = getLocaleInfo(rootElement);
        Validate.notEmpty(localeCode, "localeCode is null");
        
        TranslationImport import_ = new TranslationImport(productReleaseCode, localeCode, exportType);
        
        // Tag lookup finds descendants at any depth, in document order.
        NodeList namespaceNodeList = rootElement.getElementsByTagName("applicationElementNamespace");

        int outerListLength = namespaceNodeList.getLength();
        for (int i = 0; i <  outerListLength; i++) {
            final Element namespaceElement = (Element)namespaceNodeList.item(i);

            String name = XmlUtils.getAttributeValueFromNode(namespaceElement, "name");
            TranslationApplicationElementNamespace namespace = new TranslationApplicationElementNamespace(name);
            
            // Searches only inside this namespace element, so each applicationElement goes to the
            // namespace that contains it.
            NodeList applicationElementNodeList = namespaceElement.getElementsByTagName("applicationElement");

            // look at the element and see if there's strings to add
            int innerListLength = applicationElementNodeList.getLength();
            for (int j = 0; j <  innerListLength; j++) {
                final Element applicationElement = (Element)applicationElementNodeList.item(j);

                String elementName = XmlUtils.getAttributeValueFromNode(applicationElement, "name");

                // An unknown elementType or stringUsageType name throws and aborts the whole
                // import, not just this element.
                ApplicationElementType elementType = ApplicationElementType.valueOf(XmlUtils.getAttributeValueFromNode(applicationElement, "elementType"));

                boolean isInternal = XmlUtils.getBooleanAttributeValueFromNode(applicationElement, "isInternal");

                TranslationApplicationElement appElement = new TranslationApplicationElement(elementName, elementType, isInternal);
                
                NodeList localizedStringNodeList = applicationElement.getElementsByTagName("localizedString");

                // iterate all strings and add to element 
                int listLength = localizedStringNodeList.getLength();
                for (int k = 0; k <  listLength; k++) {
                    final Element localizedStringElement = (Element)localizedStringNodeList.item(k);

                    String value = XmlUtils.getAttributeValueFromNode(localizedStringElement, "localizedValue");

                    StringUsageType stringUsageType = StringUsageType.valueOf(XmlUtils.getAttributeValueFromNode(localizedStringElement, "stringUsageType"));
                    
                    // Strings keep their document order within each element.
                    appElement.addLocalizedString(new TranslationLocalizedString(stringUsageType, value));
                }
                namespace.addApplicationElement(appElement);
            }
            
            import_.addApplicationElementNamespace(namespace);
        }
        return import_;
    }

    /**
     * Loads the document from the supplied string and returns the root element from the document.
     * @param exportXml Xml content of the application elements and their data as well as the export info.
     * @return the root node of the document. 
     */
    private static Element getDocumentElement(String exportXml) {
        Document document = XmlUtils.createDocument(exportXml);
        document.getDocumentElement().normalize();
        return document.getDocumentElement();
    }


    
}

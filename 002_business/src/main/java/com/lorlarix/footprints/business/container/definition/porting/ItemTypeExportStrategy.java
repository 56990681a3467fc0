/*
 * Exports ItemTypeDefinitionVersion objects so that each file name carries the item's type. Each
 * queued object is marshalled into its own document. The type attribute of the first ItemType
 * element is then read and put in front of the class name.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.ItemTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Component
class ItemTypeExportStrategy extends SystemExportStrategy<ItemTypeDefinitionVersion>
{
    @Override
    protected void createExportDocument()
    {
        for (ItemTypeDefinitionVersion itemType : getExportResults())
        {
            Document document = SystemPortingHelper.marshall(itemType);
            XmlUtils.convertDocumentToString(document);
            getExportDocuments().add(processDocument(document));
        }
    }

    ItemTypeExportStrategy()
    {
        super(ItemTypeDefinitionVersion.class);
    }

    /**
     * Example: a type attribute of "Bug" gives the filename "Bug_ItemTypeDefinitionVersion". This
     * relies on the marshalled document holding an ItemType element, and only the first one found
     * is read.
     */
    private ExportDocument processDocument(Document document)
    {
        NodeList nodeList = document.getElementsByTagName("ItemType");
        Element containerTypeElement = (Element) nodeList.item(0);
        String type = XmlUtils.getAttributeValueFromNode(containerTypeElement, "type");
        return new ExportDocument(ItemTypeDefinitionVersion.class, document, type + "_" + ItemTypeDefinitionVersion.class.getSimpleName());
    }
}

/*
 * Exports ContainerTypeDefinitionVersion objects so that each file name carries the container's
 * type. Each queued object is marshalled into its own document. The type attribute of the first
 * ContainerType element is then read and put in front of the class name.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Component
class ContainerTypeExportStrategy extends SystemExportStrategy<ContainerTypeDefinitionVersion>
{
    @Override
    protected void createExportDocument()
    {
        for (ContainerTypeDefinitionVersion containerType : getExportResults())
        {
            Document document = SystemPortingHelper.marshall(containerType);
            XmlUtils.convertDocumentToString(document);
            getExportDocuments().add(processDocument(document));
        }
    }

    ContainerTypeExportStrategy()
    {
        super(ContainerTypeDefinitionVersion.class);
    }

    /**
     * Example: a type attribute of "Task List" gives the filename "Task
     * List_ContainerTypeDefinitionVersion", which getFilename returns as
     * "Task_List_ContainerTypeDefinitionVersion". This relies on the marshalled document holding a
     * ContainerType element, and only the first one found is read.
     */
    private ExportDocument processDocument(Document document)
    {
        NodeList nodeList = document.getElementsByTagName("ContainerType");
        Element containerTypeElement = (Element) nodeList.item(0);
        String type = XmlUtils.getAttributeValueFromNode(containerTypeElement, "type");
        return new ExportDocument(ContainerTypeDefinitionVersion.class, document, type + "_" + ContainerTypeDefinitionVersion.class.getSimpleName());
    }
}

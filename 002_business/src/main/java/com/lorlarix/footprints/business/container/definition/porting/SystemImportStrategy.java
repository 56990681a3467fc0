/*
 * Base for per-class import. unmarshall finds every element named by the class's mapped root
 * element anywhere in the given document and copies each one into a standalone document. It then
 * hands the list to SystemPortingHelper for JAXB conversion. Subclasses only supply the class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.DefinitionDocumentUtils;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SystemImportStrategy<T extends DomainObject>
{
    private final Class<T> _importClass;

    public Class<T> getImportClass()
    {
        return _importClass;
    }

    public List<T> unmarshall(Document document)
    {
        // getElementsByTagName searches the whole tree, so matching elements nested at any depth
        // are picked up, in document order.
        NodeList nodelist = document.getElementsByTagName(SystemPortingMapper.getRootElement(getImportClass()));
        // When nodeListExists reports no match, import fails with INVALID_TEMPLATE naming the
        // class.
        if (!DefinitionDocumentUtils.nodeListExists(nodelist))
        {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.INVALID_TEMPLATE, getImportClass().getSimpleName());
        }
        List<Document> importDocuments = Lists.newArrayList();
        int listLength = nodelist.getLength();
        for (int i = 0; i < listLength; i++)
        {
            Element rootElement = (Element) nodelist.item(i);
            Document templateDocument = XmlUtils.createEmptyDocument();
            // A deep import copies the element and all its descendants into the new document and
            // leaves the source unchanged. Appending the copy makes it that document's root.
            Node importNode = templateDocument.importNode(rootElement, true);
            templateDocument.appendChild(importNode);
            importDocuments.add(templateDocument);
        }
        // Example: a document with three matching elements yields three standalone documents and
        // three objects, in the same order.
        return SystemPortingHelper.unmarshall(getImportClass(), importDocuments);
    }

    SystemImportStrategy(Class<T> importClass)
    {
        _importClass = importClass;
    }
}

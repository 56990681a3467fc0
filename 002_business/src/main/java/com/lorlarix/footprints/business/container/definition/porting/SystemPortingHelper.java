/*
 * Static JAXB helpers. They turn domain objects into XML DOM documents or files, and turn DOM
 * nodes, node lists or XML strings back into typed objects. Each call builds a fresh JAXBContext
 * for the class involved. JAXB failures are rethrown as DefinitionServiceException with the
 * MARSHALL or UNMARSHALL code. Export strategies call marshall once per queued object, and import
 * strategies call the document-list unmarshall.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.business.container.definition.DefinitionDocumentUtils;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SystemPortingHelper
{
/**
 * marshals the specified object into an xml Document
 *
 * @param exportObject the export object to marshall
 * @return the marshalled document
 */
public static Document marshall(Object exportObject)
{
    // A null object fails here with NullPointerException, before the try, so it is not wrapped.
    Validate.notNull(exportObject);
    try
    {
        Document doc = XmlUtils.createEmptyDocument();
        // The context is built from the runtime class, so a subclass instance is marshalled with
        // its own mappings.
        JAXBContext jaxbContext = JAXBContext.newInstance(exportObject.getClass());
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // This property name belongs to the JAXB reference implementation. The mapper fixes the
        // prefixes xsi, xs and xmime for their namespaces, so the output does not depend on
        // generated prefixes.
        jaxbMarshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new NamespacePrefixMapper()
        {
            @Override
            public String[] getPreDeclaredNamespaceUris()
            {
                // Pre-declared namespace URIs are declared on the root element even if nothing in
                // the document uses them.
                return new String[] { XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "http://www.w3.org/2001/XMLSchema" };
            }

            @Override
            public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix)
            {
                NopUtils.unused(requirePrefix);
                if (namespaceUri.equals(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI))
                {
                    return "xsi";
                }
                if (namespaceUri.equals("http://www.w3.org/2001/XMLSchema"))
                {
                    return "xs";
                }
                if (namespaceUri.equals("http://www.w3.org/2005/05/xmlmime"))
                {
                    return "xmime";
                }
                // Any other namespace keeps the prefix JAXB suggests.
                return suggestion;
            }
        });
        // Marshals into the empty document, so the object's element becomes that document's root.
        jaxbMarshaller.marshal(exportObject, doc);
        return doc;
    }
    catch (Throwable ex)
    {
        // Only the cause's message is carried into the exception; the cause itself is not
        // attached.
        throw new DefinitionServiceException(DefinitionServiceErrorCode.MARSHALL, ex.getMessage());
    }
}

/**
 * unmarshals a set of xml Documents into an export list
 *
 * @param documents the xml documents to unmarshall
 * @return the unmarshalled objects
 */
public static <T extends DomainObject> List<T> unmarshall(Class<T> clazz, List<Document> documents)
{
    // A null list throws NullPointerException and an empty one IllegalArgumentException, both
    // before any JAXB work.
    Validate.notEmpty(documents);
    try
    {
        List<T> results = new ArrayList<T>();
        JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        for (Document document : documents)
        {
            // One unmarshaller serves every document, and results keep the input order. The cast
            // to T is unchecked.
            T o = (T)jaxbUnmarshaller.unmarshal(document);
            results.add(o);
        }
        return results;
    }
    catch (Throwable ex)
    {
        // The message names only the class, not the underlying JAXB error.
        throw new DefinitionServiceException(DefinitionServiceErrorCode.UNMARSHALL, clazz.getSimpleName());
    }
}

/**
 * Unlike the document-list version, an empty node list is allowed and yields an empty list. Each
 * node is bound to clazz through the declared-type overload, whatever its element name.
 */
public static <T extends DomainObject> List<T> unmarshal(NodeList nodeList, Class<T> clazz)
{
    Validate.notNull(nodeList);
    try
    {
        List<T> results = new ArrayList<T>();
        if (DefinitionDocumentUtils.nodeListExists(nodeList))
        {
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                JAXBElement<T> jaxbElement = jaxbUnmarshaller.unmarshal(nodeList.item(i), clazz);
                results.add(jaxbElement.getValue());
            }
        }
        return results;
    }
    catch (Throwable ex)
    {
        throw new DefinitionServiceException(DefinitionServiceErrorCode.UNMARSHALL, clazz.getSimpleName());
    }
}

/**
 * Binds a single node using the context's mapping for its element name, then casts the result to T
 * without a check.
 */
public static <T extends DomainObject> T unmarshall(Node node, Class<T> clazz)
{
    Validate.notNull(node);
    try
    {
        JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        return (T)jaxbUnmarshaller.unmarshal(node);
    }
    catch (Throwable ex)
    {
        // Carries both the class name and the cause's message.
        throw new DefinitionServiceException(DefinitionServiceErrorCode.UNMARSHALL, clazz.getSimpleName(), ex.getMessage());
    }
}

/**
 * Unmarshals the specified xml string into an object of the specified type
 *
 * @param content the xml content to unmarshall
 * @param clazz   the class to unmarshall the xml into
 * @return the unmarshalled object
 */
public static <T> T unmarshal(String content, Class<T> clazz)
{
    // Null or empty content is rejected before parsing. The try-with-resources closes the reader
    // on every path.
    Validate.notEmpty(content);
    try (StringReader reader = new StringReader(content))
    {
        Source streamSource = new StreamSource(reader);
        JAXBContext context = JAXBContext.newInstance(clazz);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // Declared-type unmarshalling wraps the value in a JAXBElement, binding it to clazz even
        // if the root element name differs.
        JAXBElement<T> jaxbElement = unmarshaller.unmarshal(streamSource, clazz);
        return jaxbElement.getValue();
    }
    catch (JAXBException e)
    {
        throw new DefinitionServiceException(DefinitionServiceErrorCode.UNMARSHALL, clazz.getSimpleName(), e.getMessage());
    }
}

private SystemPortingHelper()
{
}

/**
 * Writes the object as formatted XML to the named file, which JAXB creates or overwrites. No
 * namespace prefix mapper is set, so prefixes may differ from what marshall produces. A null
 * object fails at getClass inside the try and surfaces as a MARSHALL exception.
 */
public static void marshallToFile(Object exportObject, String fileName)
{
    File file = new File(fileName);
    try
    {
        JAXBContext jaxbContext = JAXBContext.newInstance(exportObject.getClass());
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        jaxbMarshaller.marshal(exportObject, file);
    }
    catch (Throwable ex)
    {
        throw new DefinitionServiceException(DefinitionServiceErrorCode.MARSHALL, ex.getMessage());
    }
}
}

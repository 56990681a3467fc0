package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility functions for basic XML operations, such as saving a document to a string.
 */
public final class XmlUtils {

    private static final String NO = "no";
    private static final String YES = "yes";

    /**
     * A value of 0 means no spaces per indentation level.
     */
    private static final int DEFAULT_DOCUMENT_INDENTATION = 0;

    /**
     * Template strings placed against error cases.
     */
    private static final String FAILED_TO_CREATE_DOCUMENT_FROM_STRING = "Failed to create XML document from a string.";
    private static final String FAILED_TO_CONVERT_DOCUMENT_TO_STRING = "Failed to convert XML Document or Node to a string.";
    private static final String FAILED_TO_CREATE_SCHEMA_FROM_STRING = "Failed to create XML schema from a string.";
    private static final String COULD_NOT_VALIDATE_DOCUMENT = "Could not validate XML document.";
    private static final String DOCUMENT_IS_NOT_VALID = "XML Document is not valid.";
    private static final String COULD_NOT_CREATE_DOCUMENT = "Could not create XML document.";
    private static final String FILE_NOT_FOUND = "File not found.";
    private static final String COULD_NOT_GET_BUILDER = "Could not get document builder.";
    private static final String UNABLE_TO_EVALUATE_XPATH_QUERY = "Unable to evaluate xpath query: ";

    private static final String FAILED_TO_SAVE_DOCUMENT_IN_XML_TEMPLATE = "Failed to save XML document in a file : %s";
    private static final String FAILED_TO_CREATE_DOCUMENT_FROM_FILE_TEMPLATE = "Failed to create XML document from a file : %s";

    /**
     * This is created to prevent instantiation
     */
    protected XmlUtils() {
    }

    /**
     * This methods converts the specified XML document to a string with the inner spaces
     * removed and indented by the specified number of spaces.
     * @param document Specified document,
     * @param indentation Number of spaces used for indentation; negative values are treated as 0.
     * @return Converted string,
     */
    public static String convertDocumentToString(Document document, int indentation) {
        // The cast picks the Node overload. Without it this call would resolve to this same method
        // and recurse until the stack overflows.
        return convertDocumentToString((Node) document, indentation);
    }


    /**
     * This methods converts the specified XML document to a string with the inner spaces
     * and indentation removed.
     * @param document Specified document,
     * @return Converted string,
     */
    public static String convertDocumentToString(Document document) {
        return convertDocumentToString((Node) document, DEFAULT_DOCUMENT_INDENTATION);
    }

    /**
     * This methods converts the specified XML document to a string with the inner spaces
     * and indentation removed.
     * @param node Specified document,
     * @return Converted string,
     */
    public static String convertDocumentToString(Node node) {
        return convertDocumentToString(node, DEFAULT_DOCUMENT_INDENTATION);
    }

    /**
     * This methods converts the specified XML document to a string with the inner spaces
     * removed and indented by the specified number of spaces.
     * @param node Specified document,
     * @param indentation Number of spaces used for indentation; negative values are treated as 0.
     * @return Converted string,
     */
    public static String convertDocumentToString(Node node, int indentation) {
        Validate.notNull(node, "XML document reference is null.");

        int indent = indentation;
        // Negative values are clamped, so an indentation of -4 is treated as 0.
        if (indent < 0) {
            indent = 0;
        }

        try {
            TransformerFactory transformerFacory = TransformerFactory.newInstance();
            Transformer transformer = transformerFacory.newTransformer();
            // The declaration is kept. Because the output goes to a StringWriter, the encoding
            // below only names UTF-8 in the declaration and does not encode any bytes.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, NO);
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (indent >= 0) {
                transformer.setOutputProperty(OutputKeys.INDENT, YES);
                // This Apache-specific key sets how many spaces go into each level. A value of 0
                // gives no leading spaces at all.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indent));

                // This runs for every call, because indent is never negative here. Whitespace-only
                // text nodes are removed from the caller's own tree, so the node passed in is
                // changed by this conversion and stays changed afterwards.
                normalizeDocumentSpaces(node);
            }

            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);

            DOMSource source = new DOMSource(node);
            transformer.transform(source, streamResult);

            return stringWriter.toString();
        } catch (Throwable ex) {
            throw new XmlUtilsException(FAILED_TO_CONVERT_DOCUMENT_TO_STRING, ex);
        }
    }

    /**
     * This method removes inner spaces and new lines of the specified node.
     * After the change is done all spaces inside elements will removed.
     * However spaces inside string values won't be affected.
     * @param node Specified node to fix the spaces.
     * @throws XPathExpressionException Thrown if any error occurs while processing XPath expression.
     */
    public static void normalizeDocumentSpaces(Node node) throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        // This matches text nodes holding only whitespace, such as the line break and spaces
        // between two tags. A text node like " a " has a non-space character and is kept.
        String query = "//text()[normalize-space()='']";
        NodeList nodeList = (NodeList) xPath.evaluate(query, node, XPathConstants.NODESET);

        for (int i = 0; i < nodeList.getLength(); ++i) {
            Node nodeItem = nodeList.item(i);
            // The matched text nodes sit inside elements or the document, so each one has a parent
            // to be removed from.
            nodeItem.getParentNode().removeChild(nodeItem);
        }
    }

    /**
     * This method creates the XML document from the specified XML string. The document
     * is represented an instance of the Document interface.
     * @param xml Specified XML string.
     * @return Instance of the created Document.
     */
    public static Document createDocument(String xml) {
        // A null string throws NullPointerException and an empty one throws
        // IllegalArgumentException. Neither is wrapped in XmlUtilsException.
        Validate.notEmpty(xml, "XML input string is empty.");

        try {
            StringReader stringReader = new StringReader(xml);
            try {
                InputSource inputSource = new InputSource(stringReader);
                return getDocumentBuilder().parse(inputSource);
            } finally {
                // The reader is closed even when parsing throws. The exception is then wrapped
                // below.
                stringReader.close();
            }
        } catch (Throwable ex) {
            throw new XmlUtilsException(FAILED_TO_CREATE_DOCUMENT_FROM_STRING, ex);
        }
    }

    /**
     * This method creates the XML document from the file content. The document is
     * represented by an instance of Document interface.
     * @param file File containing XML document content
     * @return Instance of created Document.
     */
    public static Document createDocumentFromFile(File file) {
        try {
            return getDocumentBuilder().parse(file);
        } catch (Throwable ex) {
            throw new XmlUtilsException(String.format(FAILED_TO_CREATE_DOCUMENT_FROM_FILE_TEMPLATE, file.getAbsolutePath()), ex);
        }
    }

    /**
     * This method creates the XML document from the specified byte input stream.
     * The document is represented an instance of the Document interface
     * @param inputStream Specified input stream.
     * @return Instance of created document.
     */
    public static Document createDocument(InputStream inputStream) {
        Validate.notNull(inputStream, "inputStream is null.");
        // With dtdAwareness true no entity resolver is set. The builder still loads no external
        // DTD or entity (see getDocumentBuilder).
        return createDocument(inputStream, CharacterEncoding.UTF_8, true);
    }

    /**
     * This reads the bytes as UTF-8. When dtdAwareness is false, external entities resolve to
     * empty content.
     */
    public static Document createDocument(InputStream inputStream, boolean dtdAwareness) {
        Validate.notNull(inputStream, "inputStream is null.");
        return createDocument(inputStream, CharacterEncoding.UTF_8, dtdAwareness);
    }

    /**
     * This method creates the XML document from the content of the specified file.
     * @param file File containing XML document content.
     * @param dtdAwareness If false, external entities are resolved to empty content.
     * @return Instance of created document.
     */
    public static Document createDocument(File file, boolean dtdAwareness) {
        Validate.notNull(file, "File is null.");

        try {
            // The stream is closed by the overload it is passed to. Every failure gets this same
            // message, parse errors included, so only the wrapped cause tells a missing file apart
            // from bad content.
            return createDocument(new FileInputStream(file), dtdAwareness);
        } catch (Throwable ex) {
            throw new XmlUtilsException(FILE_NOT_FOUND, ex);
        }
    }

    /**
     * This is DTD-aware by default, like the stream overloads.
     */
    public static Document createDocument(File file) {
        return createDocument(file, true);
    }

    /**
     * This method creates the XML document from the specified byte input stream.
     * The document will be created using the specified character encoding type.
     * The document is represented an instance of the Document interface
     * @param inputStream Specified input stream.
     * @param characterEncoding The character encoding which should be used while reading the stream.
     * @return Instance of created document.
     */
    public static Document createDocument(InputStream inputStream, CharacterEncoding characterEncoding) {
        return createDocument(inputStream, characterEncoding, true);
    }


    public static Document createDocument(InputStream inputStream, CharacterEncoding characterEncoding, boolean dtdAwareness) {
        Validate.notNull(inputStream, "inputStream is null.");
        Validate.notNull(characterEncoding, "characterEncoding is null.");

        try {
            // The reader does the decoding. A different encoding named in the document's own
            // declaration is not used to read the bytes.
            Reader documentReader = new InputStreamReader(inputStream, characterEncoding.toString());
            try {
                InputSource documentInputSource = new InputSource(documentReader);
                DocumentBuilder builder = getDocumentBuilder();
                if (! dtdAwareness) {
                    // The resolver is set only on the fresh builder made for this call, so it
                    // never affects other parses.
                    builder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                            NopUtils.unused(systemId, publicId);
                            // resolves every external entity (e.g. a DTD) to empty content instead of loading it
                            return new InputSource(new StringReader(""));
                        }
                    });
                }
                return builder.parse(documentInputSource);
            } finally {
                // Closing the reader also closes the caller's stream, even when parsing fails.
                documentReader.close();
            }
        } catch (Throwable ex) {
            throw new XmlUtilsException(FAILED_TO_CREATE_DOCUMENT_FROM_STRING, ex);
        }
    }

    /**
     * This method saves the XML document in the specified file path.
     * @param doc Specified document.
     * @param filepath Specified file path.
     */
    public static void saveXmlFile(Document doc, String filepath) {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // No output properties are set and whitespace is not normalized here. The file
            // therefore keeps the tree's own whitespace and the transformer's default settings.
            StreamResult result = new StreamResult(new File(filepath));
            transformer.transform(source, result);
        } catch (TransformerException ex) {
            throw new XmlUtilsException(String.format(FAILED_TO_SAVE_DOCUMENT_IN_XML_TEMPLATE, filepath), ex);
        }
    }

    /**
     * This method creates an instance of XML schema using the specified input stream.
     * The input stream should contain an UTF-8 encoded string.
     * @param schemaInputStream Specified input stream.
     * @return Created schema instance.
     */
    public static Schema createSchema(InputStream schemaInputStream) {
        Validate.notNull(schemaInputStream, "schemaInputStream is null.");
        return createSchema(schemaInputStream, CharacterEncoding.UTF_8);
    }

    /**
     * This method creates an instance of XML schema using the specified input stream.
     * @param schemaInputStream Specified input stream.
     * @param characterEncoding The character encoding which should be used while reading the stream.
     * @return Created schema instance.
     */
    public static Schema createSchema(InputStream schemaInputStream, CharacterEncoding characterEncoding) {
        Validate.notNull(schemaInputStream, "schemaInputStream is null.");
        Validate.notNull(characterEncoding, "encoding is null.");

        try {
            // The schema is read from a character stream with no system ID. Relative includes or
            // imports inside it have no base location to resolve against.
            Reader schemaReader = new InputStreamReader(schemaInputStream, characterEncoding.toString());
            try {
                Source schemaInputSource = new StreamSource(schemaReader);
                String schemaLanguage = XMLConstants.W3C_XML_SCHEMA_NS_URI;
                SchemaFactory factory = SchemaFactory.newInstance(schemaLanguage);
                return factory.newSchema(schemaInputSource);
            } finally {
                // Closing the reader also closes the caller's schema stream.
                schemaReader.close();
            }
        } catch (Throwable ex) {
            throw new XmlUtilsException(FAILED_TO_CREATE_SCHEMA_FROM_STRING, ex);
        }
    }

    /**
     * This method validates the document against the specified schema.
     * @param document Specified document.
     * @param schema Specified schema.
     * @return True if document is valid against the specified schema, false otherwise.
     */
    public static boolean isValidDocument(Document document, Schema schema) {
        Validate.notNull(document, "document is null.");
        Validate.notNull(schema, "schema is null.");

        try {
            // Any XmlUtilsException counts as invalid here, including a failure to serialize the
            // document, not only schema violations.
            validateDocument(document, schema);
        } catch (XmlUtilsException ex) {
            return false;
        }

        return true;
    }

    /**
     * This method validates the document against the schema loaded from the specified resource.
     * @param schemaFileName Resource name of the schema.
     * @param document Specified document.
     */
    public static void validateDocument(String schemaFileName, Document document) {
        Validate.notNull(document, "document is null.");
        Validate.notEmpty(schemaFileName, "schemaFileName is null or empty.");

        // A name without a leading slash is looked up relative to this class's package.
        InputStream is = XmlUtils.class.getResourceAsStream(schemaFileName);
        Validate.notNull(is, "input stream could not be obtained for :" + schemaFileName);

        // createSchema closes this stream once the schema is built.
        Schema schema = createSchema(is);
        validateDocument(document, schema);
    }

    /**
     * This method validates the document against the specified schema.
     * @param document Specified document.
     * @param schema Specified schema.
     */
    public static void validateDocument(Document document, Schema schema) {
        Validate.notNull(document, "document is null.");
        Validate.notNull(schema, "schema is null.");

        // These are only assigned in the first try. The second try runs only if that one finished
        // without throwing.
        Validator validator = null;
        Source source = null;

        try {
            //Create validator
            validator = schema.newValidator();

            //Create input stream from document
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The document is serialized to bytes and then validated as a stream, so the whole
            // document is held in memory in serialized form as well.
            Source xmlSource = new DOMSource(document);
            Result outputTarget = new StreamResult(outputStream);
            TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);

            //Create source from input stream
            InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
            source = new StreamSource(is);
        } catch (Throwable ex) {
            // Setup failures get COULD_NOT_VALIDATE_DOCUMENT, while schema violations get
            // DOCUMENT_IS_NOT_VALID below. Callers can tell the two apart only by the message.
            throw new XmlUtilsException(COULD_NOT_VALIDATE_DOCUMENT, ex);
        }

        try {
            validator.validate(source);
        } catch (Throwable ex) {
            throw new XmlUtilsException(DOCUMENT_IS_NOT_VALID, ex);
        }
    }

    /**
     * This method retrieves value of the attribute from DOM node.
     * @param node Specified input node.
     * @param attributeName Specified attribute name.
     * @return The attribute value, if the attribute doesn't exist null is returned.
     */
    public static String getAttributeValueFromNode(Node node, String attributeName) {
        Validate.notNull(node, "node is null.");
        Validate.notEmpty(attributeName, "attributeName is empty.");

        NamedNodeMap attributes = node.getAttributes();
        Node attributeNode = attributes.getNamedItem(attributeName);
        String attributeValue = null;

        if (attributeNode != null) {
            attributeValue = attributeNode.getNodeValue();
        }

        return attributeValue;
    }

    /**
     * This method retrieves boolean value of the attribute from DOM node.
     * @param node Specified input node.
     * @param attributeName Specified attribute name.
     * @return The attribute value, if the attribute doesn't exist false is returned.
     */
    public static boolean getBooleanAttributeValueFromNode(Node node, String attributeName) {
        Validate.notNull(node, "node is null.");
        Validate.notEmpty(attributeName, "attributeName is empty.");

        NamedNodeMap attributes = node.getAttributes();
        Node attributeNode = attributes.getNamedItem(attributeName);
        String attributeValue = null;

        if (attributeNode != null) {
            attributeValue = attributeNode.getNodeValue();
        }

        // parseBoolean returns false for null, so a missing attribute reads as false. Only "true",
        // in any letter case, gives true, and "yes" or "1" give false.
        return Boolean.parseBoolean(attributeValue);
    }

    /**
     * This method retrieves the value of the specified node, given that
     * the node contains direct value as it's child node. For example:
     *
     * <tagname>
     *   Value
     * </tagname>
     *
     * @param node Specified input node.
     * @return The trimmed value of the first child, or an empty string if the node has no children.
     */
    public static String getValueFromNode(Node node) {
        Validate.notNull(node, "node is null.");

        String nodeValue = "";
        if (node.hasChildNodes()) {
            // Only the first child is read, so text after a nested element is ignored.
            nodeValue = node.getFirstChild().getNodeValue();
            if (nodeValue == null) {
                nodeValue = "";
            }
        }

        // A first child holding "\n  Value\n" yields "Value".
        return nodeValue.trim();
    }

    /**
     * This method creates a document with root element.
     * @param rootElementName Specified root element's name. This value could not be null or empty.
     * @return New document instance.
     */
    public static Document createDocumentWithRoot(String rootElementName) {
        // A null name throws NullPointerException and an empty one throws
        // IllegalArgumentException.
        Validate.notEmpty(rootElementName);
        Document doc = XmlUtils.createEmptyDocument();
        Element rootElement = doc.createElement(rootElementName);
        doc.appendChild(rootElement);
        return doc;
    }

    /**
     * This method creates an empty document with no root element.
     * @return New document instance.
     */
    public static Document createEmptyDocument() {
        try {
            return getDocumentBuilder().newDocument();
        } catch (Throwable ex) {
            throw new XmlUtilsException(COULD_NOT_CREATE_DOCUMENT, ex);
        }
    }

    /**
     * This method searches an xpathQuery inside the given Node and returns a single inner Node instance.
     * @param xpathQuery XPath query.
     * @param node Root node to start the search with.
     * @return Inner Node instance that matches the search criteria or null.
     */
    public static Node querySingleNode(String xpathQuery, Node node) {
        // A null query makes evaluate throw NullPointerException, which is not wrapped in
        // XmlUtilsException.
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        Node resultNode = null;

        try {
            // With NODE the first match in document order is returned, or null when nothing
            // matches.
            resultNode = (Node) xpath.evaluate(xpathQuery, node, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            throw new XmlUtilsException(UNABLE_TO_EVALUATE_XPATH_QUERY + xpathQuery, ex);
        }

        return resultNode;
    }

    /**
     * This method searches an xpathQuery inside the given Node and returns all inner Node instances.
     * If no inner node matches the input xpathQuery, an empty list is returned.
     * @param xpathQuery XPath expression.
     * @param node Root node to start the search with.
     * @return NodeList instance containing all matching nodes.
     */
    public static NodeList queryMultipleNodes(String xpathQuery, Node node) {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        NodeList resultNodes = null;

        try {
            // When nothing matches, the result is an empty list rather than null.
            resultNodes = (NodeList) xpath.evaluate(xpathQuery, node, XPathConstants.NODESET);
        } catch (XPathExpressionException ex) {
            throw new XmlUtilsException(UNABLE_TO_EVALUATE_XPATH_QUERY + xpathQuery, ex);
        }

        return resultNodes;
    }

    /**
     * This method creates and returns a new DocumentBuilder instance.
     * @return DocumentBuilder instance.
     */
    private static DocumentBuilder getDocumentBuilder() {
        try {
            // A new factory and builder are made on every call. A builder holds per-parse state
            // such as an entity resolver, so nothing set on it is shared between calls.
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // With namespace awareness on, parsed elements carry their namespace URI and local
            // name.
            documentBuilderFactory.setNamespaceAware(true);
            // external entities are never expanded into the parsed document, and external DTDs are not loaded
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return documentBuilderFactory.newDocumentBuilder();
        } catch (Throwable ex) {
            throw new XmlUtilsException(COULD_NOT_GET_BUILDER, ex);
        }
    }
}

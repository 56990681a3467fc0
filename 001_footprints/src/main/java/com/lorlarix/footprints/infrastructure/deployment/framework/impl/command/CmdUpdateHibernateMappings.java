/*
 * Rewrites every .xml file under a directory tree, replacing each "{h-schema}" placeholder with
 * the configured schema name followed by a dot. Each file is parsed into a DOM with external
 * entities resolved to empty input. Discriminator formula attributes and the text of subselect and
 * custom SQL elements are then rewritten. The file is written back in place with its DOCTYPE kept.
 * Both the schema and the path come from setParameters, so it must run before execute.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This command updates associates Hibernate mappings with provided schema.
 * Both <i>path</i> and <i>schema</i> are required. 
 */
public class CmdUpdateHibernateMappings extends DeploymentCommand {

    /**
     * Literal token that is replaced everywhere it occurs; for example, schema "app" turns "select
     * * from {h-schema}users" into "select * from app.users".
     */
    private static final String SCHEMA_PLACEHOLDER = "{h-schema}";
    /**
     * Matches only discriminator elements that carry a formula attribute, so the attribute lookup
     * in execute always finds it.
     */
    private static final String FORMULA_XPATH = "//discriminator[@formula]";
    private static final String SUBSELECT_XPATH = "//subselect";
    private static final String SQL_INSERT_XPATH = "//sql-insert";
    private static final String SQL_UPDATE_XPATH = "//sql-delete";
    private static final String SQL_DELETE_XPATH = "//sql-update";
    /**
     * Given without a dot because FileUtils.listFiles matches extensions that way.
     */
    private static final String MAPPING_EXTENSION = "xml";
    private static final String FORMULA_ATTR = "formula";

    /**
     * Schema name that, with a trailing dot added, is substituted for the placeholder.
     */
    private String _schema;
    /**
     * Root directory to scan, stored after it passes through convertToAbsolutePath.
     */
    private String _path;

    /**
     * Registers command in command factory
     */
    static {
        // Registers a prototype under the class name so the factory can create fresh copies
        // through createDeployCommand.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdUpdateHibernateMappings.class.getName(), new CmdUpdateHibernateMappings());
    }

    public CmdUpdateHibernateMappings() {
    }

    /**
     * Sets schema
     */
    private void setSchema(String schema) {
        _schema = schema;
    }

    /**
     * Returns schema
     */
    private String getSchema() {
        return _schema;
    }

    /**
     * Returns path
     */
    private String getPath() {
        return _path;
    }

    /**
     * Sets path
     */
    private void setPath(String path) {
        this._path = path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(Map<String, Object> parameters) {
        setSchema((String) parameters.get("schema"));
        // The path is converted as soon as it is set, so execute works only with the converted
        // form.
        setPath(convertToAbsolutePath((String) parameters.get("path")));
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws DeploymentException {
        try {
            Document document = null;
            File root = new File(_path);
            // Collects every file ending in .xml at any depth below the root, whether or not it is
            // a Hibernate mapping.
            Collection files = getMappingFiles(root);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // A single builder is created and reused to parse every file in the loop.
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // Every external entity, such as a DTD reference, resolves to empty input, so parsing
            // needs no network or file access for it.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity (String publicId, String systemId)
                throws SAXException, IOException {
                    // do nothing for external DTD
                    NopUtils.unused(systemId, publicId);
                    return new InputSource(new StringReader(""));
                }
            });

            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                document = builder.parse(file);
                XPath xpath = XPathFactory.newInstance().newXPath();

                // Formula values are attributes, not element text, so they are handled here rather
                // than by replaceSchemaPlaceholder.
                NodeList nodeList = (NodeList) xpath.evaluate(FORMULA_XPATH, document, XPathConstants.NODESET);
                for (int i=0; i<nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    NamedNodeMap attributes = node.getAttributes();
                    Node attr = attributes.getNamedItem(FORMULA_ATTR);
                    String value = attr.getTextContent();
                    // String.replace replaces every occurrence; "{h-schema}a = {h-schema}b" with
                    // schema "s" becomes "s.a = s.b".
                    String updatedValue = value.replace(SCHEMA_PLACEHOLDER, _schema + ".");
                    // An attribute is rewritten only when the text changed, so values without the
                    // placeholder stay as they are.
                    if (!updatedValue.equalsIgnoreCase(value)) {
                        attr.setTextContent(updatedValue);
                    }
                }

                // The other four element kinds share one replacement routine, which works on each
                // element's whole text content.
                NodeList subselectNodeList = (NodeList) xpath.evaluate(SUBSELECT_XPATH, document, XPathConstants.NODESET);
                replaceSchemaPlaceholder(subselectNodeList);

                NodeList insertNodeList = (NodeList) xpath.evaluate(SQL_INSERT_XPATH, document, XPathConstants.NODESET);
                replaceSchemaPlaceholder(insertNodeList);

                NodeList deleteNodeList = (NodeList) xpath.evaluate(SQL_DELETE_XPATH, document, XPathConstants.NODESET);
                replaceSchemaPlaceholder(deleteNodeList);

                NodeList updateNodeList = (NodeList) xpath.evaluate(SQL_UPDATE_XPATH, document, XPathConstants.NODESET);
                replaceSchemaPlaceholder(updateNodeList);

                Source source = new DOMSource(document);
                // The output goes to the same file that was parsed, so the original content is
                // overwritten.
                Result result = new StreamResult(file.toURI().getPath());

                // The identity transformer writes no DOCTYPE unless one is set, so the public and
                // system IDs are copied over to keep the declaration.
                DocumentType docType = document.getDoctype();
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                if (docType != null) { // Doctype to keep
                   if (docType.getPublicId() != null) {
                       transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
                   }
                   if (docType.getSystemId() != null) {
                       transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
                   }
                }
                // Runs for every matched file, so files that had no placeholder are still
                // serialized again.
                transformer.transform(source, result); // Writing the updated mapping back to the file.
            }
       
        } catch (XPathExpressionException ex) {
            // Each checked parsing, XPath or transform failure is wrapped with its own message, so
            // processing stops at the first bad file.
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (SAXException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (ParserConfigurationException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (TransformerConfigurationException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (TransformerException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdUpdateHibernateMappings();
    }

    /**
     * Returning all the mapping from the specified location
     * @param root the mapping file location
     * @return all mapping file(s) located in the root path, subfolders included
     */
    private Collection getMappingFiles(File root) {
        String[] extensions = new String[]{MAPPING_EXTENSION};
        boolean recursive = true;
        // Passing true for recursive makes listFiles descend into every subdirectory of the root.
        return FileUtils.listFiles(root, extensions, recursive);
    }

    /**
     * Replaces the schema placeholder in the text content of the given nodes
     */
    private void replaceSchemaPlaceholder (NodeList nodeList) {
        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // getTextContent joins the text of all descendants, so placeholders inside nested text
            // or CDATA are found as well.
            String value = node.getTextContent();
            String updatedValue = value.replace(SCHEMA_PLACEHOLDER, _schema + ".");
            if (!updatedValue.equalsIgnoreCase(value)) {
                // setTextContent swaps all children for a single text node, so any nested markup
                // in a changed element is flattened to plain text.
                node.setTextContent(updatedValue);
            }
        }
    }
}

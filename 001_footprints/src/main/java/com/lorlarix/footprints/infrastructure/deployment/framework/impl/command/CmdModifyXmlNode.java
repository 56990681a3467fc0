/*
 * Sets the text of every XML node selected by an XPath expression in one file, then writes the
 * document back to the same file. setParameters collects the new value, the XPath and the absolute
 * file path. execute parses the file into a DOM, applies the value to each matching node, and
 * serializes the DOM with an identity Transformer. The transformer carries over the document's
 * DOCTYPE identifiers. Each checked parsing, XPath or transform error is rethrown as a
 * DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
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

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Deploy command to modify value of multiple XML nodes
 *
 */
public class CmdModifyXmlNode extends DeploymentCommand
{
    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        setValue((String)parameters.get("value"));
        setXPath((String)parameters.get("xpath"));
        // Only the file path is made absolute; the value and the XPath are stored exactly as
        // given.
        setPath(convertToAbsolutePath((String)parameters.get("path")));
    }

    @Override
    public void execute() throws DeploymentException
    {
        try
        {
            Document document = null;
            File file = new File(_path);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // Every external entity, including a DTD named in the DOCTYPE, resolves to empty
            // input. Parsing therefore never reads the referenced file or URL and succeeds even
            // when it is unreachable.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                    NopUtils.unused(systemId, publicId);
                    return new InputSource(new StringReader(""));
                }
            });
            document = builder.parse(file);

            XPath xpath = XPathFactory.newInstance().newXPath();
            // The expression is evaluated with no namespace context, and the result is requested
            // as a node set, so an expression that yields a string or number raises
            // XPathExpressionException.
            NodeList nodeList = (NodeList)xpath.evaluate(_xpath, document, XPathConstants.NODESET);

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                // For element nodes, setTextContent replaces all child nodes with the given text,
                // so any nested elements under a matched node are removed. For attribute nodes, it
                // replaces the attribute value.
                node.setTextContent(_value);
            }

            Source source = new DOMSource(document);
            // The output targets the same path that was parsed, so the file is overwritten in
            // place. When nothing matched, the file is still rewritten with unchanged content.
            Result result = new StreamResult(file.toURI().getPath());

            DocumentType docType    = document.getDoctype();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            // An identity transform does not emit a DOCTYPE unless these output properties are
            // set. Copying the public and system IDs keeps the declaration in the rewritten file.
            if (docType != null) {
                if (docType.getPublicId() != null) {
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
                }
                if (docType.getSystemId() != null) {
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
                }
            }

            transformer.transform(source, result);
        }
        catch (XPathExpressionException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch (SAXException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch (ParserConfigurationException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch (TransformerConfigurationException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch (TransformerException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }

    }

    @Override
    public DeploymentCommand createDeployCommand()
    {
        // Returns a new instance with its own value, XPath and path.
        return new CmdModifyXmlNode();
    }

    private void setValue(String value)
    {
        _value = value;
    }

    private String getValue()
    {
        return _value;
    }

    private void setXPath(String xpath)
    {
        _xpath = xpath;
    }

    private String getXPath()
    {
        return _xpath;
    }

    private String getPath()
    {
        return _path;
    }

    private void setPath(String path)
    {
        _path = path;
    }

    private String _value;
    private String _xpath;
    private String _path;

    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdModifyXmlNode.class.getName(), new CmdModifyXmlNode());
    }
}

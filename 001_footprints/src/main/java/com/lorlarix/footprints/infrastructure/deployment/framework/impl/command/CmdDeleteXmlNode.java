/*
 * Removes every node an XPath expression selects from an XML file and writes the document back
 * over the same file, as a deployment command. setParameters supplies the expression and the file
 * path. execute parses the file into a DOM, evaluates the expression, detaches each selected node
 * from its parent and serializes the result with a transformer that carries over the input's
 * document type ids. The static block registers a prototype with the command factory, and
 * createDeployCommand yields fresh, unconfigured instances.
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
 * This command will delete every node identified by the xpath expression.
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDeleteXmlNode extends DeploymentCommand
{
    private String                  _xpath;
    private String                  _path;

    
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteXmlNode.class.getName(), new CmdDeleteXmlNode());
    }
    
    
    /**
     * Set the xpath expression that will identify the nodes that will be deleted. 
     * 
     * @param xpath  the xpath expression that will identify the nodes that will be deleted
     */
    public void setXPath(String xpath)
    {
        _xpath = xpath;
    }
    
    
    /**
     * Get the xpath expression that will identify the nodes that will be deleted. 
     * 
     * @return  the xpath expression that will identify the nodes that will be deleted. 
     */
    public String getXPath()
    {
        return _xpath;
    }
    
    
    /**
     * Returns the path to the xml file.
     * 
     * @return  the path to the xml file.
     */
    public String getPath()
    {
        return _path;
    }
    
    
    /**
     * Set the path to the xml file.
     * 
     * @param value  the path to the xml file
     */
    public void setPath(String value)
    {
        _path = value;
    }
    
    
    public void setParameters(Map<String, Object> parameters)
    {
        setXPath((String)parameters.get("xpath"));
        // The file path is made absolute through the inherited convertToAbsolutePath, while the
        // expression is kept verbatim.
        setPath(convertToAbsolutePath((String)parameters.get("path")));
    }

    
    public void execute()  throws DeploymentException
    {
        try
        {
            File file = new File(_path);
            
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            
            // Every external entity, including an external DTD, resolves to empty content, so
            // parsing never reads whatever the DOCTYPE points to.
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
                {
                    NopUtils.unused(systemId, publicId);
                    
                    return new InputSource(new StringReader(""));
                }
            });
            
            Document document = builder.parse(file);
            
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            
            // The whole node set is selected before any node is removed, so the removals cannot
            // change what the expression matched.
            NodeList nodeList = (NodeList)xpath.evaluate(_xpath, document, XPathConstants.NODESET);
            
            for(int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                
                // Each node is detached from its own parent, so removing an element also drops
                // everything beneath it; if a selected descendant lies inside an already removed
                // element, it is taken out of that detached subtree.
                node.getParentNode().removeChild(node);
            }
            
            Source source = new DOMSource(document);

            // The result targets the path of the same file's URI, so the edited document replaces
            // the original content on disk.
            Result result = new StreamResult(file.toURI().getPath());
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            
            Transformer transformer = transformerFactory.newTransformer();
            
            // Without these ids copied into output properties the transformer writes no DOCTYPE,
            // and the declaration the input had would be lost.
            DocumentType docType = document.getDoctype();
            
            if(docType != null)
            {
                if(docType.getPublicId() != null)
                {
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
                }
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());   
            }
            
            transformer.transform(source, result);
        }
        catch(XPathExpressionException ex)
        {
            // Every checked failure from parsing, XPath evaluation or writing is wrapped into a
            // DeploymentException that keeps its message and cause.
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch(IOException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch(SAXException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch(ParserConfigurationException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch(TransformerConfigurationException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        catch(TransformerException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }
    
    
    public DeploymentCommand createDeployCommand()
    {
        return new CmdDeleteXmlNode();
    }
}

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This command will delete an attribute, identified by its name, from every element
 * matched by a xpath expression.
 *  
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDeleteXmlAttribute extends DeploymentCommand
{
    private String                  _name;
    private String                  _xpath;
    private String                  _path;
    
    
    /**
     * Registers a prototype with the factory when the class is initialised. The fields below are
     * filled only through setParameters because their setters are private.
     */
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteXmlAttribute.class.getName(), new CmdDeleteXmlAttribute());
    }
    
    
    /**
     * Set the name of the attribute that will be deleted. 
     * 
     * @param name  the name of the attribute that will be deleted
     */
    private void setName(String name)
    {
        _name = name;
    }
    
    
    /**
     * Get the name of the attribute that will be deleted.
     * 
     * @return the name of the attribute that will be deleted.
     */
    private String getName()
    {
        return _name;
    }

    
    /**
     * Set the xpath expression that will identify the elements whose attribute will be deleted.
     * 
     * @param xpath the xpath expression that will identify the elements whose attribute will be deleted
     */
    private void setXPath(String xpath)
    {
        _xpath = xpath;
    }
    
    
    /**
     * Get the xpath expression that will identify the elements whose attribute will be deleted.
     * 
     * @return  the xpath expression that will identify the elements whose attribute will be deleted
     */
    private String getXPath()
    {
        return _xpath;
    }
    
    
    /**
     * The path to the xml file. 
     */
    private String getPath()
    {
        return _path;
    }
    
    
    /**
     * Set the path to the xml file.
     * 
     * @param value the path to the xml file
     */
    private void setPath(String value)
    {
        _path = value;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
        setName((String)parameters.get("name"));
        setXPath((String)parameters.get("xpath"));
        // The name and the xpath are taken as given. Only the file path is made absolute.
        setPath(convertToAbsolutePath((String)parameters.get("path")));
    }
    
    
    public void execute()  throws DeploymentException
    {
        try
        {
            File file = new File(_path);
            
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            
            // Every external entity, including a DTD named in the DOCTYPE, resolves to empty
            // input. Parsing therefore works with no network access and no DTD file, and attribute
            // defaults declared in the DTD are not added.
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
            
            // The expression is evaluated as a node set. Every node it selects must be an Element,
            // or the cast below fails with a ClassCastException, which none of the catch blocks
            // here handles.
            NodeList nodeList = (NodeList)xpath.evaluate(_xpath, document, XPathConstants.NODESET);
            
            for(int i = 0; i < nodeList.getLength(); i++)
            {
                Element element = (Element)nodeList.item(i);
                
                // removeAttribute does nothing when the element lacks the attribute, so matches
                // without it and repeated runs are harmless.
                element.removeAttribute(_name);
            }
            
            Source source = new DOMSource(document);

            // The output goes to the same file that was parsed, overwriting it completely.
            Result result = new StreamResult(file.toURI().getPath());
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            
            Transformer transformer = transformerFactory.newTransformer();
            
            // Copies the DOCTYPE public and system ids so the rewritten file keeps its doctype
            // declaration, which the transformer would not write from the DOM on its own.
            DocumentType docType = document.getDoctype();
            
            if(docType != null)
            {
                if(docType.getPublicId() != null)
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
                if(docType.getSystemId() != null)
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());   
            }
            
            // The file is rewritten even when the expression matched nothing, so its formatting
            // can change without any attribute being removed.
            transformer.transform(source, result);
        }
        catch(XPathExpressionException ex)
        {
            // Each checked exception is wrapped with the same message, and the cause is kept.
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
        return new CmdDeleteXmlAttribute();
    }
}

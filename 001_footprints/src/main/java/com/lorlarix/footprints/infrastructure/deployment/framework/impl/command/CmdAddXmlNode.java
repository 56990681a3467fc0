/*
 * Adds child elements to an XML file, or creates the file with a single root element.
 * setParameters stores the element name, its text value, the XPath and the resolved file path.
 * When the XPath is exactly "/", execute builds a new document whose only content is the root
 * element, and it does not read the existing file. For any other XPath, it parses the file with an
 * entity resolver that returns empty content, appends a new element with the given text under each
 * matched node, and writes the document back. In both cases the result goes to the same path, and
 * any doctype ids are written out again.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CmdAddXmlNode extends DeploymentCommand {

	private String _name;
	private String _value;
	private String _xpath;
	private String _path;
	
	private void setName(String name)
	{
		_name = name;
	}
	
	private String getName()
	{
		return _name;
	}
	
	private void setValue(String value)
	{
		this._value = value;
	}
	
	private String getValue()
	{
		return this._value;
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
	
	@Override
	public void setParameters(Map<String, Object> parameters) {
		this.setName((String)parameters.get("name"));
		this.setValue((String)parameters.get("value"));
		this.setXPath((String)parameters.get("xpath"));
		// The path goes through the inherited convertToAbsolutePath. execute reads from and writes
		// to that one location.
		this.setPath(this.convertToAbsolutePath((String)parameters.get("path")));		
	}
	
	@Override
	public void execute() throws DeploymentException {
		try {
			Document document = null;
			File file = new File( _path );
			DocumentBuilderFactory documentBuilderFactory = 
				DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			// external entities and DTDs resolve to empty content
			builder.setEntityResolver(
					new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
								throws SAXException, IOException {
								NopUtils.unused(systemId, publicId );
								return new InputSource(new StringReader(""));
							}
					}
			);
			
			// if Xpath is '/', then it means we need to create the root node
			if( "/".equals( _xpath ) ) {
			    //root element
				document = builder.newDocument(); 
				// In this branch the file need not exist. Any previous content is replaced by a
				// document like <name>value</name>.
				Element root = document.createElement(_name);
				root.setTextContent(_value);
				document.appendChild(root);
			} else {
				document = builder.parse(file);
				// get a reference to the node that we want to add the new node  to
		        XPath xpath = XPathFactory.newInstance().newXPath();
		        // Each matched node becomes a parent. The XPath is evaluated from the root of the
		        // parsed document.
		        NodeList nodeList = (NodeList ) xpath.evaluate( _xpath, document, XPathConstants.NODESET);			
		        
		        for (int i = 0; i < nodeList.getLength(); i++) {
		        	 Node parentNode = nodeList.item(i);
		        	 // A separate element is created for each match, because a DOM node can have
		        	 // only one parent. For example, three matches yield three new children.
		        	 Node childnode = document.createElement(_name);
		        	 parentNode.appendChild(childnode);
		        	 // The text is set after the element is attached. Any existing child with the
		        	 // same name is left in place, so repeated runs add duplicates.
		        	 childnode.setTextContent(_value);
		        }
			}
			
			Source source = new DOMSource(document);
			// Output goes to the same file path, named by the path part of its URI.
			Result result = new StreamResult( file.toURI().getPath() );

			// A document built in the "/" branch has no doctype, so only parsed documents can
			// carry the ids on to the output.
			DocumentType docType = document.getDoctype();
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			// An identity transformer writes no DOCTYPE from a DOM source on its own. Copying the
			// public and system ids into the output properties keeps the declaration in the
			// rewritten file.
			if (docType != null) 
			{
				if (docType.getPublicId() != null)
				{
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
				}
				if (docType.getSystemId() != null)
				{
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
				}
			}
			
			transformer.transform(source, result);

		} catch (XPathExpressionException ex ) {			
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

	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdAddXmlNode();
	}
	
	static {
		// Registers a prototype under the fully qualified class name. createDeployCommand returns
		// fresh, unconfigured instances of this command.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register( CmdAddXmlNode.class.getName(), new CmdAddXmlNode());
	}

}

/*
 * Sets an attribute on every element that an XPath expression selects in an XML file, then writes
 * the document back to the same file. setParameters stores the attribute name and value, the XPath
 * and the resolved file path. execute parses the file with an entity resolver that returns empty
 * content for external entities. It evaluates the XPath as a node set, sets the attribute on each
 * match and serializes the whole document. The doctype's public and system ids are written out
 * again when present. Parser, XPath and transformer checked exceptions are wrapped in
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CmdAddXmlAttribute extends DeploymentCommand {
	private String _name;
	private String _value;
	private String _xpath;
	private String _path;
	
	private void setName(String name)
	{
		this._name = name;
	}
	
	private String getName()
	{
		return this._name;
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
		this._xpath = xpath;
	}
	
	private String getXPath()
	{
		return this._xpath;
	}
	
	private String getPath()
	{
		return this._path;
	}
	
	private void setPath(String path)
	{
		this._path = path;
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
	public void execute() throws DeploymentException  {
		try {
			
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
			
			Document document = builder.parse(file);						
			// get the nodes that receive the attribute
	        XPath xpath = XPathFactory.newInstance().newXPath();
	        // The expression is evaluated from the document root as a node set. An expression that
	        // yields no nodes leaves the loop empty, but the file is still rewritten.
	        NodeList nodeList = (NodeList ) xpath.evaluate( _xpath, document, XPathConstants.NODESET);			
	        


	        for (int i = 0; i < nodeList.getLength(); i++) { 
	        	 // The cast requires every match to be an element. If the expression selects
	        	 // attribute or text nodes, a ClassCastException escapes, and it is not one of the
	        	 // exceptions wrapped below.
	        	 Element element = (Element) nodeList.item(i);
	        	 // setAttribute replaces any existing value of the same attribute, so running the
	        	 // command twice leaves one attribute with the last value.
	        	 element.setAttribute(_name, _value);
	        }
			Source source = new DOMSource(document);
			// Output goes to the same file that was parsed, named by the path part of its URI.
			Result result = new StreamResult( file.toURI().getPath() );

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// An identity transformer writes no DOCTYPE from a DOM source on its own. Copying the
			// public and system ids into the output properties keeps the declaration in the
			// rewritten file.
			DocumentType docType = document.getDoctype();
			if (docType != null) 
			{
				if (docType.getPublicId() != null)
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
			    if (docType.getSystemId() != null)
			        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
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
		return new CmdAddXmlAttribute();
	}
	
	static {
		// Registers a prototype under the fully qualified class name. createDeployCommand returns
		// fresh, unconfigured instances of this command.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register( CmdAddXmlAttribute.class.getName(), new CmdAddXmlAttribute());
	}

}

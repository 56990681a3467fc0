/*
 * Gives the subclasses that read Asset Core's XML answers a shared parser setup and a name lookup
 * over reflected methods. The abstract methods form the parsing path from the whole answer down to
 * each node, its attributes and single values. parseResponse declares no checked exceptions, so
 * the checked parser and reflection exceptions the other abstract methods may throw have to be
 * caught or wrapped inside it.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the parsers of the XML answers of Asset Core: one node per asset, one member per attribute.
 */
public abstract class AssetCoreXmlParser {

	public abstract List<? extends AssetInformation> parseResponse(String response);

	protected abstract AssetInformation processNode(Node source) throws ParserConfigurationException, SAXException,
			IOException, TransformerException, ClassNotFoundException, IllegalAccessException, InvocationTargetException;

	protected abstract void processNodeAttributes(Node source, AssetInformation assetInformation, String parentAttribute)
			throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException, IllegalAccessException,
			InvocationTargetException;

	/**
	 * The declared IllegalAccessException and InvocationTargetException are the checked exceptions
	 * of Method.invoke.
	 */
	protected abstract void setAssetInformationValue(AssetInformation assetInformation, String attribute, Object value)
			throws ClassNotFoundException, IllegalAccessException, InvocationTargetException;

	/**
	 * Parses the text and gives its root element.
	 */
	protected Element parseXml(String xml) throws ParserConfigurationException, SAXException, IOException {
		// A new factory is built on each call, so no parser state is shared between calls.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These three features and the XInclude setting keep the parser from fetching external
		// entities, parameter entities or a DTD named in the answer. setFeature throws
		// ParserConfigurationException when the implementation does not know a feature, and this
		// method passes that exception on.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		// The text is read as characters through a StringReader, so any encoding named in the XML
		// declaration plays no part.
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * Gives the first of the methods with the name, or null.
	 */
	protected Method findMethod(String name, Method[] methods) {
		// Matches by name only and ignores parameter types. When a name is overloaded, the method
		// returned depends on the array order, which Class.getMethods does not specify.
		for (Method method : methods) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		// Reached when no method has the name, so callers get null rather than an exception.
		return null;
	}
}

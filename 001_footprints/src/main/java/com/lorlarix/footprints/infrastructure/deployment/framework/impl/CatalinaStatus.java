/*
 * Checks whether a local Tomcat instance is accepting connections by reading its conf/server.xml,
 * choosing an HTTP connector's port through XPath, and opening a TCP socket to that port on
 * 127.0.0.1. isCatalinaUp drives the flow: configFile resolves the path, getXmlDom parses it with
 * external entity handling turned off, and getHTTPPort picks the port. A refused connection, or a
 * document with no matching connector, yields false, while parse and XPath errors propagate to the
 * caller.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CatalinaStatus {

	public CatalinaStatus()
	{
		
	}
	
    private static final String XPATH_CONNECTOR_HTTP_PORT = "/Server/Service/Connector[@protocol='HTTP/1.1']";

    /**
     * Fallback selector, tried only when no connector declares protocol HTTP/1.1: it matches a
     * connector with no protocol attribute or one whose protocol names an Http11 class.
     */
    private static final String XPATH_CONNECTOR_HTTP_CLASS_PORT =
        "/Server/Service/Connector[not(@protocol) or contains(@protocol,'Http11')]";

    public boolean isCatalinaUp(String tomcatPath) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException
    {
        String configFile = tomcatPath + "/conf/server.xml";
        Document configDom = getXmlDom(configFile(configFile));
        int serverPort = getHTTPPort(configDom);
        if (serverPort < 0) {
            return false;
        }
        try {
            // Success only means something accepted a TCP connection on that port; the socket is
            // closed at once and nothing is sent over it.
            Socket localSocket = new Socket("127.0.0.1", serverPort);
            localSocket.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * A relative path is resolved against the catalina.base system property, so isCatalinaUp with
     * tomcatPath "tc" reads the file at catalina.base/tc/conf/server.xml.
     */
    protected File configFile(String configFile) {
        File confFile = new File(configFile);
        if (!confFile.isAbsolute()) {
            confFile =
                new File(System.getProperty("catalina.base"), configFile);                
        }
        return confFile;
    }
    

    public Document getXmlDom(File fileName) throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(fileName);
	}

    
    private int getHTTPPort(Document configDom) throws XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList nodeList = (NodeList) xpath.evaluate(XPATH_CONNECTOR_HTTP_PORT, 
                                                      configDom, 
                                                      XPathConstants.NODESET);
        if (nodeList.getLength() == 0) {
            nodeList = (NodeList) xpath.evaluate(XPATH_CONNECTOR_HTTP_CLASS_PORT,
                                                 configDom,
                                                 XPathConstants.NODESET);
        }
        if (nodeList.getLength() == 0) {
            return -1;
        }
        // Only the first matching connector is used; a connector without a port attribute gives an
        // empty string, which makes parseInt throw NumberFormatException.
        Element element = (Element) nodeList.item(0);
        return Integer.parseInt(element.getAttribute("port"));
    }
}

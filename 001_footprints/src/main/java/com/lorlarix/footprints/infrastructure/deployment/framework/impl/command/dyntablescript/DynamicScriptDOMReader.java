/*
 * Parses an XML file into a DOM, finds the first dynamic-scripts element, and turns each
 * dynamic-script element under it into a DynTableScriptXML, returned in document order.
 * readDynamicScriptList drives the work. parse opens the file and closes the stream around
 * XmlUtils.createDocument, and unmarshalScript copies the text of each recognized child element
 * into the matching setter. Unrecognized children, including whitespace text nodes, are skipped.
 * Values are passed on as strings without conversion.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command.dyntablescript;

import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class DynamicScriptDOMReader reads an xml file containing scripts and
 * creates instances of DynTableScriptXML from them
 */
public class DynamicScriptDOMReader {
        
    /**
     * Tag names are matched against DOM node names by exact, case-sensitive string comparison.
     */
    private static final String TAG_NAME_DYNAMIC_SCRIPT = "dynamic-script";
    private static final String TAG_NAME_DYNAMIC_SCRIPTS = "dynamic-scripts";
    private static final String TAG_NAME_SCRIPT_SORT_ORDER = "script-sort-order";
    private static final String TAG_NAME_DYN_TABLE_SCRIPT_TYPE = "dyn-table-script-type";
    private static final String TAG_NAME_SCRIPT_FILE_NAME = "script-file-name";
    private static final String TAG_NAME_TARGET_DBMS = "target-dbms";
    private static final String TAG_NAME_DEFN_SUBTYPE = "defn-subtype";
    private static final String TAG_NAME_IS_ACTIVE = "is-active";
    private static final String TAG_NAME_RUN_AS_PROXY = "run-as-proxy";

    /**
     * readDynamicScriptList reads incoming dynamic script xml file
     * @param dynamicScriptXml - the xml file to read
     * @throws java.io.IOException - thrown if the file cannot be read
     * @return List<DynTableScriptXML> the list of all scripts found in the
     *         xml file. 
     */    
    public List<DynTableScriptXML> readDynamicScriptList(File dynamicScriptXml) throws IOException {
    
    	List<DynTableScriptXML> result = new ArrayList<DynTableScriptXML>();

        Document document = parse(dynamicScriptXml);

        // normalize text representation
        document.getDocumentElement().normalize();
    
        // getElementsByTagName searches the whole tree, so the container may be the root or nested
        // anywhere. Only the first match, item(0), is used, and item returns null when there is
        // none, which raises the exception below.
        NodeList mainNodeList = document.getElementsByTagName(TAG_NAME_DYNAMIC_SCRIPTS);
        Element element = (Element)mainNodeList.item(0);
    
        if (element == null) {
            throw new IllegalArgumentException("Node '" + TAG_NAME_DYNAMIC_SCRIPTS + "' not found in XML document.");
        }
    
        // This is also a descendant search, so dynamic-script elements at any depth under the
        // container are collected, not only direct children. If there are none, an empty list is
        // returned.
        NodeList scriptNodeList = element.getElementsByTagName(TAG_NAME_DYNAMIC_SCRIPT);
        
        int listLength = scriptNodeList.getLength();
        
        for (int i = 0; i < listLength; i++) {
        
            result.add(unmarshalScript(scriptNodeList.item(i)));
        }
        
        return result;
    }
    private DynTableScriptXML unmarshalScript(Node node) {
    
        DynTableScriptXML result = new DynTableScriptXML();
        
        NodeList nodeList = node.getChildNodes();

        // Only direct children are examined. A repeated tag calls its setter again, so the last
        // occurrence wins. Fields with no matching child keep whatever DynTableScriptXML holds by
        // default.
        for ( int i = 0; i < nodeList.getLength(); i++) {
            
            Node currentNode = nodeList.item(i);
            
            if (currentNode.getNodeName().equals(TAG_NAME_DEFN_SUBTYPE)) {
                
                result.setDefnSubtype(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_TARGET_DBMS)) {
                
                result.setTargetDBMS(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_SCRIPT_FILE_NAME)) {
                
                result.setScriptFileName(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_DYN_TABLE_SCRIPT_TYPE) ) {
                
                result.setDynTableScriptType(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_IS_ACTIVE) ) {
                
                result.setIsActive(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_RUN_AS_PROXY) ) {
                
                result.setRunAsProxy(XmlUtils.getValueFromNode(currentNode));
            }
            else if (currentNode.getNodeName().equals(TAG_NAME_SCRIPT_SORT_ORDER) ) {
                
                // Like every other field, the sort order is passed as the raw text returned by
                // XmlUtils.getValueFromNode.
                result.setScriptSortOrder(XmlUtils.getValueFromNode(currentNode));
            }
        }
        
        return result;
    }
        
    
    private Document parse(File file) throws IOException {
    
    	// If the file is missing, the constructor throws FileNotFoundException, an IOException,
    	// before the try. Once the stream is open, the finally block closes it whether
    	// createDocument returns or throws.
    	FileInputStream inStream = new FileInputStream(file);
    	try {
    	    return XmlUtils.createDocument(inStream);
    	} finally {
    	    inStream.close();
    	}
    }
}

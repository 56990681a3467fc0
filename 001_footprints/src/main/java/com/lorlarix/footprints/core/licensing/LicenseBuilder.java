package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class which is responsible for deserializing the license document
 * into in memory data structure(License class), and for doing the preliminary
 * (structural) validation.
 *
 **/
public final class LicenseBuilder {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Format for expirationDate and item start and end dates, e.g. 2030-12-31, parsed without a
     * time zone.
     */
    public static final String LICENSE_DATE_FORMAT = "yyyy-MM-dd";

    //Constants used in the Xml document definition
    public static final String LICENSE_ROOT_ELEMENT = "servicecore";
    public static final String LICENSE_CODE = "licenseCode";

    private final static String SUMMARY = "summary";
    private final static String PRODUCT_NAME_NODE = "productName";
    private final static String CUSTOMER_NAME_NODE = "customerName";
    private final static String SERIAL_NUMBER_NODE = "customerSerialNumber";
    private final static String EXPIRATION_DATE_NODE = "expirationDate";
    private final static String CUSTOMER_ADDRESS = "customerAddress";
    private final static String CUSTOMER_CITY = "customerCity";
    private final static String CUSTOMER_STATE = "customerState";
    private final static String CUSTOEMR_ZIP = "customerZip";
    private final static String CUSTOMER_COUNTRY = "customerCountry";
    private final static String ACCOUNT_NUMBER = "accountNumber";
    //License Items
    private final static String ITEMS_NODE = "items";
    private final static String ITEMS_GROUP_NAME_ATTRIBUTE = "groupName";
    private final static String ITEM_NODE = "item";
    private final static String ITEM_NAME_ATTRIBUTE = "name";

    //Types
    private final static String ITEM_TYPE_ATTRIBUTE = "type";
    private final static String ITEM_VALUE_ATTRIBUTE = "value";
    //Hierarchy
    private final static String ITEM_HIERARCHY_ATTRIBUTE = "hierarchy";
    private final static String ITEM_START_DATE_ATTRIBUTE = "startDate";
    private final static String ITEM_END_DATE_ATTRIBUTE = "endDate";
    private final static String ITEM_DESCRIPTION_ATTRIBUTE = "description";
    //Types
    private static final String ITEM_TYPE_BOOLEAN = "boolean";
    private static final String ITEM_TYPE_INTEGER = "integer";

    /**
     * Only static methods; never instantiated.
     */
    private LicenseBuilder() { }

    /**
     * Creates License object from the License data specified as String.
     * 
     * @param licenseXml
     *            The Xml String defining the License data.
     * @param shouldThrowExceptionIfLicenseIsExpired 
     * 			  If true an exception of type LicensingServiceException will be thrown with ErrorType = EXPIRED
     * @return License object when defined License is valid
     * @throws LicensingServiceException
     *             When the defined License is not valid.
     */
    public static License buildLicense(String licenseXml, boolean shouldThrowExceptionIfLicenseIsExpired) {
        // Passes no schema file and no collector for invalid hierarchies.
        return buildLicense(licenseXml, shouldThrowExceptionIfLicenseIsExpired, null, null);
    }

    /**
     * Creates License object from the License data specified as Xml document.
     *
     * @param document
     *            The Xml document defining the License data.
     * @return License object when defined License is valid
     * @throws LicensingServiceException
     *             When the defined License is not valid.
     */
    public static License buildLicense(Document document) {
        // Never throws for an expired license; passes no schema and no hierarchy collector.
        return buildLicense(document, false, null, null);
    }

    /**
     * Creates License object from the License data specified as String.
     * 
     * @param licenseXml
     *            The Xml String defining the License data.
     * @param throwLicenseExpiredException 
     * 			  If true an exception of type LicensingServiceException will be thrown with ErrorType = EXPIRED
     * @return License object when defined License is valid
     * @throws LicensingServiceException
     *             When the defined License is not valid.
     */
    public static License buildLicense(String licenseXml, boolean throwLicenseExpiredException, File schema, Collection<Pair<String, String>> invalidHierarchies) {
        // A null string throws NullPointerException here, outside any LicensingServiceException
        // wrapping.
        StringReader licenseStringReader = new StringReader(licenseXml);
        InputSource licenseInputSource = new InputSource(licenseStringReader);
        License license = buildLicense(licenseInputSource, throwLicenseExpiredException, schema, invalidHierarchies);
        return license;
    }

    /**
     * Creates License object from the License data specified as an input source.
     * 
     * @param licenseInputSource
     *            The Xml input defining the License data.
     * @param throwLicenseExpiredException 
     * 			  If true an exception of type LicensingServiceException will be thrown with ErrorType = EXPIRED
     * @return License object when defined License is valid
     * @throws LicensingServiceException
     *             When the defined License is not valid.
     */
    static License buildLicense(InputSource licenseInputSource, boolean throwLicenseExpiredException, File schema, Collection<Pair<String,String>> invalidHierarchies) {
        Document doc = null;
        try {
            // Features must be set before newDocumentBuilder so they apply to the builder. A
            // parser that rejects a feature throws ParserConfigurationException, reported as
            // FAILED_TO_PARSE_LICENSE.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Do not resolve external entities while parsing the license
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Only parser and IO errors are caught below. Errors from the inner buildLicense
            // already arrive as LicensingServiceException and pass through unchanged.
            doc = db.parse(licenseInputSource);
            License license = buildLicense(doc, throwLicenseExpiredException, schema, invalidHierarchies);
            // Logs only the license code, not customer details.
            LOG.forceInfo(LicenseBuilder.class, "Using license with code: " +license.getLicenseCode());
            return license;            
        }
        catch(IOException | ParserConfigurationException | SAXException ex) {
            throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, ex);
        }
    }

    /**
     * Creates License object from the License data specified as Xml document.
     * 
     * @param document
     *            The Xml document defining the License data.
     * @param throwLicenseExpiredException 
     * 			  If true an exception of type LicensingServiceException will be thrown with ErrorType = EXPIRED
     * @return License object when defined License is valid
     * @throws LicensingServiceException
     *             When the defined License is not valid.
     */
    static License buildLicense(Document document, boolean throwLicenseExpiredException, File schema, Collection<Pair<String, String>> invalidHierarchies) {
    	try {
            // Schema check comes first, then normalize merges adjacent text nodes so each value is
            // read whole. Any failure that is not a LicensingServiceException, including runtime
            // errors from missing elements, becomes FAILED_TO_PARSE_LICENSE.
            LicenseUtils.validateSchema(document, schema);
	        //Normalize the text provided in Xml document
	        document.getDocumentElement().normalize();
	        
            //Get the root element for the servicecore element
	        Element root = document.getDocumentElement();
	        // Searches descendants of the root only, so servicecore must be nested below the
	        // document root, not be the root.
	        Element serviceCoreElement = getServiceCoreElement(root);
            License license = new License();
            // The first five fields must be present and non-empty. The address fields must be
            // present but may be empty.
            license.setLicenseCode(getElementValue(serviceCoreElement, LICENSE_CODE, true));
            license.setProductName(getElementValue(serviceCoreElement, PRODUCT_NAME_NODE, true));
            license.setCustomerName(getElementValue(serviceCoreElement, CUSTOMER_NAME_NODE, true));
            license.setCustomerSerialNumber(getElementValue(serviceCoreElement, SERIAL_NUMBER_NODE, true));
            license.setAccountNumber(getElementValue(serviceCoreElement, ACCOUNT_NUMBER, true));
            license.setCustomerAddress(getElementValue(serviceCoreElement, CUSTOMER_ADDRESS, false));
            license.setCustomerCity(getElementValue(serviceCoreElement, CUSTOMER_CITY, false));
            license.setCustomerState(getElementValue(serviceCoreElement, CUSTOMER_STATE, false));
            license.setCustomerZip(getElementValue(serviceCoreElement, CUSTOEMR_ZIP, false));
            license.setCustomerCountry(getElementValue(serviceCoreElement, CUSTOMER_COUNTRY, false));
            // The expirationDate element is required: if absent, item(0) is null and the null read
            // below fails as FAILED_TO_PARSE_LICENSE. Empty content means no expiry.
            NodeList nodeList = serviceCoreElement.getElementsByTagName(EXPIRATION_DATE_NODE);
            Element element = (Element) nodeList.item(0);
            // get expiration date value
            license.setExpirationDate(getExpirationDateFromElement(element));
            //Read License Item data
            List<LicenseItemGroup> groups = new ArrayList<LicenseItemGroup>();
            // Each items element becomes one group, in document order. With none, the license has
            // no groups and no items.
            NodeList itemsNodeList = serviceCoreElement.getElementsByTagName(ITEMS_NODE);
            int listLength = itemsNodeList.getLength();
            for(int nodeIndex = 0; nodeIndex < listLength; nodeIndex++){
            	 LicenseItemGroup group = buildLicenseItemGroup(itemsNodeList.item(nodeIndex), invalidHierarchies);
                 groups.add(group);
            }
            license.setGroups(groups);
            

            // Built after all groups so every kept item is reachable by name; a duplicate name
            // keeps the last one.
            license.setItems(fetchLicenseItems(groups));
            
            license.setIsLoaded(true);
            // Expiry is checked only after all structural checks, so a malformed license reports
            // MALFORMED_LICENSE rather than EXPIRED_LICENSE.
            if (throwLicenseExpiredException && license.isLicenseExpired()){
            	throw new LicensingServiceException(LicensingServiceErrorCode.EXPIRED_LICENSE);
            }
            // Also reached for an expired license when throwLicenseExpiredException is false;
            // callers must then check isLicenseExpired themselves.
            license.setLicenseState(LicenseState.ENTITLED);
            
            return license;
        }
	    catch (LicensingServiceException ex) {
	        // Keeps specific codes such as MALFORMED_LICENSE and EXPIRED_LICENSE from being
	        // rewrapped.
	        throw ex;
	    }
	    catch(Throwable th) {
            throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, th);
	    }
    }

    /**
     * A missing element always fails as MALFORMED_LICENSE; required only decides whether empty
     * text is accepted. The first match among all descendants wins, in document order.
     */
    private static String getElementValue(Element root, String nodeName, boolean required) {
        NodeList nodeList = root.getElementsByTagName(nodeName);
        if (nodeList.getLength() == 0) {
            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
        }
        Node element = nodeList.item(0);
        String elementValue = XmlUtils.getValueFromNode(element);
        if (required && StringUtils.isEmpty(elementValue)) {
            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
        }
        return elementValue;
    }

    /**
     * Creates and returns a {@link LicenseItem} object from a {@link Node} representing
     * the XML metadata for the {@link LicenseItem}.
     *
     * @param node A {@link Node} containing the XML metadata for the {@link LicenseItem}.
     * @param invalidHierarchies A Collection of Pair of Strings containing the names of invalid hierarchies in the Pair left and the reason (exception message) for invalidity in the Pair right.  This parameter is optional and may be null.  If it is not null it will be populated with any invalid hierarchies.
     * @return a {@link LicenseItem} object from a {@link Node} representing the XML metadata for the {@link LicenseItem}.  This method returns null if the given {@link Node} specifies an invalid hierarchy.
     */
    static LicenseItem buildLicenseItem(Node node, Collection<Pair<String, String>> invalidHierarchies) {
        // All four attributes must be non-blank, or the whole license fails as MALFORMED_LICENSE.
        String name = getRequiredStringAttribute(node, ITEM_NAME_ATTRIBUTE);
        String type = getRequiredStringAttribute(node, ITEM_TYPE_ATTRIBUTE);
        String value = getRequiredStringAttribute(node, ITEM_VALUE_ATTRIBUTE);
        String description = getRequiredStringAttribute(node, ITEM_DESCRIPTION_ATTRIBUTE);
        boolean isLicensed = false;
        Integer quantity = null;
        // Type must match "boolean" or "integer" exactly, case included. Boolean.valueOf is true
        // only for "true" in any case, so a value such as "yes" gives false without error.
        if (type.equals(ITEM_TYPE_BOOLEAN)) {
        	isLicensed = Boolean.valueOf(value);
        }
        else if (type.equals(ITEM_TYPE_INTEGER)) {
	        try {
	            // Integer items keep isLicensed false. A non-numeric or out-of-range value such as
	            // "3000000000" fails as MALFORMED_LICENSE.
	            quantity = Integer.parseInt(value);
	        }
	        catch(Throwable ex) {
	            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE, ex);
	        }
        }
        else {
            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
        }
        
        LicenseItem item = new LicenseItem(name, quantity, isLicensed);
        item.setDescription(description);
        
        // Dates are optional. An unparsable date becomes null with a warning instead of failing
        // the license.
        String startDateAttribute = XmlUtils.getAttributeValueFromNode(node, ITEM_START_DATE_ATTRIBUTE);
        Date startDate = parseDateAttribute(startDateAttribute);
        item.setStartDate(startDate);

        String endDateAttribute = XmlUtils.getAttributeValueFromNode(node, ITEM_END_DATE_ATTRIBUTE);
        Date endDate = parseDateAttribute(endDateAttribute);
        item.setEndDate(endDate);
        
        String hierarchy = XmlUtils.getAttributeValueFromNode(node, ITEM_HIERARCHY_ATTRIBUTE);
        // Only a LicensingServiceException from the hierarchy drops the item; any other error
        // fails the whole license.
        try {
            LicenseItemHierarchy licenseItemHierarchy = getLicenseItemHierarchy(hierarchy);
            item.setHierarchy(licenseItemHierarchy);
            return item;
        }
        catch(LicensingServiceException lex)
        {
        	if (invalidHierarchies != null) {
        		invalidHierarchies.add(new Pair<>(item.getName(), lex.getMessage()));
        	}
        	LOG.debug("Skipping License Item '" + item.getName() + "' because it specifies an invalid hierarchy.", lex);
        	// Null tells buildLicenseItemGroup to leave this item out.
        	return null;
        }
    }

    /**
     * Expects a non-null element. Without child nodes it returns null, meaning no expiry; only the
     * first child's value is read. A bad date fails as MALFORMED_LICENSE.
     */
    private static Date getExpirationDateFromElement(Element element){
        Date expirationDate = null;
        if (element.hasChildNodes()) {
            String licenseExpirationDateString = element.getFirstChild().getNodeValue();
            try {
                DateTime licenseExpirationDate = DateTimeZoneUtils.parseDateTimeStringWithoutTimeZone(LICENSE_DATE_FORMAT, licenseExpirationDateString);
                expirationDate = licenseExpirationDate.toDate();
            }
            catch (ParseException ex) {
                throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
            }                    
        }
        return expirationDate;
    }

    /**
     * Parses, then validates. buildLicenseItem relies on failures arriving as
     * LicensingServiceException to skip the item.
     */
    static LicenseItemHierarchy getLicenseItemHierarchy(String hierarchyString) {
        // Now extract the values for each part of the hierarchy
        LicenseItemHierarchy licenseItemHierarchy = LicenseItemHierarchy.getLicenseItemHierarchy(hierarchyString);
        // Validate whether the given hierarchy is valid.
        LicenseUtils.validateHierarchy(licenseItemHierarchy);
        return licenseItemHierarchy;
    }

    /**
     * The group name must be non-blank. Items are found among all descendants, so item elements
     * inside a nested items element are also counted in the outer group.
     */
    private static LicenseItemGroup buildLicenseItemGroup(
    		Node itemsNode, Collection<Pair<String, String>> invalidHierarchies) {
        LicenseItemGroup group = new LicenseItemGroup();
    	String name = XmlUtils.getAttributeValueFromNode(itemsNode, ITEMS_GROUP_NAME_ATTRIBUTE);
    	if(StringUtils.isBlank(name)) {
    		LOG.error("Invalid license! License Item group name is empty.");
    		throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
    	}
    	group.setName(name);
        
        List<LicenseItem> items = new ArrayList<LicenseItem>();
        NodeList itemsNodeList = ((Element)itemsNode).getElementsByTagName(ITEM_NODE);
        int listLength = itemsNodeList.getLength();
		for (int nodeIndex = 0; nodeIndex < listLength; nodeIndex++) {
			LicenseItem item = buildLicenseItem(itemsNodeList.item(nodeIndex), invalidHierarchies);
			if (item != null) {
				items.add(item);
			}
		}
		group.setItems(items);
        
        return group;
    }

    /**
     * Hashtable rejects null keys and values; item names are non-blank by
     * getRequiredStringAttribute.
     */
    private static Map<String, LicenseItem> fetchLicenseItems(Iterable<LicenseItemGroup> groups) {
    	Map<String, LicenseItem> licenseItemByName = new Hashtable<String, LicenseItem>();
    	for (LicenseItemGroup group : groups) {
    		for (LicenseItem item : group.getItems()) {
		    	licenseItemByName.put(item.getName(), item);
    		}
    	}

    	return licenseItemByName;
    }

    /**
     * Returns null for a missing or unparsable date.
     */
    private static Date parseDateAttribute(String dateString) {
        Date date = null;
        if (dateString != null) {
	        try {
				DateTime dateTime = DateTimeZoneUtils.parseDateTimeStringWithoutTimeZone(LICENSE_DATE_FORMAT, dateString);
                date = dateTime.toDate();
	        }
	        catch (ParseException e) {
	        	 LOG.warn("Could not parse License Item string date: " + dateString);
		    }
        }
		return date;
    }

    private static String getRequiredStringAttribute(Node node, String attributeName) {
        String value = XmlUtils.getAttributeValueFromNode(node, attributeName);
        // Null, empty and whitespace-only values all count as blank.
        if(StringUtils.isBlank(value)) {
            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
        }
        return value;
    }

    private static Element getServiceCoreElement(Element root){
        // Takes the first match in document order; any further servicecore elements are ignored.
        NodeList node = root.getElementsByTagName(LICENSE_ROOT_ELEMENT);
        if (node.getLength() == 0) {
            throw new LicensingServiceException(LicensingServiceErrorCode.MALFORMED_LICENSE);
        }
        return (Element)node.item(0);
    }
}

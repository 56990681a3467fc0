/*
 * Turns the XML response of an asset search into a list of AssetSummary objects. parseResponse
 * parses the text with the inherited parseXml and hands each non-empty child of the root to
 * processNode. processNode skips entries named Total or KeywordTranslation, takes the first name
 * as the asset id, and passes each member element to processNodeAttributes. processNodeAttributes
 * reads one name and one string or i4 value and calls setAssetInformationValue, which stores the
 * value through a matching setter found by reflection. Checked parsing and reflection failures are
 * rethrown as AssetCoreException.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreException;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * This class is used to parse the response of the execution of asset search operation.
 * </p>
 */
public class AssetSummaryXmlParser extends AssetCoreXmlParser {

	/**
	 * <p>
	 * Gets and parses the response after running the asset search operation.
	 * </p>
	 * 
	 * @param response
	 *            The response from Asset Core Server.
	 * @return the list of assets
	 */
	@Override
	public List<AssetSummary> parseResponse(final String response) {

		// Validate.notNull throws NullPointerException for a null response before any parsing
		// starts.
		Validate.notNull(response);

		List<AssetSummary> assets = new ArrayList<AssetSummary>();

		try {

			Element root = this.parseXml(response);

			NodeList memberNodeList = root.getChildNodes();

			for (int i = 0; i < memberNodeList.getLength(); i++) {

				Node assetNode = memberNodeList.item(i);

				// Whitespace text nodes between elements have no children, so this test drops them
				// and only element entries reach processNode.
				if (assetNode.hasChildNodes()) {

					AssetSummary assetSummary = processNode(assetNode);

					// processNode returns null for the Total and KeywordTranslation entries, so
					// they are left out of the list.
					if (assetSummary != null) {
						assets.add(assetSummary);
					}
				}
			}

			return assets;

		} catch (ParserConfigurationException ex) {
			// Each checked exception is wrapped with an error code chosen by its source: parser
			// setup, parsing or I/O, DOM transform, or reflective setter calls.
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_SETTING_UP_PARSER, ex);
		} catch (SAXException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_PARSING_DOCUMENT, ex);
		} catch (IOException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_PARSING_DOCUMENT, ex);
		} catch (TransformerException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_TRANSFOMING_DOM, ex);
		} catch (ClassNotFoundException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		} catch (IllegalAccessException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		} catch (InvocationTargetException ex) {
			throw new AssetCoreException(AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		}
	}

	@Override
	protected AssetSummary processNode(final Node source) throws ParserConfigurationException, SAXException,
			IOException, TransformerException, ClassNotFoundException, IllegalAccessException, InvocationTargetException {

		AssetSummary assetSummary = new AssetSummary();

		Element root = (Element) source;
		// Processing <name> tag inside each of the nodes.
		NodeList nameNodes = root.getElementsByTagName("name");

		// getElementsByTagName searches all descendants in document order, so item(0) is the first
		// name element anywhere beneath the entry.
		Element nodeName = (Element) nameNodes.item(0);

		if (nodeName.getTextContent().equals("Total") || nodeName.getTextContent().equals("KeywordTranslation")) {
			return null;
		}

		assetSummary.setId(nodeName.getTextContent());

		// All member descendants are visited, including nested ones, and each is processed with a
		// null parent.
		NodeList memberNodeList = root.getElementsByTagName("member");

		int listLength = memberNodeList.getLength();

		for (int i = 0; i < listLength; i++) {

			Node childNode = memberNodeList.item(i);

			if (childNode.hasChildNodes()) {
				this.processNodeAttributes(childNode, assetSummary, null); // No parent for the first iteration.
			}
		}

		return assetSummary;
	}

	@Override
	protected void processNodeAttributes(final Node assetAttributeSource, final AssetInformation assetInformation, final String parentAttribute)
			throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException, IllegalAccessException, InvocationTargetException {

		NopUtils.unused(parentAttribute);

		Element root = (Element) assetAttributeSource;

		NodeList attributeNameNodes = root.getElementsByTagName("name");
		NodeList attributeValueNodes = root.getElementsByTagName("string");

		// Only the first name element and the first string element under the member are used.
		Element nodeName = (Element) attributeNameNodes.item(0);
		Element keyName = (Element) attributeValueNodes.item(0);

		Node nameNodeKey = nodeName.getFirstChild();

		String attribute = nameNodeKey.getTextContent();

		// Stays an empty string when there is neither a string nor an i4 element, or when the
		// element found is empty.
		Object value = "";

		boolean isStringValue = true;
		if (keyName == null) {
			// If there is no string value, then it is int
			attributeValueNodes = root.getElementsByTagName("i4");
			keyName = (Element) attributeValueNodes.item(0);
			isStringValue = false;
		}
		if (keyName != null) {
			Node valueNodeKey = keyName.getFirstChild();
			if (valueNodeKey != null) {
				if (isStringValue) {
					value = valueNodeKey.getTextContent();
				} else {
					// An i4 value becomes an Integer, so <i4>42</i4> yields 42; text that is not a
					// number throws NumberFormatException.
					value = Integer.parseInt(valueNodeKey.getTextContent());
				}
			}
		}

		this.setAssetInformationValue(assetInformation, attribute, value);
	}

	@Override
	protected void setAssetInformationValue(final AssetInformation assetInformation, final String attribute, final Object value)
			throws ClassNotFoundException, IllegalAccessException, InvocationTargetException {
		
		AssetSummary assetSummary = (AssetSummary) assetInformation;
		
		// Setters are matched by exact, case-sensitive name: attribute "Name" matches setName,
		// while "name" matches nothing and the value is dropped without error.
		Class clazz = Class.forName(AssetSummary.class.getName());

		Method[] methods = clazz.getMethods();

		for (Method method : methods) {

			if (method.getName().equals("set" + attribute)) {

				// Only the first matching method is invoked, and getMethods returns methods in no
				// fixed order. If the value's type does not fit the setter's parameter, invoke
				// throws IllegalArgumentException, which is not wrapped.
				method.invoke(assetSummary, value);
				break;
			}
		}
		
	}

}

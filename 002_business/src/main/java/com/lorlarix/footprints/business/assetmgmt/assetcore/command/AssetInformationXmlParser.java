/*
 * Turns asset-management responses into AssetInformation objects. parseAssetPageResponse maps a
 * flat key/value map into one AssetPageSummary. parseResponse walks an XML document whose
 * top-level children each hold a "name" element and "member" entries, passing each child through
 * processNode, then processNodeAttributes, then setAssetInformationValue. The AssetSummaryType
 * fixed in the constructor decides at each step which class is built, how attribute names are
 * formed, and whether values go to setters found by reflection or into a per-attribute map.
 * parseResponse resets the two map fields on every call, so calls on one instance must not
 * overlap.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreException;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetFinancialSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetHardwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSecuritySummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSoftwareSummary;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AssetInformationXmlParser extends AssetCoreXmlParser {

	/**
	 * Chosen once per instance; every branch in parsing and in value storage tests it.
	 */
	private AssetSummaryType    _assetSummaryType;
	/**
	 * Collects hardware and general values under their attribute name. It is null until the first
	 * value arrives and is reset to null by each parseResponse; each entry later becomes one
	 * AssetHardwareSummary.
	 */
	private Map<String, List<String>> _assetsHardwareByKeyword;
	/**
	 * Maps a KeywordTranslation name to its text, so hardware and general results can show a
	 * description in place of the raw attribute name.
	 */
	private Map<String, String> _keywordsByName;
	/**
	 * Attribute whose setter gets a "String" suffix, so it is written through
	 * setServiceStartDateString.
	 */
	private static final String DATE_VALUE_IN_FINANCIAL_INVENTORY = "ServiceStartDate";
	/**
	 * Literal T and Z around the time; LASTUPDATE is parsed with this pattern in the UTC zone.
	 */
	private static final String DATE_FORMAT                       = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public AssetInformationXmlParser(AssetSummaryType assetSummaryType) {
		_assetSummaryType = assetSummaryType;
	}

	// comma separated list -> java list
	private List<String> splitCommaSeparatedList(String listString) {
		// A null input yields an empty list. split keeps inner empty fields but drops trailing
		// ones, so "a,,b" gives three entries and "a,b," gives two.
		List<String> result = new ArrayList<String>();
		if (listString != null) {
			for (String value : listString.split(",")) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Always returns a list with exactly one AssetPageSummary; keys absent from the map leave
	 * string fields null.
	 */
	public List<AssetInformation> parseAssetPageResponse(
			Map<String, String> assetResponse) {

		// A null map fails the first check and an empty map fails the second, before any field is
		// read.
		Validate.notNull(assetResponse);
		Validate.notEmpty(assetResponse);

		List<AssetInformation> result = new ArrayList<AssetInformation>();

		AssetPageSummary data = new AssetPageSummary();
		// lists (really comma separated strings)
		List<String> logicalDisksSpace = splitCommaSeparatedList(assetResponse
				.get("LOGICALDISKSSPACE"));
		data.setLogicalDiskSpace(logicalDisksSpace);

		List<String> logicalDisksFreeSpace = splitCommaSeparatedList(assetResponse
				.get("LOGICALDISKSFREESPACE"));
		data.setLogicalDiskFreeSpace(logicalDisksFreeSpace);

		List<String> physicalMemories = splitCommaSeparatedList(assetResponse
				.get("PHYSICALMEMORY"));
		data.setPhysicalMemory(physicalMemories);

		// integers (sometimes null so we use a try catch block)
		try {
			// Integer.parseInt(null) also throws NumberFormatException, so a missing key becomes 0
			// just like non-numeric or out-of-int-range text such as "3000000000".
			data.setTotalDisk(Integer.parseInt(assetResponse.get("TOTALDISK")));
		} catch (NumberFormatException ex) {
			data.setTotalDisk(0);
		}

		try {
			data.setNbofProcessors(Integer.parseInt(assetResponse
					.get("NBOFPROCESSORS")));
		} catch (NumberFormatException ex) {
			data.setNbofProcessors(0);
		}

		try {
			data.setDeviceId(Integer.parseInt(assetResponse.get("DEVICEID")));
		} catch (NumberFormatException ex) {
			data.setDeviceId(0);
		}

		try {
			data.setTotalMemory(Integer.parseInt(assetResponse
					.get("TOTALMEMORY")));
		} catch (NumberFormatException ex) {
			data.setTotalMemory(0);
		}

		// date
		try {
			String possibleDate = assetResponse.get("LASTUPDATE");
			// A missing or empty LASTUPDATE leaves lastUpdate unset; only text that fails the
			// pattern becomes an AssetManagementException.
			if (!StringUtils.isEmpty(possibleDate)) {
				DateTime dateTime = DateTimeZoneUtils.parseDateTimeString(
						DATE_FORMAT, possibleDate,
						DateTimeZoneUtils.getUtcTimeZone());
				data.setLastUpdate(dateTime.toDate());
			}
		} catch (ParseException ex) {
			throw new AssetManagementException(ErrorCode.INVALID_ARGUMENT, ex);
		}

		// strings
		data.setVimachineVendor(assetResponse.get("VIMMACHINEVENDOR"));
		data.setNetworkAdapter(assetResponse.get("NETWORKADAPTER"));
		data.setMacAddress(assetResponse.get("MACADDRESS"));
		data.setProcessor(assetResponse.get("PROCESSOR"));
		data.setDomainName(assetResponse.get("DOMAINNAME"));
		data.setManufacturer(assetResponse.get("MANUFACTURER"));
		data.setIpAddress(assetResponse.get("IPADDRESS"));
		data.setHypervisorVendor(assetResponse.get("HYPERVISORVENDOR"));
		data.setOperatingSystemVersion(assetResponse.get("OPERATINGSYSTEMVERSION"));
		data.setOperatingSystemName(assetResponse.get("OPERATINGSYSTEMNAME"));
		data.setSerialNumber(assetResponse.get("SERIALNUMBER"));
		data.setVideoController(assetResponse.get("VIDEOCONTROLLER"));
		data.setLastLoggedInUser(assetResponse.get("LASTLOGGEDINUSER"));
		data.setModel(assetResponse.get("MODEL"));
		data.setDeviceName(assetResponse.get("DEVICENAME"));
		data.setTopologyType(assetResponse.get("TOPOLOGYTYPE"));

		result.add(data);

		return result;
	}

	@Override
	public List<AssetInformation> parseResponse(String response) {
		Validate.notNull(response);
		List<AssetInformation> assets = new ArrayList<AssetInformation>();
		// Both maps are rebuilt per call so keywords and hardware values from an earlier response
		// cannot leak into this result.
		_keywordsByName = new HashMap<String, String>();
		_assetsHardwareByKeyword = null;
		AssetInformation assetSummary = null;
		// Security uses one summary added up front whose lists every member appends to. Financial
		// uses one summary that is appended only at the end. Other types leave assetSummary null,
		// because hardware and general write into the map and software and action history build
		// their own objects.
		if (_assetSummaryType == AssetSummaryType.SECURITY_INVENTORY) {
			assetSummary = createAssetSummary();
			assets.add(assetSummary);
		} else if (_assetSummaryType == AssetSummaryType.FINANCIAL_INVENTORY)
			assetSummary = new AssetFinancialSummary();

		try {
			Element root = parseXml(response);
			// Only direct children of the root are visited; whitespace text nodes have no children
			// and are skipped.
			NodeList memberNodeList = root.getChildNodes();

			for (int i = 0; i < memberNodeList.getLength(); i++) {
				Node assetNode = memberNodeList.item(i);
				if (assetNode.hasChildNodes()) {

					// For these types the returned list is ignored, because their values
					// accumulate in assetSummary or in the hardware map instead.
					if (_assetSummaryType != AssetSummaryType.SOFTWARE_INVENTORY
							&& _assetSummaryType != AssetSummaryType.ACTION_HISTORY_INVENTORY) {
						processNode(assetNode, assetSummary);
					} else {
						List<AssetInformation> sAssets = processNode(assetNode,
								assetSummary);
						if (sAssets != null)
							assets.addAll(sAssets);
					}

				}
			}
			// Builds one AssetHardwareSummary per collected attribute, labelled with its
			// KeywordTranslation text when one was seen. Output follows HashMap order, not
			// document order.
			if ((_assetSummaryType == AssetSummaryType.HARDWARE_INVENTORY || _assetSummaryType == AssetSummaryType.GENERAL_INVENTORY)
					&& this._assetsHardwareByKeyword != null) {

				for (Map.Entry<String, List<String>> entry : this._assetsHardwareByKeyword
						.entrySet()) {
					AssetHardwareSummary asset = new AssetHardwareSummary();
					String description = _keywordsByName.get(entry.getKey());

					if (description != null)
						asset.setComponent(description);
					else
						asset.setComponent(entry.getKey());
					asset.setName(entry.getKey());
					asset.setDetails(entry.getValue());
					assets.add(asset);
				}
			}
			// Appending after the loop puts the single financial summary last in the result.
			if (_assetSummaryType.equals(AssetSummaryType.FINANCIAL_INVENTORY))
				assets.add(assetSummary);
			return assets;
		} catch (ParserConfigurationException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_SETTING_UP_PARSER, ex);
		} catch (SAXException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_PARSING_DOCUMENT, ex);
		} catch (IOException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_PARSING_DOCUMENT, ex);
		} catch (TransformerException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_TRANSFOMING_DOM, ex);
		} catch (ClassNotFoundException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		} catch (IllegalAccessException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		} catch (InvocationTargetException ex) {
			throw new AssetCoreException(
					AssetManagementServiceErrorCode.ERROR_INVOKING_SETTER_METHOD, ex);
		}
	}

	/**
	 * This parser needs the shared summary object, so only the two-argument overload is usable.
	 */
	@Override
	protected AssetInformation processNode(Node node)
			throws ParserConfigurationException, SAXException, IOException,
			TransformerException, ClassNotFoundException,
			IllegalAccessException, InvocationTargetException {
		NopUtils.unused(node);
		throw new UnsupportedOperationException();
	}

	protected List<AssetInformation> processNode(Node node,
			AssetInformation assetSummary) throws ParserConfigurationException,
			SAXException, IOException, TransformerException,
			ClassNotFoundException, IllegalAccessException,
			InvocationTargetException {
		List<AssetInformation> assets = new ArrayList<AssetInformation>();

		Element root = (Element) node;
		// getElementsByTagName searches all descendants in document order, so item(0) is the
		// block's own "name" before any member names.
		NodeList nameNodes = root.getElementsByTagName("name");

		Element nodeName = (Element) nameNodes.item(0);
		// KeywordTranslation blocks only fill _keywordsByName and return null, which parseResponse
		// checks before adding to the result.
		if (nodeName.getTextContent().equals("KeywordTranslation")) {
			NodeList memberNodeList = root.getElementsByTagName("member");
			int listLength = memberNodeList.getLength();
			Node childNode;
			for (int i = 0; i < listLength; i++) {
				childNode = memberNodeList.item(i);

				if (childNode.hasChildNodes()) {
					this.processKeywordTranslationNodeAttributes(childNode);
				}

			}
			return null;
		} else {
			// Financial passes the whole block at once. processNodeAttributes then takes the
			// block's name as the attribute and the first value element found beneath it as the
			// value, giving one value per block.
			if (_assetSummaryType.equals(AssetSummaryType.FINANCIAL_INVENTORY)) {
				String parentAttribute = nodeName.getTextContent();

				processNodeAttributes(root, assetSummary, parentAttribute);
			} else if (_assetSummaryType == AssetSummaryType.SOFTWARE_INVENTORY
					|| _assetSummaryType == AssetSummaryType.ACTION_HISTORY_INVENTORY) {

				// Each struct becomes one new object. Its members are set without a prefix, so
				// attribute names are the member names alone.
				NodeList memberNodeList = root.getElementsByTagName("struct");
				int outerListLength = memberNodeList.getLength();
				Node childNode;
				for (int i = 0; i < outerListLength; i++) {
					childNode = memberNodeList.item(i);

					if (childNode.hasChildNodes()) {

						NodeList innerMemberNodeList = ((Element) childNode)
								.getElementsByTagName("member");
						AssetInformation assetSoftware;
						if (_assetSummaryType == AssetSummaryType.SOFTWARE_INVENTORY) {
							assetSoftware = new AssetSoftwareSummary();
						} else {
							assetSoftware = new AssetActionHistory();
						}
						Node innerChildNode;
						int listLength = innerMemberNodeList.getLength();
						for (int j = 0; j < listLength; j++) {
							innerChildNode = innerMemberNodeList.item(j);
							if (innerChildNode.hasChildNodes()) {

								processNodeAttributes(innerChildNode,
										assetSoftware, "");

							}
						}
						assets.add(assetSoftware);
					}
				}

			} else {
				// Hardware, general and security pass every member with the block name as
				// parentAttribute; how that name is used depends on the type.
				String parentAttribute = nodeName.getTextContent();
				NodeList memberNodeList = root.getElementsByTagName("member");
				int listLength = memberNodeList.getLength();
				Node childNode;
				for (int i = 0; i < listLength; i++) {
					childNode = memberNodeList.item(i);

					if (childNode.hasChildNodes()) {

						processNodeAttributes(childNode, assetSummary,
								parentAttribute);

					}
				}
			}
		}

		return assets;
	}

	/**
	 * The value comes from the first "string" descendant, else the first "double", else the first
	 * "i4". The attribute is the block name for hardware and the member name for general and
	 * financial. For the others it is the block name followed by the member name; for example
	 * block "Patch" and member "Name" give "PatchName".
	 */
	@Override
	protected void processNodeAttributes(Node assetAttributeInventorySource,
			AssetInformation assetInformationInventory, String parentAttribute)
			throws ParserConfigurationException, SAXException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InvocationTargetException {

		Element root = (Element) assetAttributeInventorySource;
		NodeList attributeNameNodes = root.getElementsByTagName("name");
		NodeList attributeStringValueNodes = root
				.getElementsByTagName("string");
		NodeList attributeDoubleValueNodes = root.getElementsByTagName("double");
		boolean isDoubleValue = false;
		Element nodeName = (Element) attributeNameNodes.item(0);
		Element keyName = (Element) attributeStringValueNodes.item(0);
		Element valueDouble = (Element) attributeDoubleValueNodes.item(0);

		// A double is used only when no string element exists, and only then is the value passed
		// as a Double.
		if (valueDouble != null && keyName == null) {
			keyName = valueDouble;
			isDoubleValue = true;
		}
		Node nameNodeKey = nodeName.getFirstChild();
		String attribute = "";
		if (_assetSummaryType.equals(AssetSummaryType.HARDWARE_INVENTORY))
			attribute = parentAttribute;
		else {
			if (_assetSummaryType.equals(AssetSummaryType.GENERAL_INVENTORY)
					|| _assetSummaryType
							.equals(AssetSummaryType.FINANCIAL_INVENTORY))
				attribute = nameNodeKey.getTextContent();
			else
				attribute = parentAttribute + nameNodeKey.getTextContent();
		}
		// Value stays "" when no value element exists or it is empty. An i4 is parsed and then
		// turned back to text, so "007" is stored as "7".
		Object value = "";
		boolean isStringValue = true;
		if (keyName == null) {
			attributeStringValueNodes = root.getElementsByTagName("i4");
			keyName = (Element) attributeStringValueNodes.item(0);
			isStringValue = false;
		}

		if (keyName != null) {
			Node valueNodeKey = keyName.getFirstChild();
			if (valueNodeKey != null) {
				if (isStringValue)
					value = valueNodeKey.getTextContent();
				else
					value = Integer.parseInt(valueNodeKey.getTextContent());
			}
		}
		if (isDoubleValue)
			setAssetInformationValue(assetInformationInventory, attribute,
					Double.parseDouble(value.toString()));
		else
			setAssetInformationValue(assetInformationInventory, attribute,
					value.toString());
	}

	/**
	 * Reads a keyword name and its string or i4 text into _keywordsByName; a repeated name keeps
	 * the last value seen.
	 */
	protected void processKeywordTranslationNodeAttributes(
			Node assetAttributeInventorySource)
			throws ParserConfigurationException, SAXException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InvocationTargetException {

		Element root = (Element) assetAttributeInventorySource;
		NodeList attributeNameNodes = root.getElementsByTagName("name");
		NodeList attributeValueNodes = root.getElementsByTagName("string");

		Element nodeName = (Element) attributeNameNodes.item(0);
		Element keyName = (Element) attributeValueNodes.item(0);
		Node nameNodeKey = nodeName.getFirstChild();
		String name = nameNodeKey.getTextContent();

		Object value = "";
		boolean isStringValue = true;
		if (keyName == null) {
			attributeValueNodes = root.getElementsByTagName("i4");
			keyName = (Element) attributeValueNodes.item(0);
			isStringValue = false;
		}

		if (keyName != null) {
			Node valueNodeKey = keyName.getFirstChild();
			if (valueNodeKey != null) {
				if (isStringValue)
					value = valueNodeKey.getTextContent();
				else
					value = Integer.parseInt(valueNodeKey.getTextContent());
			}
		}
		_keywordsByName.put(name, value.toString());
	}

	@Override
	protected void setAssetInformationValue(
			AssetInformation assetInformation, String attribute, Object value)
			throws ClassNotFoundException, IllegalAccessException,
			InvocationTargetException {
		String getName = "get";
		String setName = "set";
		String completeName = "String";

		// The class is used only for its public method list; the target object itself is passed
		// in.
		Class clazz = createAssetInformationClass();
		Method[] methods = clazz.getMethods();

		String setterMethodName = setName + attribute;

		if (attribute.equals(DATE_VALUE_IN_FINANCIAL_INVENTORY))
			setterMethodName += completeName;

		// Spaces are removed from the setter name only; for example "Serial Number" gives
		// setSerialNumber, while the hardware map key keeps the space.
		setterMethodName = setterMethodName.replaceAll(" ", "");

		// Hardware and general never call a setter. Values are appended to the attribute's list,
		// and empty strings are skipped, but the key is still stored, so an attribute with only
		// empty values ends up with empty details.
		if (_assetSummaryType == AssetSummaryType.HARDWARE_INVENTORY
				|| _assetSummaryType == AssetSummaryType.GENERAL_INVENTORY) {

			if (_assetsHardwareByKeyword == null)
				_assetsHardwareByKeyword = new HashMap<String, List<String>>();
			List<String> list = _assetsHardwareByKeyword.get(attribute);
			if (list == null)
				list = new ArrayList<String>();
			if (value != null) {
				String newValue = value.toString();
				if (!newValue.equals(""))
					list.add(newValue);
			}
			_assetsHardwareByKeyword.put(attribute, list);

		} else {
			// Pluralizes the name to reach list properties. A trailing y becomes ies, a trailing s
			// gains es, a trailing d is left alone, and anything else gains s; for example
			// setPatchName becomes setPatchNames.
			if (_assetSummaryType == AssetSummaryType.SECURITY_INVENTORY) {
				if (setterMethodName.endsWith("y"))
					setterMethodName = setterMethodName.substring(0,
							setterMethodName.length() - 1)
							+ "ies";
				else {
					if (setterMethodName.endsWith("s"))
						setterMethodName += "es";
					else if (!setterMethodName.endsWith("d"))
						setterMethodName += "s";
				}

				// The getter name swaps the "set" prefix for "get", so the current list is read,
				// extended by one value, and written back. A missing getter or setter means the
				// value is dropped with no error.
				String getterMethodName = getName
						+ setterMethodName.substring(setName.length());

				Method getterMethod = findMethod(getterMethodName, methods);

				if (getterMethod != null) {

					List<String> values = (List<String>) getterMethod
							.invoke(assetInformation);
					if (values == null)
						values = new ArrayList<String>();

					values.add((String) value);

					Method setterMethod = findMethod(setterMethodName, methods);

					if (setterMethod != null) {
						setterMethod.invoke(assetInformation, values);
					}
				}

			} else {
				if (_assetSummaryType == AssetSummaryType.ACTION_HISTORY_INVENTORY) {
					// Underscores are removed; for example "Action_Type" looks for setActionType.
					// If the setter rejects the String argument, the value is retried as an int,
					// and non-numeric text then fails with NumberFormatException.
					String formmatedAttribute = attribute.replaceAll("_", "");
					setterMethodName = setName + formmatedAttribute;
					Method setterMethod = findMethod(setterMethodName, methods);
					if (setterMethod != null) {
						try {
							setterMethod.invoke(assetInformation, value);
						} catch (IllegalArgumentException exception) {
							setterMethod.invoke(assetInformation,
									Integer.parseInt(value.toString()));
						}
					}
				} else {
					// Software and financial call the setter directly with the String or Double;
					// an attribute with no matching setter is ignored.
					Method setterMethod = findMethod(setterMethodName, methods);
					if (setterMethod != null) {
						setterMethod.invoke(assetInformation, value);
					}
				}

			}
		}

	}

	/**
	 * Returns null for types without a case, such as GENERAL_INVENTORY; parseResponse calls it
	 * only for security.
	 */
	private AssetInformation createAssetSummary() {
		switch (_assetSummaryType) {
		case HARDWARE_INVENTORY:
			return new AssetHardwareSummary();
		case SOFTWARE_INVENTORY:
			return new AssetSoftwareSummary();
		case SECURITY_INVENTORY:
			return new AssetSecuritySummary();
		case ACTION_HISTORY_INVENTORY:
			return new AssetActionHistory();
		case FINANCIAL_INVENTORY:
			return new AssetFinancialSummary();
		default:
			return null;
		}
	}

	/**
	 * General maps to AssetHardwareSummary as hardware does, so both look up setters on the same
	 * class.
	 */
	private Class createAssetInformationClass() throws ClassNotFoundException {
		switch (_assetSummaryType) {
		case HARDWARE_INVENTORY:
			return Class.forName(AssetHardwareSummary.class.getName());
		case GENERAL_INVENTORY:
			return Class.forName(AssetHardwareSummary.class.getName());
		case SOFTWARE_INVENTORY:
			return Class.forName(AssetSoftwareSummary.class.getName());
		case SECURITY_INVENTORY:
			return Class.forName(AssetSecuritySummary.class.getName());
		case ACTION_HISTORY_INVENTORY:
			return Class.forName(AssetActionHistory.class.getName());
		case FINANCIAL_INVENTORY:
			return Class.forName(AssetFinancialSummary.class.getName());
		default:
			return null;
		}
	}

}

/*
 * Holds a template as its XML text together with its id, names, type, subtype and system flag, and
 * reads sections out of that XML. getDocument parses the XML lazily into a cached DOM, and
 * setContent discards that cache, so every XML accessor sees the current content.
 * newTemplateFromXml goes the other way: it reads the root element's type, name and internalName
 * attributes, picks the subclass for the type and stores the serialized document as content. The
 * section accessors find elements by tag name anywhere in the document, and three of them demand
 * exactly one match and throw otherwise.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an XML Template Package Entity.
 * The Template Package Entity is represented as a String consisting of the XML content that defines the Template.
 */
@XmlRootElement(name="TemplatePackage")
public class TemplatePackage implements DomainObject {

	private static final long serialVersionUID = 433453454535357657L;

	/**
	 * Same value as the single entry in SUPPORTED_TEMPLATE_VERSIONS.
	 */
	public static final String TEMPLATE_VERSION = "3.0";

	/**
	 * Versions accepted by isSupportedVersion, matched by exact string equality, so "3.0" passes
	 * but "3" or "3.00" does not.
	 */
	private static final String[] SUPPORTED_TEMPLATE_VERSIONS = new String[] { "3.0" };

	//
	// Template Package Queries
	//

	public static final String GET_BY_TEMPLATE_NAME_QUERY = "TemplatePackage.getTemplatePackageByName";

	public static final String GET_BY_TEMPLATE_INTERNAL_NAME_QUERY = "TemplatePackage.getTemplatePackageByInternalName";

	public static final String GET_TEMPLATES_BY_TYPE_QUERY = "TemplatePackage.getTemplatePackageByType";

	public static final String GET_BY_TEMPLATE_SUBTYPE_QUERY = "TemplatePackage.getTemplatePackageBySubtype";

	//
	// XML nodes
	//

	static public final String CONTAINER_ROOT_ELEMENT = "containerDefinitionVersion";

	/**
	 * Tag names searched with getElementsByTagName, which matches at any depth of the document,
	 * not only directly under the root.
	 */
	static public final String SEARCHES_NODE_TAG = "savedSearches";

	static public final String SEARCH_QUERY_TAG = "searchQuery";

	static public final String PARENT_REPORT_NODE_TAG = "reports";

	static public final String REPORT_NODE_TAG = "report";

	static public final String PARENT_TRANSLATION_NODE_TAG = "translations";

	// Contains all the XML fields (including CLOB)
	private Long _id;

	private String _internalName;

	private String _name;

	/**
	 * Raw XML text of the template; JAXB maps this field as an element of the TemplatePackage
	 * root, and getDocument parses it on demand.
	 */
	@XmlElement private String _content;

	// Private fields
	private TemplatePackageType _type;

	private DefinitionSubtype _definitionSubtype;

	private boolean _systemTemplate;

	/**
	 * Parsed form of _content, built on the first getDocument call; being transient it is not
	 * serialized, is rebuilt lazily after deserialization, and is left out of equals and hashCode.
	 */
	private transient Document _documentCache;

	//
	// Public methods
	//

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getInternalName() {
		return _internalName;
	}

	public void setInternalName(String internalName) {
		_internalName = internalName;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String content) {
		_content = content;
		// Dropping the parsed tree makes the next getDocument call parse the new text instead of
		// returning the tree of the old content.
		_documentCache = null;
	}

	public TemplatePackageType getType() {
		return _type;
	}

	public void setType(TemplatePackageType type) {
		_type = type;
	}

	public DefinitionSubtype getDefinitionSubtype() {
		return _definitionSubtype;
	}

	public void setDefinitionSubtype(DefinitionSubtype definitionSubtype) {
		_definitionSubtype = definitionSubtype;
	}

	public boolean isSystemTemplate() {
		return _systemTemplate;
	}

	public void setSystemTemplate(boolean systemTemplate) {
		_systemTemplate = systemTemplate;
	}

	//
	// Constructors
	//

	/**
	 * Constructor.
	 */
	public TemplatePackage(String internalName, String displayName, String content, TemplatePackageType type, DefinitionSubtype subtype, boolean systemTemplate) {
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// an empty string; internalName, type and subtype are not checked.
		Validate.notEmpty(displayName);
		Validate.notEmpty(content);

		_content = content;
		_internalName = internalName;
		_name = displayName;
		_type = type;
		_definitionSubtype = subtype;
		_systemTemplate = systemTemplate;
	}

	/**
	 * Constructor. Protected for internal use only.
	 */
	protected TemplatePackage() {
	}

	//
	// Object equality methods
	//

	@Override
	public int hashCode() {
		// Hashes the same seven fields that equals compares, so equal packages hash alike; the
		// cached document takes no part.
		return new HashCodeBuilder().append(_id)
				.append(_internalName)
				.append(_name)
				.append(_content)
				.append(_type)
				.append(_definitionSubtype)
				.append(_systemTemplate)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof lets subclass instances through, so the private overload compares them by
		// these base fields alone.
		return this == obj || ( obj instanceof TemplatePackage && equals((TemplatePackage) obj) );
	}

	private boolean equals(TemplatePackage object) {
		return new EqualsBuilder().append(_id,object._id)
				.append(_internalName, object._internalName)
				.append(_name, object._name)
				.append(_content, object._content)
				.append(_type, object._type)
				.append(_definitionSubtype, object._definitionSubtype)
				.append(_systemTemplate, object._systemTemplate)
				.isEquals();
	}

	//
	// Public XML methods
	//

	public Document getDocument() {
		// Parses once and then returns the same Document each time; changes a caller makes to that
		// tree are not written back to _content.
		if ( _documentCache == null ) {
			_documentCache = XmlUtils.createDocument(_content);
		}

		return _documentCache;
	}

	public static TemplatePackage newTemplateFromXml(Document document, DefinitionSubtype subtype) {
		Node rootElement = document.getDocumentElement();
		String typeName = XmlUtils.getAttributeValueFromNode(rootElement, "type");
		// Enum.valueOf throws IllegalArgumentException when the attribute is not exactly a
		// constant name, e.g. "container" in lower case fails, and NullPointerException on a null
		// name.
		TemplatePackageType type = TemplatePackageType.valueOf(typeName);
		Validate.notNull(type);

		TemplatePackage result = null;
		// Chooses the concrete subclass from the type, e.g. type="CONTAINER" yields a
		// ContainerTemplate, and setType then records that same type on it.
		if ( type == TemplatePackageType.BUSINESS_PROCESS ) {
			result = new BusinessProcessTemplate();
		} else if ( type == TemplatePackageType.CONTAINER ) {
			result = new ContainerTemplate();
		} else if ( type == TemplatePackageType.ITEM ) {
			result = new ItemTemplate();
		}else {
			throw new IllegalArgumentException("Template Package Type not supported: " + type.toString());
		}

		result.setType(type);
		result.setDefinitionSubtype(subtype);

		String externalName = XmlUtils.getAttributeValueFromNode(rootElement, "name");
		result.setName(externalName);

		String internalName = XmlUtils.getAttributeValueFromNode(rootElement, "internalName");
		result.setInternalName(internalName);

		// The content is re-serialized from the given document rather than taken from source text,
		// and setContent clears the cache, so a later getDocument parses this string again.
		String content = XmlUtils.convertDocumentToString(document);
		result.setContent(content);

		return result;
	}

	/**
	 * Returns false for null, because equals on a non-null string never matches null.
	 */
	public static boolean isSupportedVersion(String templateVersion) {
		for ( String v : SUPPORTED_TEMPLATE_VERSIONS ) {
			if ( v.equals(templateVersion) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Extracts the version attribute from the root node of the XML document of the Template.
	 * @return the Template version.
	 */
	public String getTemplateVersion() {
		// Parses the content if needed and reads the root's version attribute; the result can be
		// checked with isSupportedVersion.
		Node rootElement = getDocument().getDocumentElement();
		return XmlUtils.getAttributeValueFromNode(rootElement, "version");
	}

	/**
	 * Get all nodes that contains the container settings.
	 * @return {@link NodeList} of the container settings nodes.
	 */
	public NodeList getContainerXmlNodes() {
		return getDocument().getElementsByTagName(CONTAINER_ROOT_ELEMENT);
	}

	/**
	 * Get the node that contains the container settings.
	 * @return {@link Node} that represents the container settings.
	 */
	public Node getContainerXmlNode() {
		NodeList containerNodes = getContainerXmlNodes();
		// Validate.isTrue throws IllegalArgumentException with the given message when the count is
		// zero, and the second check throws at two or more, including a duplicate nested anywhere
		// in the document.
		Validate.isTrue(containerNodes.getLength() > 0, "There is no containerDefinitionVersion elements in XML document");
		Validate.isTrue(containerNodes.getLength() == 1, "There are multiple containerDefinitionVersion elements in XML document, buy only one is expected");
		return containerNodes.item(0);
	}

	public Node getReportsXmlNode() {
		// Same exactly-one rule as the container node, applied to the reports element.
		NodeList reportNodes = getDocument().getElementsByTagName(PARENT_REPORT_NODE_TAG);
		Validate.isTrue(reportNodes.getLength() > 0, "There is no reports elements in XML document");
		Validate.isTrue(reportNodes.getLength() == 1, "There are multiple reports elements in XML document, buy only one is expected");
		return reportNodes.item(0);
	}

	public Node getSavedSearchesXmlNode() {
		NodeList savedSearchNodes = getDocument().getElementsByTagName(SEARCHES_NODE_TAG);
		Validate.isTrue(savedSearchNodes.getLength() > 0, "There is no savedSearches elements in XML document");
		Validate.isTrue(savedSearchNodes.getLength() == 1, "There are multiple savedSearches elements in XML document, buy only one is expected");
		return savedSearchNodes.item(0);
	}

	public Node getTranslationXmlNode() {
		NodeList translationNodes = getDocument().getElementsByTagName(PARENT_TRANSLATION_NODE_TAG);
		// Translations are optional: no element gives null, one gives that node, and more than one
		// throws IllegalArgumentException.
		if ( translationNodes.getLength() > 0 ) {
			Validate.isTrue(translationNodes.getLength() == 1, "There are multiple translations elements in XML document, buy only one is expected");
			return translationNodes.item(0);
		}

		return null;
	}

	public NodeList getItemXmlNodes() {
		// Matches every definitionVersion element at any depth, in document order.
		return getDocument().getElementsByTagName("definitionVersion");
	}

	/**
	 * Get the node that contains the item settings.
	 * @return {@link Node} that represents the item settings.
	 */
	public Node getItemXmlNode() {
		NodeList itemNodes = getItemXmlNodes();
		// No count check here: the first definitionVersion in document order is returned, and
		// NodeList.item returns null when there are none.
		return itemNodes.item(0);
	}

	public static String getDefinitionSubtypeNameFromXmlNode(Node node) {
		// The XPath is evaluated relative to the given node; the attribute node's first child
		// holds its text, so the value of the name attribute on definitionSubtype is returned.
		Node subtypeNameNode = XmlUtils.querySingleNode("definition/definitionSubtype/@name", node);
		return subtypeNameNode.getFirstChild().getNodeValue();
	}
}

/*
 * Builds and applies container templates: XML documents holding a marshalled container definition
 * tree plus saved searches, reports, associatedDefinition links and base64 icon files. Export goes
 * through buildContainerTemplate, which marshals the container, annotates the XML with
 * associations and icon content, and wraps it in a template root element. Import reads
 * associations, searches, reports and files out of the document first, then has the builder create
 * and persist the container, and then re-links associations and rebuilds searches, reports and
 * icons. applyTemplateToExistingContainer instead merges a template into a persisted draft
 * container that has the same template export GUID. Across these steps the shared state is a
 * guidsReplaceMap, keyed by template GUID, which each later step uses to translate GUIDs found in
 * the template.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.analytics.ReportTemplateHelper;
import com.lorlarix.footprints.business.businessprocess.BusinessProcessServiceErrorCode;
import com.lorlarix.footprints.business.businessprocess.BusinessProcessServiceException;
import com.lorlarix.footprints.business.container.ContainerCreationLInfo;
import com.lorlarix.footprints.business.container.builder.DefaultContainerDefinitionBuilder;
import com.lorlarix.footprints.business.container.definition.porting.SystemPortingHelper;
import com.lorlarix.footprints.business.container.search.SearchTemplateHelper;
import com.lorlarix.footprints.business.rule.RuleArgumentValueHelper;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.dataaccess.dao.ItemTypeDao;
import com.lorlarix.footprints.core.dataaccess.dao.TemplatePackageDao;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemTemplate;
import com.lorlarix.footprints.core.domain.business.ItemTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.business.TemplatePackageType;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.imagestorage.ImageStorageService;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component
public class TemplateHelper {

	private static final Log LOG = LogFactory.getLog();

	private static final String UTF_8 = "UTF-8";
	private static final String GUID = "guid";
	private static final String GUID_XPATH = "//*[@guid='%s']";
	private static final String ASSOCIATED_DEFINITION = "associatedDefinition";
	private static final String ASSOCIATED_DEFINITION_NODES = "//associatedDefinition";
	private static final String FILE_CONTENT = "fileContent";
	private static final String FILE_CONTENT_NODE = "//fileContent";
	private static final String CONTAINER_DEFINITION_VERSION = "containerDefinitionVersion";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	/**
	 * Evaluated relative to a container node; it selects the key element whose text is
	 * externalName, and the name itself is read from the value element under the same parent.
	 */
	private static final String EXTERNAL_NAME_XPATH = "configurationSettings/configurationSetting/key[text()='externalName']";
	private static final String DEFINITION = "definition";
	private static final String DEFINITION_SUBTYPE_NAME = "definitionSubtypeName";
	private static final String INTERNAL_NAME = "internalName";
	private static final String CONTAINERS = "containers";
	private static final String TEMPLATE = "template";
	private static final String TYPE = "type";
	private static final String VERSION = "version";
	/**
	 * Template names starting with this prefix are treated as uploaded temporary files in file
	 * storage rather than names of stored templates.
	 */
	private static final String TEMP_TEMPLATE_FOLDER = "Temp/createContainer/template/";
	
	
	/**
	 * All instance fields are injected collaborators; the class keeps no other per-instance state,
	 * so calls share nothing but these services.
	 */
	@Autowired
	private DefaultContainerDefinitionService _defaultContainerDefinitionService;
	
	@Autowired
	private DefinitionVersionDao _definitionVersionDao;
	
	@Autowired
	private ItemTypeDao _itemTypeDao;
	
	@Autowired
	private TemplatePackageDao _templatePackageDao;
	
	@Autowired
	private DefaultContainerDefinitionBuilder _containerDefinitionBuilder;
	
	@Autowired
	private SearchTemplateHelper _searchTemplateHelper;
	
	@Autowired
	private ReportTemplateHelper _reportTemplateHelper;
	
	@Autowired
	private ImageStorageService _imageStorageService;
	
	@Autowired
	private FileStorageService _fileStorageService;
	
	@Autowired
	private DefinitionDeleteHelper _definitionDeleteHelper;
	
	@Autowired
	private RuleArgumentValueHelper _ruleArgumentValueHelper;
	
	@Autowired
	private CategoryTreeTemplateHelper _categoryTreeTemplateHelper;
	
	/**
	 * Picks the template source from the creation info. A name under the temp folder is read from
	 * file storage, deleted and wrapped in an unsaved non-system template. Any other non-blank
	 * name is looked up for the subtype. A blank name falls back to the subtype's default
	 * template. A null template from either lookup makes the private overload fail in
	 * Validate.notNull.
	 */
	public ContainerDefinitionVersion createFromTemplate(ContainerCreationLInfo containerCreationInfo) {
		String templateName = containerCreationInfo.getTemplateName();
		DefinitionSubtype definitionSubtype = _defaultContainerDefinitionService.getDefinitionSubtypeByName(containerCreationInfo.getContainerType());
		
		ContainerTemplate containerTemplate;
		if (StringUtils.isNotBlank(templateName)) {
			// Only this prefix selects the file-storage path; every other name goes to the
			// stored-template lookup below.
			if(templateName.startsWith(TEMP_TEMPLATE_FOLDER)) {
				URI uri;
				try {
					// Normalizing collapses "." and ".." segments before the folder check, e.g.
					// "Temp/createContainer/template/../x" becomes "Temp/createContainer/x", which
					// then fails the prefix test; a name that does not parse as a URI is reported
					// as INVALID_ARGUMENT.
					uri = new URI(templateName).normalize();
				} catch (Throwable ex) {
					throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.INVALID_ARGUMENT, new String[] { templateName }, ex);
				}
				if (!isInTempTemplateFolder(uri)) {
					throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.INVALID_ARGUMENT, new String[] { templateName });
				}
				FileInfo tempFileInfo = _fileStorageService.getFileInfo(uri);
				
				String content;
				try (InputStream inputStream = _fileStorageService.getFile(tempFileInfo)) {
					// The buffer size comes from available(), and the whole file is read with a
					// single read call; a short read is turned into an IOException and so into
					// TEMPLATE_FILE_IO_ERROR rather than a truncated template.
					int numberOfBytesToRead = inputStream.available();
					byte[] data = new byte[numberOfBytesToRead];
					int bytesRead = inputStream.read(data);
					inputStream.close();
					if (bytesRead != numberOfBytesToRead) {
						throw new IOException("Did not read all expected bytes.");
					}
					content = new String(data, UTF_8);
				} catch (IOException ex) {
					throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.TEMPLATE_FILE_IO_ERROR, new String[] { templateName }, ex);
				} finally {
					if (_fileStorageService.deleteFile(tempFileInfo) == null) {
						LOG.debug("File to delete was not deleted or not found in File Storage: " + tempFileInfo);
					}
				}
				
				// This template exists only in memory: it gets the requested subtype and is marked
				// as a non-system template, and it has no name.
				containerTemplate = new ContainerTemplate();
				containerTemplate.setContent(content);
				containerTemplate.setDefinitionSubtype(definitionSubtype);
				containerTemplate.setSystemTemplate(false);
			} else {
				containerTemplate = findContainerTemplateByName(definitionSubtype, templateName);
			}
		} else {
			containerTemplate = findDefaultContainerTemplate(definitionSubtype);
		}

		return createFromTemplate(containerCreationInfo, containerTemplate);
	}
	
	/**
	 * Accepts only a relative path with no scheme or authority that starts with the temp folder
	 * prefix and has no "." or ".." segment. Splitting on both slash and backslash means
	 * "Temp/createContainer/template/a\..\b" is also rejected. Anything carrying a scheme, such as
	 * "file:...", returns false before the path is inspected.
	 */
	private static boolean isInTempTemplateFolder(URI uri) {
		String path = uri.getPath();
		if (uri.getScheme() != null || uri.getAuthority() != null || path == null || !path.startsWith(TEMP_TEMPLATE_FOLDER)) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..") || segment.equals(".")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Serializes the persisted source into an in-memory template inside an
	 * active-definition-version cache scope, which is closed in finally even when building fails.
	 * The copy is then created through the same path as an import, so the new container gets its
	 * own GUIDs, searches, reports and associations.
	 */
	public ContainerDefinitionVersion copyFromContainer (ContainerCreationLInfo creationInfo, ContainerDefinitionVersion source) {
		ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
		ContainerTemplate containerTemplate = null;
		try {
			//creates template from persisted container
			containerTemplate = buildContainerTemplate(source);
		} finally {
			ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
		}
		//creates the container from template 
		return createFromTemplate(creationInfo, containerTemplate);
	}

	/**
	 * Associations, searches, reports and files are all read from the template document before
	 * anything is built. guidsReplaceMap starts empty and is passed to the builder, and every
	 * later step reads it to translate template GUIDs into the GUIDs of the new definitions. The
	 * method returns the instance that createContainer persisted.
	 */
	private ContainerDefinitionVersion createFromTemplate(ContainerCreationLInfo containerCreationLInfo, ContainerTemplate template) {
		Validate.notNull(template);
		validateTemplateVersion(template);
		
		Map<String, String> guidsReplaceMap = new HashMap<>();
		Document document = template.getDocument();
		Collection<Pair<String, String>> associations = extractRelationshipAssociations(document);
		Collection<SearchQuery> searchQueries = extractSearchQueriesFromTemplate(document);
		Collection<ReportDO> reports = extractReportsFromTemplate(document);
		Collection<Pair<String, String>> files = extractContainerFilesFromTemplate(document);
		ContainerDefinitionVersion version = _containerDefinitionBuilder.buildContainer(containerCreationLInfo, guidsReplaceMap, template);
		// Export GUIDs are filled in before persisting, so the stored container and its items can
		// later be matched by applyTemplateToExistingContainer.
		initTemplateExportGuids(version);
		ContainerDefinitionVersion persistedContainer = _defaultContainerDefinitionService.createContainer(version);
		
		// Rule action arguments are converted from item GUIDs back to item definition IDs only
		// after createContainer has run; buildDefinitionDocument performs the reverse conversion
		// on export.
		_ruleArgumentValueHelper.getRuleActionArgumentValues(version).forEach(arg -> _ruleArgumentValueHelper.replaceGuidByItemDefinitionId(arg));
		// Relationships whose required link could not be resolved are left without one, and the
		// call after this removes them.
		addRelationships(version, associations, guidsReplaceMap);
		removeInvalidRelationships(version);
		// Searches and reports are rebuilt against the persisted container, using the same GUID
		// map.
		afterContainerPersisted(searchQueries, reports, files, guidsReplaceMap, persistedContainer);
		return persistedContainer;
	}

	/**
	 * Builds a container with its own fresh GUID map and copies those pairs into the caller's map,
	 * so the caller can remap references across several containers. The container is renamed only
	 * when a non-blank name is given, and then persisted. Associations are resolved with this
	 * container's map only; a target not found in its tree falls back to the ACTIVE definition
	 * version.
	 */
	public ContainerDefinitionVersion createBusinessProcessContainer(ContainerTemplate containerTemplate, String newContainerName, Map<String, String> guidsReplaceMap, Iterable<Pair<String, String>> associations) {
		Map<String, String> containerOldToNewGuidMap = new HashMap<>();
		ContainerDefinitionVersion container = _containerDefinitionBuilder.buildContainer(containerTemplate, false, containerOldToNewGuidMap);
		guidsReplaceMap.putAll(containerOldToNewGuidMap);
		
		if (StringUtils.isNotBlank(newContainerName)) {
			container.setExternalName(newContainerName);
		}
		ContainerDefinitionVersion newContainer =_defaultContainerDefinitionService.createContainer(container);
		
		addRelationships(newContainer, associations, containerOldToNewGuidMap);
		return newContainer;
	}
	
	/**
	 * Removes each container-level relationship that has no CONTAINER_LEVEL_LINK association, and
	 * each item relationship that has no ITEM_LEVEL_LINK association. For example, an item
	 * relationship whose only association is LINK_TYPE is removed. Returns true if at least one
	 * relationship was removed.
	 */
	public boolean removeInvalidRelationships(ContainerDefinitionVersion container){
		boolean updated = false;
		for(RelationshipDefinitionVersion relationship : container.findAllRelationshipDefinitionVersions()) {
			Set<Association> containerAssociations = relationship.findAllAssociatedByType(AssociationType.CONTAINER_LEVEL_LINK);
			if(containerAssociations.isEmpty()){
				relationship.remove();
				updated = true;
			}
		}
		for(ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
			for(RelationshipDefinitionVersion relationship : item.findAllRelationshipDefinitionVersions()) {
				Set<Association> itemAssociations = relationship.findAllAssociatedByType(AssociationType.ITEM_LEVEL_LINK);
				if(itemAssociations.isEmpty()){
					relationship.remove();
					updated = true;
				}
			}
		}
		return updated;
	}

	private void afterContainerPersisted(Collection<SearchQuery> searchQueries, Collection<ReportDO> reports, Iterable<Pair<String,String>> files, Map<String, String> guidsReplaceMap, ContainerDefinitionVersion persistedContainer) {
		afterContainersPersisted(searchQueries, reports, files, guidsReplaceMap, Arrays.asList(persistedContainer));
	}

	/**
	 * Searches are built first because their result feeds buildReports, so reports can point at
	 * the imported queries; icon files are restored last.
	 */
	public void afterContainersPersisted (Collection<SearchQuery> searchQueries, Collection<ReportDO> reports, Iterable<Pair<String,String>> files, Map<String, String> guidsReplaceMap, Iterable<ContainerDefinitionVersion> persistedContainers) {
		Iterable<SearchQuery> importedQueries = _searchTemplateHelper.buildSearchQueries(searchQueries, persistedContainers, guidsReplaceMap);
		_reportTemplateHelper.buildReports(guidsReplaceMap, importedQueries, reports);
		restoreContainerFilesFromTemplate(files);
	}
	
	/**
	 * Matches newItem against the existing items by template export GUID. On a match the new item
	 * takes over the existing item's id, version GUID, definition GUID and definition id, reuses
	 * the existing field definitions, and replaces the existing quick templates, and then it is
	 * updated. With no match it is added to containerId as a new item.
	 */
	void addOrUpdateTemplateItem(ItemDefinitionVersion newItem, Iterable<ItemDefinitionVersion> items, Long containerId, Map<String, String>guidsReplaceMap){
		// Both branches below persist the item and all its descendants with DRAFT status.
		DefaultContainerDefinitionBuilder.updateDefinitionVersionStatusToDraftRecursive(newItem);
		boolean add = true;
		for (ItemDefinitionVersion item : items) {
			String itemExportGuid = item.getDefinition().getTemplateExportGuid();
			String newItemExportGuid = newItem.getDefinition().getTemplateExportGuid();
			// A null export GUID on an existing item never matches, so such items cannot absorb a
			// template item.
			if(itemExportGuid != null && itemExportGuid.equals(newItemExportGuid)){
				newItem.setId(item.getId());
				// Each replaceValue call has to run before the matching setter, because it
				// searches the map for the value the item still holds. For example, map {T1->N1}
				// with new item GUID N1 and existing GUID E1 becomes {T1->E1}.
				replaceValue(guidsReplaceMap, newItem.getGuid(), item.getGuid());
				newItem.setGuid(item.getGuid());
				replaceValue(guidsReplaceMap, newItem.getDefinitionGuid(), item.getDefinitionGuid());
				newItem.setDefinitionGuid(item.getDefinitionGuid());
				newItem.getDefinition().setId(item.getItemDefinitionId());
				newItem.reinitializeRelations();
				add = false;
				for(FieldDefinitionVersion newField : newItem.findFieldDefinitionVersions()){
					for(FieldDefinitionVersion oldField : item.findFieldDefinitionVersions()){
						// Fields are paired by external name and the first match wins. A matched
						// field keeps the existing definition object but takes the template's
						// disabled date, GUID and export GUID; unmatched template fields keep
						// their own definitions.
						if(newField.getExternalName().equals(oldField.getExternalName())){
							Definition newFieldDefinition = newField.getDefinition();
							Definition oldFieldDefinition = oldField.getDefinition();
							oldFieldDefinition.setDisabledDate(newFieldDefinition.getDisabledDate());
							oldFieldDefinition.setGuid(newFieldDefinition.getGuid());
							oldFieldDefinition.setTemplateExportGuid(newFieldDefinition.getTemplateExportGuid());
							newField.setDefinition(oldFieldDefinition);
							break;
						}
					}
				}
				// The existing item's quick templates are deleted, so after the update only the
				// template's quick templates remain.
				for (QuickTemplateDefinitionVersion quickTemplateDefinitionVersion : item.findQuickTemplateDefinitionVersions()) {
					_defaultContainerDefinitionService.delete(quickTemplateDefinitionVersion.getId());
				}
				_defaultContainerDefinitionService.update(newItem, false);
				// Only the first existing item with the same export GUID is updated.
				break;
			}
		}
		if(add) {
			// Adding requires an item type registered for the item's subtype; otherwise Validate
			// throws before anything is added.
			ItemTypeDefinitionVersion itemType = _itemTypeDao.findBySubtype(newItem.getDefinition().getDefinitionSubtype());
			Validate.notNull(itemType);
			// The template-side from-relations are cleared before addItem places the item under
			// containerId.
			newItem.getFromDefinitionRelations().clear();
			_defaultContainerDefinitionService.addItem(newItem, containerId, false);
		}
	}
	
	/**
	 * Rewrites the value of every entry equal to oldValue and leaves the keys unchanged, so all
	 * template GUIDs that pointed at oldValue now point at newValue.
	 */
	private void replaceValue(Map<String, String> map, String oldValue, String newValue){
		for(Map.Entry<String, String> entry : map.entrySet()){
			if(entry.getValue().equals(oldValue)){
				entry.setValue(newValue);
			}
		}
	}

	/**
	 * Marshals the container tree into XML, then builds saved-search and report nodes that share
	 * one queryGuids map, with searches built before reports. These are wrapped in a template
	 * root, and the result is an unsaved CONTAINER template carrying the container's external name
	 * and subtype.
	 */
	public ContainerTemplate buildContainerTemplate(ContainerDefinitionVersion container) {
		ContainerTemplate containerTemplate = new ContainerTemplate();
		
		Document containerDefinitionDoc = buildDefinitionDocument(container);
		Map<Long, String> queryGuids = new HashMap<Long, String>();
		Node savedSearches = _searchTemplateHelper.buildSearchTemplateForContainer(container, queryGuids);
		Node reports = _reportTemplateHelper.buildReportTemplateForContainer(container, queryGuids);

		// No translations node is passed, so the template gets an empty translations element.
		Document doc = buildTemplateXmlDocument(TemplatePackageType.CONTAINER, container.getExternalName(), reports, savedSearches, null, containerDefinitionDoc.getDocumentElement());
		containerTemplate.setContent(XmlUtils.convertDocumentToString(doc));
		
		containerTemplate.setDefinitionSubtype(container.getDefinition().getDefinitionSubtype());
		containerTemplate.setName(container.getExternalName());
		containerTemplate.setType(TemplatePackageType.CONTAINER);
		
		return containerTemplate;
	}

	/**
	 * Rule action arguments are switched from item definition IDs to GUIDs before marshalling, so
	 * the XML carries GUIDs rather than database IDs. They are switched back afterwards so the
	 * in-memory container ends up with IDs again.
	 */
	private Document buildDefinitionDocument (ContainerDefinitionVersion container) {
		_ruleArgumentValueHelper.getRuleActionArgumentValues(container).forEach(arg -> _ruleArgumentValueHelper.replaceItemDefinitionIdByGuid(arg));
		Document templateDocument = SystemPortingHelper.marshall(container);
		// Association and file elements are added only after marshalling, because they are
		// attached to nodes found in the generated document.
		addAssociationInformationToTemplate(container, templateDocument);
		addExternalFileContentToTemplate(container, templateDocument);
		_ruleArgumentValueHelper.getRuleActionArgumentValues(container).forEach(arg -> _ruleArgumentValueHelper.replaceGuidByItemDefinitionId(arg));
		return templateDocument;
	}
	
	private static void addTemplateVersionInformation(Document templateDocument, String templateVersion) {
		Element rootNode = templateDocument.getDocumentElement();

		Attr versionAttribute = templateDocument.createAttribute(VERSION);
		versionAttribute.setValue(templateVersion);
		rootNode.setAttributeNode(versionAttribute);
	}

	/**
	 * Writes an associatedDefinition element for every version associated with this one, then
	 * recurses through its to-definition relations, so the whole subtree is covered.
	 */
	private void addAssociationInformationToTemplate (DefinitionVersion definitionVersion, Document document) {
		List<DefinitionVersion> associatedVersion = _defaultContainerDefinitionService.findAssociatedDefinitionVersions(definitionVersion);
		for (DefinitionVersion assocationDefinitionVersion : associatedVersion) {
			writeAssociationInformation(definitionVersion, assocationDefinitionVersion, document);
		}
		Iterable<DefinitionRelation> toDefinitionAssociationRelations = definitionVersion.getToDefinitionRelations();
		for (DefinitionRelation definitionRelation : toDefinitionAssociationRelations) {
			addAssociationInformationToTemplate(definitionRelation.getToDefinitionVersion(), document);
		}
	}

	/**
	 * Finds the from node by its version GUID but records the target's definition GUID.
	 * extractRelationshipAssociations later reads the from side from the definition child of this
	 * same node.
	 */
	private void writeAssociationInformation(DefinitionVersion fromVersion, DefinitionVersion toVersion, Document document) {
		String fromDefinitionVersionGuid = fromVersion.getGuid();
		String xpathQuery = String.format(GUID_XPATH, fromDefinitionVersionGuid);
		Node fromDefinitionVersionNode = XmlUtils.querySingleNode(xpathQuery, document);

		Element associationNode = document.createElement(ASSOCIATED_DEFINITION);
		fromDefinitionVersionNode.appendChild(associationNode);

		String toDefinitionGuid = toVersion.getDefinitionGuid();
		Attr assocationGuidAttribute = document.createAttribute(GUID);
		assocationGuidAttribute.setValue(toDefinitionGuid);
		associationNode.setAttributeNode(assocationGuidAttribute);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Wrote assocation information: {0} to {1}", fromVersion.getDefinition().getDefinitionType(), toVersion.getDefinition().getDefinitionType());
		}
	}

	private void addExternalFileContentToTemplate(ContainerDefinitionVersion definitionVersion,
			Document document) {
		Map<String, String> fileContentMap = new HashMap<String, String>();
		extractExternalFileContentToMap(definitionVersion, fileContentMap);
		addExternalFileContentToTemplate(document, fileContentMap);
	}

	/**
	 * All icons go under the first containerDefinitionVersion element only; when the document has
	 * none, no fileContent elements are written.
	 */
	private void addExternalFileContentToTemplate(Document document, Map<String, String> fileContentMap) {
		NodeList containerDefinitionVersionNodes = document.getElementsByTagName(CONTAINER_DEFINITION_VERSION);
		if (containerDefinitionVersionNodes.getLength() > 0) {
			Node containerDefinitionNode = containerDefinitionVersionNodes.item(0);
			for (Map.Entry<String, String> entry : fileContentMap.entrySet()) {
				String fileBase64Content = entry.getValue();
				Element fileContentNode = document.createElement(FILE_CONTENT);
				containerDefinitionNode.appendChild(fileContentNode);
				fileContentNode.setAttribute(NAME, entry.getKey());
				fileContentNode.setTextContent(fileBase64Content);
			}
		}
	}
	
	/**
	 * Walks the whole tree through findAllChildren and collects category tree node icons by name.
	 * A name already in the map is not read again, and icons whose content is null or blank are
	 * left out.
	 */
	private void extractExternalFileContentToMap(DefinitionVersion definitionVersion,
			Map<String, String> fileContentMap) {

		if (definitionVersion instanceof CategoryTreeNodeDefinitionVersion) {
			CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion = (CategoryTreeNodeDefinitionVersion) definitionVersion;
			String fileName = categoryTreeNodeDefinitionVersion.getIconName();
			if (fileName != null && !fileContentMap.containsKey(fileName)) {
				String fileContent = getBase64FileContent(fileName);
				if (StringUtils.isNotBlank(fileContent)) {
					fileContentMap.put(fileName, fileContent);
				}
			}
		}
		for (DefinitionVersion child : definitionVersion.findAllChildren()) {
			extractExternalFileContentToMap(child, fileContentMap);
		}
	}

	/**
	 * Looks the icon up under the "icon" and "default" image location and returns it
	 * base64-encoded. A missing file is logged and gives null, while a read failure throws
	 * STORAGE_FILE_READ_ERROR.
	 */
	private String getBase64FileContent(String imageName) {
		URI fileUri= _imageStorageService.generateUri("icon", imageName,
				"default");
		FileInfo imageFileInfo = _fileStorageService.findFileInfo(fileUri);
		
		if (imageFileInfo != null) {
			try (InputStream imageStream = _fileStorageService.getFile(imageFileInfo)) {
				byte[] iconContent = IOUtils.toByteArray(imageStream);
				imageStream.close();
				return DatatypeConverter.printBase64Binary(iconContent);
			} catch (IOException ex) {
				throw new BusinessProcessServiceException(DefinitionServiceErrorCode.STORAGE_FILE_READ_ERROR, new Object[] { imageName,ex.getMessage() });
			}
		} else {
			LOG.warn("Image file '" + imageName + "' was not found");
			return null;
		}
	}

	/**
	 * Returns one (file name, base64 content) pair per fileContent element anywhere in the
	 * document; each such element is expected to carry a name attribute.
	 */
	public Collection<Pair<String, String>> extractContainerFilesFromTemplate(Document templateDocument) {
		Collection<Pair<String, String>> images = new ArrayList<Pair<String, String>>();
		NodeList fileContentDefinitionNodes = XmlUtils.queryMultipleNodes(FILE_CONTENT_NODE, templateDocument);
		String fileContentBase64;
		for (int i = 0; i < fileContentDefinitionNodes.getLength(); i++) {
			Node fileContentDefinitionNode = fileContentDefinitionNodes.item(i);
			String originalFileName = fileContentDefinitionNode.getAttributes().getNamedItem(NAME).getNodeValue();
			fileContentBase64 = fileContentDefinitionNode.getTextContent();
			images.add(new Pair<String, String>(originalFileName, fileContentBase64));
		}
		return images;
	}

	/**
	 * Decodes each icon and saves it only when no file already exists at the URI built from the
	 * URL-encoded name, so existing icons are never overwritten. For example, "my icon.png" is
	 * looked up as "my+icon.png", while the save is made under the original name.
	 */
	private void restoreContainerFilesFromTemplate(Iterable<Pair<String, String>> files) {
		String originalFileName;
		String fileContentBase64;
		for (Pair<String,String> file : files) {
			originalFileName = file.getFirstElement();
			fileContentBase64 = file.getSecondElement();
			byte[] fileContent = DatatypeConverter.parseBase64Binary(fileContentBase64);
			
			try(InputStream imageStream = new ByteArrayInputStream(fileContent)) {
				String encodedName = URLEncoder.encode(originalFileName, UTF_8);

				URI imageUri = _imageStorageService.generateUri("icon", encodedName,
						"default");
				FileInfo existingFile = _fileStorageService.findFileInfo(imageUri);
				if (existingFile == null) {
					_imageStorageService.saveImage(imageStream, originalFileName, "icon", "default", false);
				}
			} catch (IOException e) {
				// A failure here is only logged and the loop goes on with the next file.
				LOG.error("Unexpected error while closing the stream", e);
			}
		}
	}
	
	/**
	 * Creates a root template element with type and name attributes, and children in this order:
	 * reports, savedSearches, translations (each an empty element when its node is null) and
	 * containers. The node is copied into containers only when it is a containerDefinitionVersion
	 * element. The subtype name is read from it only for CONTAINER templates, otherwise the
	 * attribute gets null.
	 */
	public static Document buildTemplateXmlDocument(TemplatePackageType type, String name, Node reportsNode, Node savedSearchesNode, Node translations, Node node) {
		Document doc = XmlUtils.createEmptyDocument();
		Element template = doc.createElement(TEMPLATE);
		template.setAttribute(TYPE, type.toString());
		template.setAttribute(NAME, name);
		
		appendNode("reports", reportsNode, template, doc);
		appendNode("savedSearches", savedSearchesNode, template, doc);
		appendNode("translations", translations, template, doc);

		String definitionSubtypeName = null;
		
		Node nodeContainers = doc.createElement(CONTAINERS);
		template.appendChild(nodeContainers);
		if (node.getNodeName().equals(CONTAINER_DEFINITION_VERSION)) {
			nodeContainers.appendChild(doc.importNode(node, true));
			if (type == TemplatePackageType.CONTAINER) {
				definitionSubtypeName = TemplatePackage.getDefinitionSubtypeNameFromXmlNode(node);
			}
		}
		template.setAttribute(DEFINITION_SUBTYPE_NAME, definitionSubtypeName);
		
		template.appendChild(nodeContainers);
		doc.appendChild(template);

		// The version attribute is set on the root, so it has to be attached to the document
		// first.
		addTemplateVersionInformation(doc, "3.0");
		
		return doc;
	}

	/**
	 * Nodes from another Document must be imported before they can be appended; the deep import
	 * copies the whole subtree, so the source document is left unchanged.
	 */
	private static void appendNode(String tagName, Node node, Element template, Document doc) {
		if (node == null) {
			Node nodeBlankTranslations = doc.createElement(tagName);
			template.appendChild(nodeBlankTranslations);
		} else {
			template.appendChild(doc.importNode(node, true));
		}
	}
	
	/**
	 * Assigns a new UUID to the container definition and to each item definition that has a blank
	 * export GUID. Existing export GUIDs are kept, so a later template with the same GUIDs still
	 * matches.
	 */
	public void initTemplateExportGuids(ContainerDefinitionVersion container){
		if(StringUtils.isBlank(container.getDefinition().getTemplateExportGuid())){
			container.getDefinition().setTemplateExportGuid(UuidUtils.generateUuid());
		}
		for(ItemDefinitionVersion item : container.findItemDefinitionVersions()){
			if(StringUtils.isBlank(item.getDefinition().getTemplateExportGuid())){
				item.getDefinition().setTemplateExportGuid(UuidUtils.generateUuid());
			}
		}
	}
	
	public ContainerTemplate newContainerTemplateFromXml(String xmlContent) {
		Document document = XmlUtils.createDocument(xmlContent);
		return newContainerTemplateFromXml(document);
	}
	
	/**
	 * The root type attribute must be CONTAINER: an unknown name makes valueOf throw, and any
	 * other type fails Validate. The subtype is resolved from definitionSubtypeName, and the
	 * stored content is the document serialized again as a string.
	 */
	public ContainerTemplate newContainerTemplateFromXml(Document document) {
		Node rootElement = document.getDocumentElement();
		
		String typeName = XmlUtils.getAttributeValueFromNode(rootElement, TYPE);
		TemplatePackageType type = TemplatePackageType.valueOf(typeName);
		Validate.isTrue(type == TemplatePackageType.CONTAINER);
		
		ContainerTemplate result = new ContainerTemplate();
		
		result.setType(type);

		String definitionSubtypeName = XmlUtils.getAttributeValueFromNode(rootElement, DEFINITION_SUBTYPE_NAME);
		DefinitionSubtype subtype = _defaultContainerDefinitionService.getDefinitionSubtypeByName(definitionSubtypeName);
		result.setDefinitionSubtype(subtype);

		String externalName = XmlUtils.getAttributeValueFromNode(rootElement, NAME);
		result.setName(externalName);
		
		String internalName = XmlUtils.getAttributeValueFromNode(rootElement, INTERNAL_NAME);
		result.setInternalName(internalName);
		
		String content = XmlUtils.convertDocumentToString(document);
		result.setContent(content);
		
		return result;
	}
	
	/**
	 * Merges a template into an existing container. The template must have the same subtype and
	 * export GUID as the container, and the container must be DRAFT. Items are then matched, added
	 * or deleted, category tree nodes are merged, and selected container properties are copied.
	 * After a non-recursive update, icons are restored, non-item children are replaced, and
	 * associations are re-linked.
	 */
	public void applyTemplateToExistingContainer(ContainerTemplate containerTemplate, Long containerDefinitionVersionId) {
		Map<String, String> guidsReplaceMap = new HashMap<String, String>();
		Collection<Pair<String, String>> associations = extractRelationshipAssociations(containerTemplate.getDocument());
		Collection<Pair<String,String>> files = extractContainerFilesFromTemplate(containerTemplate.getDocument());
		ContainerDefinitionVersion newContainer = _containerDefinitionBuilder.buildContainer(containerTemplate, false, guidsReplaceMap);
		ContainerDefinitionVersion container = _defaultContainerDefinitionService.getContainerDefinitionVersionById(containerDefinitionVersionId);
		validateTemplateApplication(newContainer, container);

		// When the template's container GUID is not already a key, the map entry that points at
		// the newly built container's definition GUID is redirected to the existing container, so
		// associations to the container reach the persisted one.
		if(!guidsReplaceMap.containsKey(container.getDefinitionGuid())) {
			updateGuidsReplaceMap(guidsReplaceMap, newContainer, container);
		}

		for (ItemDefinitionVersion newItem : newContainer.findItemDefinitionVersions()) {
			addOrUpdateTemplateItem(newItem, container.findItemDefinitionVersions(), containerDefinitionVersionId, guidsReplaceMap);
		}
		// Existing items with no template item of the same export GUID are deleted; an item whose
		// export GUID is null never matches and is always deleted.
		for (ItemDefinitionVersion oldItem : container.findItemDefinitionVersions()) {
			boolean found = false;
			for (ItemDefinitionVersion newItem : newContainer.findItemDefinitionVersions()) {
				if (oldItem.getDefinition().getTemplateExportGuid() != null &&
						oldItem.getDefinition().getTemplateExportGuid().equals(newItem.getDefinition().getTemplateExportGuid())) {
					found = true;
					break;
				}
			}
			if (!found) {
				_defaultContainerDefinitionService.deleteItemDefinitionVersion(oldItem.getId());
			}
		}
		
		_categoryTreeTemplateHelper.mergeCategoryTreeNodes(newContainer, container);
		
		container.setDescription(newContainer.getDescription());
		container.setItemTermName(newContainer.getItemTermName());
		container.setClean(false);
		container.setIsAssetCoreEnabledForWorkspace(newContainer.getIsAssetCoreEnabledForWorkspace());
		container.setUpdatedOn(newContainer.getUpdatedOn());
		container.setUpdatedBy(newContainer.getUpdatedBy());

		// The returned instance replaces the local reference, so every step below works on the
		// updated container.
		container = _defaultContainerDefinitionService.updateContainerNonRecursive(container);

		restoreContainerFilesFromTemplate(files);
		boolean needUpdate = replaceDirectChildrenExceptItems(container, newContainer);

		// Existing associations are merged into the list before relationships are re-added, so
		// links between surviving definitions are not created twice.
		mergeExistedAssociationsWithTemplateAssociations(associations, guidsReplaceMap, container);

		// Relationships are re-added and the container saved again only when non-item children
		// were actually replaced.
		if (needUpdate) {
			addRelationships(container, associations, guidsReplaceMap);
			_definitionVersionDao.update(container);
		}
	}

	/**
	 * Redirects the first key mapped to the new container's definition GUID so that it points to
	 * the existing container's definition GUID. For example, {T->N} with new GUID N and existing
	 * GUID E becomes {T->E}; when no entry holds N, the map is left unchanged.
	 */
	private void updateGuidsReplaceMap(Map<String, String> guidsReplaceMap, ContainerDefinitionVersion newContainer,
									   ContainerDefinitionVersion container) {
		String oldDefinitionGuid = null;
		for (Map.Entry<String, String> stringStringEntry : guidsReplaceMap.entrySet()) {
			if (stringStringEntry.getValue().equals(newContainer.getDefinitionGuid())) {
				oldDefinitionGuid = stringStringEntry.getKey();
				break;
			}
		}
		if (oldDefinitionGuid != null) {
			guidsReplaceMap.replace(oldDefinitionGuid, container.getDefinitionGuid());
		}
	}

	/**
	 * Pairs are (to GUID, from GUID). Each end is looked up in the existing container by its raw
	 * GUID first, then by its mapped GUID. When both ends are found, a pair of their real
	 * definition GUIDs is collected, and the collected pairs are appended only after the loop so
	 * the collection is not modified while it is being iterated.
	 */
	void mergeExistedAssociationsWithTemplateAssociations(Collection<Pair<String, String>> associations, Map<String, String> guidsReplaceMap, ContainerDefinitionVersion container) {
		Collection<Pair<String, String>> associationGuids = new ArrayList<Pair<String, String>>();
		for (Pair<String, String> pair : associations) {
			String oldFromDefGuid = pair.getSecondElement();
			String oldToDefGuid = pair.getFirstElement();
			DefinitionVersion fromDV = findDefinitionVersionRecursivelyByDefinitionGuid(container, oldFromDefGuid);
			if (fromDV == null) {
				fromDV = findDefinitionVersionRecursivelyByDefinitionGuid(container, guidsReplaceMap.get(oldFromDefGuid));
			}
			DefinitionVersion toDV = findDefinitionVersionRecursivelyByDefinitionGuid(container, oldToDefGuid);
			if (toDV == null) {
				toDV = findDefinitionVersionRecursivelyByDefinitionGuid(container, guidsReplaceMap.get(oldToDefGuid));
			}
			if (toDV != null && fromDV != null) {
				associationGuids.add(new Pair<String, String>(toDV.getDefinitionGuid(), fromDV.getDefinitionGuid()));
				//add to replace map to do not duplicate associations
				guidsReplaceMap.put(toDV.getDefinitionGuid(), toDV.getDefinitionGuid());
				guidsReplaceMap.put(fromDV.getDefinitionGuid(), fromDV.getDefinitionGuid());
			}
		}
		associations.addAll(associationGuids);
	}

	/**
	 * Replaces direct children definition versions (except item definition versions) with definition version from template.
	 * @return Whether container need to be updated
	 */
	boolean replaceDirectChildrenExceptItems(ContainerDefinitionVersion container, ContainerDefinitionVersion newContainer) {
		// Non-item children are deleted recursively from storage before being detached.
		boolean doUpdatecontainer = false;

		// Items are skipped here because they were already merged one by one through
		// addOrUpdateTemplateItem.
		for (DefinitionVersion dv: container.findAllChildren()) {
			if (dv instanceof ItemDefinitionVersion) {
				continue;
			} 
			
			_definitionDeleteHelper.deleteDefinitionVersionRecursively(dv);
			dv.remove();
			doUpdatecontainer = true;
		}

		for (DefinitionVersion dv : newContainer.findAllChildren()){
			if (dv instanceof ItemDefinitionVersion) {
				continue;
			}
			// Each template child is cut from its template-side relations before being attached
			// under the existing container.
			dv.removeFromDefinitionRelations();
			container.addChildDefinitionVersion(dv);
			doUpdatecontainer = true;
		}
		return doUpdatecontainer;
	}

	public ContainerTemplate findContainerTemplateByName(DefinitionSubtype subtype, String templateName) {
		return _templatePackageDao.findContainerTemplateByName(subtype, templateName);
	}
	
	public ItemTemplate findDefaultItemTemplate(DefinitionSubtype subtype) {
		return (ItemTemplate)_templatePackageDao.findDefaultTemplate(subtype, TemplatePackageType.ITEM);
	}
	
	public ContainerTemplate findDefaultContainerTemplate(DefinitionSubtype subtype) {
		return (ContainerTemplate)_templatePackageDao.findDefaultTemplate(subtype, TemplatePackageType.CONTAINER);
	}
	
	/**
	 * Builds a (to, from) pair for each associatedDefinition element. The to side is its guid
	 * attribute, and the from side is the guid of the definition element under the same parent.
	 * For example, a parent containing definition guid "D" and associatedDefinition guid "X"
	 * yields (X, D).
	 */
	public Collection<Pair<String, String>> extractRelationshipAssociations(Document templateDocument) {
		Collection<Pair<String, String>> assosiations = new ArrayList<Pair<String, String>>();
		NodeList associatedDefinitionNodes = XmlUtils.queryMultipleNodes(ASSOCIATED_DEFINITION_NODES, templateDocument);
		for (int i = 0; i < associatedDefinitionNodes.getLength(); i++) {
			Node associatedDefinitionNode = associatedDefinitionNodes.item(i);
			
			String toDefinitionGuid = associatedDefinitionNode.getAttributes().getNamedItem(GUID).getNodeValue();
			
			Node definitionVersionNode = associatedDefinitionNode.getParentNode();
			Node definitionNode = XmlUtils.querySingleNode(DEFINITION, definitionVersionNode);
			String fromDefinitionGuid = definitionNode.getAttributes().getNamedItem(GUID).getNodeValue();

			assosiations.add(new Pair<String, String>(toDefinitionGuid, fromDefinitionGuid));
		}
		return assosiations;
	}

	/**
	 * Resolves against a single tree, with draft targets allowed.
	 */
	private void addRelationships(DefinitionVersion definitionVersion, Iterable<Pair<String, String>> associations, Map<String, String> guidsReplaceMap){
		addRelationshipAssociations(Arrays.asList(definitionVersion), associations, guidsReplaceMap, false);
	}
	
	/**
	 * For each (to, from) pair, both GUIDs are remapped. The from version is taken from the first
	 * tree that contains it, and pairs whose from side is found in none of them are skipped
	 * silently. The to version is resolved through findAssociatedDefinitionVersion. An existing
	 * link to the same definition is skipped, and the association type then decides between
	 * linking, doing nothing (null) or throwing.
	 */
	public void addRelationshipAssociations(Iterable<DefinitionVersion> definitionVersions, Iterable<Pair<String, String>> associations, Map<String, String> guidsReplaceMap, boolean activeOnly) {
		for (Pair<String, String> association : associations) {
			String originalAssociatedDefinitionGuid = association.getFirstElement();
			String associatedDefinitionGuid = getRemappedGuid(guidsReplaceMap, originalAssociatedDefinitionGuid);
			String originalDefinitionGuid = association.getSecondElement();
			String definitionGuid = getRemappedGuid(guidsReplaceMap, originalDefinitionGuid);
			
			DefinitionVersion fromDefinitionVersion = null;
			for (DefinitionVersion definitionVersion : definitionVersions) {
				fromDefinitionVersion = findDefinitionVersionRecursivelyByDefinitionGuid(definitionVersion, definitionGuid);
				if (fromDefinitionVersion != null) {
					break;
				}
			}
			if (fromDefinitionVersion != null) {
				DefinitionVersion toDefinitionVersion = findAssociatedDefinitionVersion(activeOnly, associatedDefinitionGuid, definitionVersions);
				
				if (toDefinitionVersion != null) {
					boolean toDefinitionIsAlreadyAssociated = false;
					List<DefinitionVersion> associatedVersion = _defaultContainerDefinitionService.findAssociatedDefinitionVersions(fromDefinitionVersion);
					for (DefinitionVersion alreadyAssociatedDefinitionVersion : associatedVersion) {
						// Comparison is by definition GUID, so a link to any version of the same
						// definition counts as a duplicate.
						if (alreadyAssociatedDefinitionVersion.getDefinition().getGuid().equals(toDefinitionVersion.getDefinition().getGuid())) {
							toDefinitionIsAlreadyAssociated = true;
							break;
						}
					}
					if (toDefinitionIsAlreadyAssociated) {
						LOG.debug("Assiciation already added, skipping: originalDefinitionGuid={0}, originalAssociatedDefinitionGuid={1}, fromDefinitionVersion.definitionType={2}, toDefinitionVersion.defintionType={3}", 
								originalDefinitionGuid, originalAssociatedDefinitionGuid, fromDefinitionVersion.getDefinition().getDefinitionType().toString(), toDefinitionVersion.getDefinition().getDefinitionType().toString());
						continue;
					}
					
					AssociationType associationType = calculateAssociationTypeForAssociation(fromDefinitionVersion, toDefinitionVersion);
					if (associationType != null) {
						fromDefinitionVersion.associateWithDefinitionVersion(toDefinitionVersion, associationType);
						LOG.debug("Assiciation added: originalDefinitionGuid={0}, originalAssociatedDefinitionGuid={1}, fromDefinitionVersion.definitionType={2}, toDefinitionVersion.defintionType={3}, toDefinitionVersion.DefinitionVersionStatus={4}", 
								originalDefinitionGuid, originalAssociatedDefinitionGuid, fromDefinitionVersion.getDefinition().getDefinitionType().toString(), toDefinitionVersion.getDefinition().getDefinitionType().toString(), toDefinitionVersion.getDefinitionVersionStatus());
					}
				} else {
					LOG.debug("To definition version was not found: originalDefinitionGuid={0}, originalAssociatedDefinitionGuid={1}, fromDefinitionVersion.definitionType={2}", 
							originalDefinitionGuid, originalAssociatedDefinitionGuid, fromDefinitionVersion.getDefinition().getDefinitionType().toString());
				}
			}
		}
	}
	
	/**
	 * With activeOnly false, the given trees are searched, and the loop stops at the first DRAFT
	 * hit. A non-draft hit does not stop it, so the value kept comes from the last tree searched.
	 * If the result is still null, the ACTIVE version is fetched by definition GUID.
	 */
	private DefinitionVersion findAssociatedDefinitionVersion(boolean activeOnly, String associatedDefinitionGuid, Iterable<DefinitionVersion> definitionVersions) {
		DefinitionVersion toDefinitionVersion = null;

		if (!activeOnly) {
			for (DefinitionVersion definitionVersion : definitionVersions) {
				toDefinitionVersion = findDefinitionVersionRecursivelyByDefinitionGuid(definitionVersion, associatedDefinitionGuid);
				if (toDefinitionVersion != null && toDefinitionVersion.getDefinitionVersionStatus().equals(DefinitionVersionStatus.DRAFT)) {
					break;
				}
			}
		}

		if (toDefinitionVersion == null) {
			// The active lookup runs inside a cache access scope that is closed in finally even
			// when the lookup throws.
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
			try {
				toDefinitionVersion = _defaultContainerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(associatedDefinitionGuid,
						DefinitionVersionStatus.ACTIVE);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		return toDefinitionVersion;
	}

	/**
	 * Wraps each container node of the package in its own CONTAINER template document, named from
	 * its externalName setting and with empty reports, searches and translations. Each document is
	 * then parsed into a ContainerTemplate, which resolves the subtype.
	 */
	public Collection<ContainerTemplate> extractContainerTemplatesFromPackage(TemplatePackage businessProcessTemplate) {
		Collection<ContainerTemplate> containerTemplates = new ArrayList<ContainerTemplate>();
		
		NodeList nodes = businessProcessTemplate.getContainerXmlNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String name = getContainerNameFromContainerXmlNode(node);
			Document doc = buildTemplateXmlDocument(TemplatePackageType.CONTAINER, name, null, null, null, node);
			ContainerTemplate containerTemplate = newContainerTemplateFromXml(doc);
			containerTemplates.add(containerTemplate);
		}

		return containerTemplates;
	}
	
	/**
	 * Reads the text of the value element next to the externalName key, so each container node
	 * must have that setting with a non-empty value.
	 */
	private String getContainerNameFromContainerXmlNode(Node node) {
		Node externalNameKeyNode = XmlUtils.querySingleNode(EXTERNAL_NAME_XPATH, node);
		Node externalNameValueNode = XmlUtils.querySingleNode(VALUE, externalNameKeyNode.getParentNode());
		return externalNameValueNode.getFirstChild().getNodeValue();
	}
	
	public Collection<SearchQuery> extractSearchQueriesFromTemplate(Document document) {
		return _searchTemplateHelper.extractSearchQueriesFromTemplate(document);
	}
	
	public Collection<ReportDO> extractReportsFromTemplate(Document template) {
		return _reportTemplateHelper.extractReportsFromTemplate(template);
	}
	
	/**
	 * Returns the input GUID unchanged when the map has no entry for it.
	 */
	private String getRemappedGuid(Map<String, String> guidsReplaceMap, String guid){
		String remappedGuid = guid;
		if(guidsReplaceMap.containsKey(guid)){
			remappedGuid	= guidsReplaceMap.get(guid);
		}
		return remappedGuid;
	}
	
	/**
	 * Searches depth-first through to-definition relations and returns the first version whose
	 * definition GUID (not version GUID) matches. A null root or a null GUID yields null.
	 */
	private DefinitionVersion findDefinitionVersionRecursivelyByDefinitionGuid(DefinitionVersion definitionVersion, String definitionGuid) {
		if (definitionVersion != null) {
			if (definitionVersion.getDefinitionGuid().equals(definitionGuid)) {
				return definitionVersion;
			} else {
				DefinitionVersion foundDefinitionVersion = null;
				for (DefinitionRelation definitionRelation : definitionVersion.getToDefinitionRelations()) {
					foundDefinitionVersion = findDefinitionVersionRecursivelyByDefinitionGuid(definitionRelation.getToDefinitionVersion(), definitionGuid);
					if (foundDefinitionVersion != null) {
						break;
					}
				}
				return foundDefinitionVersion;
			}
		} else {
			return null;
		}
	}

	/**
	 * Throws UNSUPPORTED_TEMPLATE_VERSION when TemplatePackage does not support the template's
	 * version.
	 */
	public void validateTemplateVersion(TemplatePackage template) {
		String templateVersion = template.getTemplateVersion();
		if (!TemplatePackage.isSupportedVersion(templateVersion)) {
			throw new BusinessProcessServiceException(DefinitionServiceErrorCode.UNSUPPORTED_TEMPLATE_VERSION, new Object[] { templateVersion });
		}
	}
	
	/**
	 * Calculates the association type for association between the from and to definition versions without requiring that the specified association
	 * is allowed.  If the from and to association is not allowed, than a <code>DefinitionServiceException</code> is thrown.
	 * 
	 * @param fromVersion the from associated definition version.
	 * @param toVersion the to associated definition version to which the from definition version is to be associated.
	 * @return the calculated association type.
	 */
	private AssociationType calculateAssociationTypeForAssociation (DefinitionVersion fromVersion, DefinitionVersion toVersion) {
		// The classes are compared exactly with equals, so a subclass never matches any branch
		// below.
		Class<? extends DefinitionVersion> fromClass = fromVersion.getClass();
		Class<? extends DefinitionVersion> toClass = toVersion.getClass();
		
		// Item to item gives MASTER_CONTACT, relationship or link type holder to link type gives
		// LINK_TYPE, relationship to item gives ITEM_LEVEL_LINK and relationship to container
		// gives CONTAINER_LEVEL_LINK.
		if (fromClass.equals(ItemDefinitionVersion.class) && toClass.equals(ItemDefinitionVersion.class)) {
			return AssociationType.MASTER_CONTACT;
		} else if (toClass.equals(LinkTypeDefinitionVersion.class) 
				&& (fromClass.equals(RelationshipDefinitionVersion.class) || fromClass.equals(LinkTypeHolderDefinitionVersion.class))) {
			return AssociationType.LINK_TYPE;
		} else if (fromClass.equals(RelationshipDefinitionVersion.class)) {
			if (toClass.equals(ItemDefinitionVersion.class)) {
				return AssociationType.ITEM_LEVEL_LINK;
			} else if (toClass.equals(ContainerDefinitionVersion.class)) {
				return AssociationType.CONTAINER_LEVEL_LINK;
			}
		} else if (fromClass.equals(ContainerDefinitionVersion.class) && toClass.equals(ContainerTypeDefinitionVersion.class) 
				|| fromClass.equals(ItemDefinitionVersion.class) && toClass.equals(ItemTypeDefinitionVersion.class)) {
			// Container to container type and item to item type return null, which makes
			// addRelationshipAssociations skip the pair without error.
			return null;
		}
		
		// Every other combination, including a relationship pointing to any other class, ends
		// here.
		throw new DefinitionServiceException(DefinitionServiceErrorCode.INVALID_TEMPLATE_ASSOCIATION, new Object[] { fromClass, toClass });
	}
	
	/**
	 * The subtype names must be equal, and so must the export GUIDs, which must also be non-null
	 * on the container. A mismatch throws APPLY_TEMPLATE_ID_MISMATCH. When they match, the
	 * container must be DRAFT, or Validate throws.
	 */
	private void validateTemplateApplication(ContainerDefinitionVersion containerFromTemplate, ContainerDefinitionVersion container){
		String newContainerSubtype = containerFromTemplate.getDefinition().getDefinitionSubtype().getName();
		String containerSubtype = container.getDefinition().getDefinitionSubtype().getName();
		if(!newContainerSubtype.equals(containerSubtype)){
			throw new DefinitionServiceException(DefinitionServiceErrorCode.CONTAINER_TYPE_DOESNT_MATCH_TEMPLATE_TYPE, new Object[]{containerSubtype, newContainerSubtype});
		}
		
		if(container.getDefinition().getTemplateExportGuid() != null && 
				container.getDefinition().getTemplateExportGuid().equals(containerFromTemplate.getDefinition().getTemplateExportGuid())){
			Validate.isTrue(container.getDefinitionVersionStatus() == DefinitionVersionStatus.DRAFT);
		} else{
			throw new DefinitionServiceException(DefinitionServiceErrorCode.APPLY_TEMPLATE_ID_MISMATCH);
		}
	}
}

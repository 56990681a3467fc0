/*
 * Builds new draft container and item definition versions from XML template nodes. Each build
 * unmarshals the node and clears persisted ids. It then gives every definition and definition
 * version a fresh GUID and records old-to-new pairs in a map. That map is used to rewrite GUIDs
 * held in configuration values and quick-template links, and the whole tree is marked DRAFT.
 * External names get a number suffix so they differ from same-subtype siblings. The GUID map is
 * shared state passed through the calls: GUID replacement must fill it before references are
 * rewritten from it.
 */
package com.lorlarix.footprints.business.container.builder;

import com.lorlarix.footprints.business.container.ContainerCreationLInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.definition.TemplateHelper;
import com.lorlarix.footprints.business.container.definition.porting.SystemPortingHelper;
import com.lorlarix.footprints.core.dataaccess.SchemaNameGenerator;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateLinkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Node;

@Component
public class DefaultContainerDefinitionBuilder {    

    /**
     * Constants
     */
    private static final Log LOG = LogFactory.getLog();
    /**
     * updateGuidsRecursive puts this in front of a replacement GUID when the old definition GUID
     * was already in the map, and reference rewriting logs any reference that lands on such a
     * GUID.
     */
    private static final String DUPLICATE_GUID_PREFIX = "DUPLICAT-";

    /**
     * Dependencies
     */
    @Autowired
    private DefinitionSubtypeFinder _definitionSubtypeFinder;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired    
    private TemplateHelper _templateHelper;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private SchemaNameGenerator _schemaNameGenerator;
    
    /**
     * Of the passed item, only its subtype, external name and description are used; the result is
     * a new tree unmarshalled from the subtype's default item template. Validate throws
     * NullPointerException when there is no default template or the XML yields null. Because the
     * GUID map is local, references are rewritten only among GUIDs of this new item tree.
     */
    public ItemDefinitionVersion buildItem(ItemDefinitionVersion item, ContainerDefinitionVersion containerDefVer) {

        Set<String> allItemNamesThatHaveSameSubtype = getExternalNamesOfAllItemsThatHaveSameSubtype(containerDefVer, item.getDefinition().getDefinitionSubtype());
        
        TemplatePackage templatePackage = _templateHelper.findDefaultItemTemplate(item.getDefinition().getDefinitionSubtype());

        Validate.notNull(templatePackage);
        _templateHelper.validateTemplateVersion(templatePackage);
        Node itemNode = templatePackage.getItemXmlNode();

        ItemDefinitionVersion newItem = SystemPortingHelper.unmarshall(itemNode, ItemDefinitionVersion.class);
        
        Validate.notNull(newItem);
        newItem.prepareRelationsRecursive(newItem.getToDefinitionVersionRelations());
        
        // clear ids
        clearIdsRecursive(newItem);

        // handle names
        addToExternalNameSerialNumberSuffix(newItem, allItemNamesThatHaveSameSubtype, item.getExternalName());
        newItem.setDescription(item.getDescription());
        
        // replace GUIDs with new generated
        Map<String, String> guidsReplaceMap = new HashMap<>();
        // Must run before updateGuidReferencesInItem, which reads the old-to-new pairs recorded
        // here.
        updateGuidsRecursive(newItem, guidsReplaceMap);
        // update references on items to match updated GUIDSs of its references entities
        updateGuidReferencesInItem(newItem, guidsReplaceMap);
        
        updateDefinitionVersionStatusToDraftRecursive(newItem);
        
        // Items built here always get new template export GUIDs, for the item definition and each
        // field definition. Within buildContainer, this happens only when building from a default
        // template.
        updateTemplateExportGuid(newItem);

        return newItem;
    }

    /**
     * Subtypes are compared with equals against items already in the container; the new item is
     * not yet among them.
     */
    private Set<String> getExternalNamesOfAllItemsThatHaveSameSubtype(ContainerDefinitionVersion containerDefVer, DefinitionSubtype definitionSubtype) {
        Collection<ItemDefinitionVersion> itemDefinitionVersions = containerDefVer.findItemDefinitionVersions();
        Set<String> externalNames = new HashSet<>();
        for (ItemDefinitionVersion definitionVersion : itemDefinitionVersions) {
            if (definitionVersion.getDefinition().getDefinitionSubtype().equals(definitionSubtype)) {
                externalNames.add(definitionVersion.getExternalName());
            }
        }
        return externalNames;
    }

    /**
     * A template with a null id counts as custom and one with an id as default, so the flag is
     * passed inverted. Validate throws when containerType is null or empty, or names no subtype. A
     * DefinitionServiceException is raised when the template's own subtype differs from the
     * requested one.
     */
    public ContainerDefinitionVersion buildContainer(ContainerCreationLInfo containerCreationLInfo, Map<String, String> guidsReplaceMap,
            ContainerTemplate containerTemplate) {

        String containerType = containerCreationLInfo.getContainerType();
        Validate.notEmpty(containerType);

        DefinitionSubtype subtype = _definitionSubtypeFinder.getDefinitionSubtypeByName(containerType);
        Validate.notNull(subtype);

        boolean isFromCustomTemplate = true;
        if (containerTemplate.getId() != null) {
            isFromCustomTemplate = false;
        }

        ContainerDefinitionVersion container = buildContainer(containerTemplate, !isFromCustomTemplate, guidsReplaceMap);

        if (!container.getDefinition().getDefinitionSubtype().equals(subtype)) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.CONTAINER_TYPE_DOESNT_MATCH_TEMPLATE_TYPE, subtype.getName(), container
                    .getDefinition().getDefinitionSubtype().getName());
        }

        // Only DRAFT containers of the same subtype take part in the name numbering.
        Set<String> containerExternalNames = getExternalNamesOfAllContainersThatHaveSameSubtype(container);
        addToExternalNameSerialNumberSuffix(container, containerExternalNames, containerCreationLInfo.getExternalName());

        container.setDescription(containerCreationLInfo.getDescription());
        container.setListsOfProhibitedFileExtensions(containerCreationLInfo.getProhibitedFileExtensions());
        container.setItemTerm(containerCreationLInfo.getItemTerm());
        container.setItemTermPluralName(containerCreationLInfo.getPluralItemTermName());

        return container;
    }

    private Set<String> getExternalNamesOfAllContainersThatHaveSameSubtype(ContainerDefinitionVersion container) {
        List<ContainerL> allLightcontainers = _containerDefinitionService.findLightweightContainersBySubtypeAndStatus(
                container.getDefinition().getDefinitionSubtype(), DefinitionVersionStatus.DRAFT, -1, -1);
        Set<String> containerExternalNames = new HashSet<String>();
        for (ContainerL contL : allLightcontainers) {
            containerExternalNames.add(contL.getExternalName());
        }
        return containerExternalNames;
    }

    /**
     * A non-blank user name is used as given, without a uniqueness check. With a blank name and no
     * siblings, the template name stays. Otherwise the suffix starts at sibling count plus one:
     * with siblings {"Tickets"} the size is 1, so the result is "Tickets 2". With {"Tickets 2"},
     * the first try "Tickets 2" clashes. The loop's post-increment then builds "Tickets 2" once
     * more before reaching "Tickets 3".
     */
    private <T extends DefinitionVersion> void addToExternalNameSerialNumberSuffix(T version, Set<String> allItemNamesThatHaveSameSubtype, String userExternalName) {
        if (StringUtils.isBlank(userExternalName)) {
            int externalNameSuffix = allItemNamesThatHaveSameSubtype.size() + 1;
            String externalName;
            if (allItemNamesThatHaveSameSubtype.isEmpty()) {
                externalName = version.getExternalName();                
            } else {
                externalName = version.getExternalName() + " " + externalNameSuffix;
            }
            while (allItemNamesThatHaveSameSubtype.contains(externalName)) {
                externalName = version.getExternalName() + " " + externalNameSuffix++;
            }
            version.setExternalName(externalName);
        } else {
            version.setExternalName(userExternalName);
        }
    }

    /**
     * Created and updated times share one UTC timestamp, and both user fields hold the session id.
     * IsCreatedFromTemplate is true only when isFromDefaultTemplate is false.
     */
    public ContainerDefinitionVersion buildContainer(ContainerTemplate containerTemplate, boolean isFromDefaultTemplate, Map<String, String> guidsReplaceMap) {

        Node containerNode = containerTemplate.getContainerXmlNode();

        ContainerDefinitionVersion container = SystemPortingHelper.unmarshall(containerNode, ContainerDefinitionVersion.class);
        fixContainerAfterUnmarshalling(container, isFromDefaultTemplate, guidsReplaceMap);
        
        Long userId = getSessionPrincipalId();
        DateTime currentDate = _systemTimeService.getCurrentUtcDateTime();
        container.setCreatedOn(currentDate);
        container.setUpdatedOn(currentDate);
        container.setCreatedBy(userId);
        container.setUpdatedBy(userId);
        container.setIsCreatedFromTemplate(!isFromDefaultTemplate);
        return container;        
    }
    
    /**
     * Acts only on containers; other versions are left unchanged. The subtype's next schema name
     * becomes the container's schema name and internal name, and each item in the container gets
     * the same value as its item schema name.
     */
    public void generateContainerSchemaName(DefinitionVersion version) {
        if (version instanceof ContainerDefinitionVersion) {
            ContainerDefinitionVersion container = (ContainerDefinitionVersion)version;
            String schemaName = _schemaNameGenerator.getNextSchemaName(container.getDefinition().getDefinitionSubtype());
            container.setContainerSchemaName(schemaName);
            container.setInternalName(schemaName);
            
            for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
                item.setItemSchemaName(schemaName);
            }
        }
    }

    /**
     * Steps run in order: relations are prepared, unsupported features are removed, ids are
     * cleared, GUIDs are replaced and then used to rewrite references, and the tree is set to
     * DRAFT. The share group is added after the GUID and status passes. It is therefore not walked
     * by them: it keeps the GUIDs and DRAFT status from makeDefaultShareGroupDefinitionVersion,
     * and its GUIDs are not in the map.
     */
    private void fixContainerAfterUnmarshalling(ContainerDefinitionVersion container, boolean isFromDefaultTemplate, Map<String, String> guidsReplaceMap) {
        
        container.prepareRelationsRecursive(container.getToDefinitionVersionRelations());
        removeNotSupportedFeatures(container);
        clearIdsRecursive(container);
        updateGuidsRecursive(container, guidsReplaceMap);
        updateGuidReferencesInContainer(container, guidsReplaceMap); 
        updateDefinitionVersionStatusToDraftRecursive(container);
        addShareGroupDefinitionIfMissing(container);
        if (isFromDefaultTemplate) {
            container.getDefinition().setTemplateExportGuid(UuidUtils.generateUuid());             
        }
        
        // For default templates, each item definition and its field definitions also get new
        // template export GUIDs.
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            if (isFromDefaultTemplate) {
                updateTemplateExportGuid(item);
            }
        }
    }

    /**
     * Nulls the id of the version and of its definition, then does the same for every descendant
     * from findAllChildren, so the copy carries no ids from the template.
     */
    private void clearIdsRecursive(DefinitionVersion definitionVersion) {
        definitionVersion.setId(null);
        definitionVersion.getDefinition().setId(null);
        for (DefinitionVersion child : definitionVersion.findAllChildren()) {
            clearIdsRecursive(child);
        }
    }
    
    /**
     * Only the container's direct relations are searched; a share group deeper in the tree does
     * not count, and a second one would then be added.
     */
    private void addShareGroupDefinitionIfMissing(ContainerDefinitionVersion container) {
        boolean shareGroupDefinitionVersionExists = false;
        for (DefinitionRelation definitionRelation : container.getToDefinitionRelations()) {
            DefinitionVersion definitionVersion = definitionRelation.getToDefinitionVersion();
            if (definitionVersion.getDefinition().getDefinitionType().equals(DefinitionType.SHARE_GROUP)) {
                shareGroupDefinitionVersionExists = true;
                break;
            }
        }
        if (!shareGroupDefinitionVersionExists) {
            container.addChildDefinitionVersion(makeDefaultShareGroupDefinitionVersion());
        }
    }
    
    /**
     * The definition name, description and external name all take the share group type's enum
     * name. The definition and the version get separate random GUIDs.
     */
    public static ShareGroupDefinitionVersion makeDefaultShareGroupDefinitionVersion() {
        
        Definition definition = new Definition();
        DefinitionType definitionType = DefinitionType.getDefinitionTypeByClass(ShareGroupDefinitionVersion.class);
        definition.setDefinitionType(definitionType);
        definition.setGuid(UuidUtils.generateUuid());
        definition.setName(definitionType.name());
        
        ShareGroupDefinitionVersion shareGroupDefinitionVersion = new ShareGroupDefinitionVersion();
        shareGroupDefinitionVersion.setDefinition(definition);
        shareGroupDefinitionVersion.setDescription(definitionType.name());
        shareGroupDefinitionVersion.setExternalName(definitionType.name());
        shareGroupDefinitionVersion.setGuid(UuidUtils.generateUuid());
        shareGroupDefinitionVersion.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
        
        return shareGroupDefinitionVersion;
    }
    
    /**
     * Each version gets a new definition GUID and a new version GUID, and the map records old to
     * new. An old definition GUID already in the map, from earlier in this walk or an earlier call
     * with the same map, gets a marked GUID and an error log, and its entry is overwritten. A
     * blank one skips the marker but still overwrites. A repeated old version GUID gets a new GUID
     * but keeps its first mapping. A null version GUID is mapped the first time it is seen.
     */
    public void updateGuidsRecursive(DefinitionVersion definitionVersion, Map<String, String> guidsReplaceMap) {
        String oldDefinitionGuid = definitionVersion.getDefinitionGuid();
        String newDefinitionGuid = UuidUtils.generateUuid();
        if (guidsReplaceMap.containsKey(oldDefinitionGuid) && StringUtils.isNotBlank(oldDefinitionGuid)) {
            newDefinitionGuid = insertDuplicationMarkerPrefix(newDefinitionGuid);
            LOG.error("Duplicate definition GUID: {0} (replaced with {1})", oldDefinitionGuid, newDefinitionGuid);
        }

        definitionVersion.setDefinitionGuid(newDefinitionGuid);
        guidsReplaceMap.put(oldDefinitionGuid, newDefinitionGuid);

        // A non-blank notification template group GUID gets a fresh mapping, so references to it
        // in configuration values are rewritten along with the rest.
        if (definitionVersion instanceof NotificationTemplateDefinitionVersion) {
            String oldGroupGuid = ((NotificationTemplateDefinitionVersion) definitionVersion).getTemplateGroupGuid();
            if (StringUtils.isNotBlank(oldGroupGuid)) {
                String newGrouopGuid = UuidUtils.generateUuid();
                guidsReplaceMap.put(oldGroupGuid, newGrouopGuid);
            }
        }

        String newDefinitionVersionGuid = UuidUtils.generateUuid();
        String oldDefinitionVersionGuid = definitionVersion.getGuid();
        definitionVersion.setGuid(newDefinitionVersionGuid);
        definitionVersion.reinitializeRelations();
        if (guidsReplaceMap.containsKey(oldDefinitionVersionGuid)) {
            if (StringUtils.isNotBlank(oldDefinitionVersionGuid)) {
                LOG.error("Duplicate definitionVersion GUID: {0} (replaced with {1})", oldDefinitionVersionGuid,newDefinitionVersionGuid);              
            }
        } else {
            guidsReplaceMap.put(oldDefinitionVersionGuid, newDefinitionVersionGuid);
        }

        // Children are walked after the parent's entries are recorded, so a child repeating a
        // parent's definition GUID counts as a duplicate.
        for (DefinitionVersion child : definitionVersion.findAllChildren()) {
            updateGuidsRecursive(child, guidsReplaceMap);
        }
    }

    /**
     * Drops everything up to and including the first hyphen and puts the prefix in its place.
     * "aaaaaaaa-bbbb-cccc-…" becomes "DUPLICAT-bbbb-cccc-…", keeping the length when the first
     * group has eight characters. With no hyphen, indexOf gives -1 and the prefix goes before the
     * whole string.
     */
    static String insertDuplicationMarkerPrefix(String guid) {
        return DUPLICATE_GUID_PREFIX + guid.substring(guid.indexOf('-') + 1);
    }

    public static void updateDefinitionVersionStatusToDraftRecursive(DefinitionVersion definitionVersion) {
        definitionVersion.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
        for (DefinitionVersion child : definitionVersion.findAllChildren()) {
            updateDefinitionVersionStatusToDraftRecursive(child);
        }
    }

    /**
     * Only item subtrees are visited; the container's own configuration values are not handed to
     * the rewrite here.
     */
    protected void updateGuidReferencesInContainer(ContainerDefinitionVersion containerDefinitionVersion, Map<String, String> guidsReplaceMap) {
        for (ItemDefinitionVersion itemDefinitionVersion : containerDefinitionVersion.findItemDefinitionVersions()) {
            updateGuidReferencesInItem(itemDefinitionVersion, guidsReplaceMap);
        }
    }

    /**
     * Configuration values across the item subtree are rewritten first, then the links of each
     * quick template of the item.
     */
    public void updateGuidReferencesInItem(ItemDefinitionVersion itemDefinitionVersion, Map<String, String> guidsReplaceMap) {
        fixGuidReferencesRecursivly(itemDefinitionVersion, guidsReplaceMap);
        for (QuickTemplateDefinitionVersion quickTemplate : itemDefinitionVersion.findQuickTemplateDefinitionVersions()) {
            updateGuidReferencesInQuickTemplates(quickTemplate, guidsReplaceMap);
        }
    }

    /**
     * The shortest old GUID length lets values too short to contain any key be skipped.
     */
    public void fixGuidReferencesRecursivly(DefinitionVersion definitionVersion, Map<String, String> oldToNewGuidMap) {
        int minOldGuidLength = getMinKeyLength(oldToNewGuidMap);
        fixGuidReferencesRecursivly(definitionVersion, oldToNewGuidMap, minOldGuidLength);
    }

    /**
     * Relation targets are handled before this version's own configuration values, and each target
     * recurses in turn, covering the subtree.
     */
    private void fixGuidReferencesRecursivly(DefinitionVersion definitionVersion, Map<String, String> oldToNewGuidMap, int minOldGuidLength) {
        for (DefinitionRelation definitionRelation : definitionVersion.getToDefinitionRelations()) {
            fixGuidReferencesRecursivly(definitionRelation.getToDefinitionVersion(), oldToNewGuidMap, minOldGuidLength);
        }

        Set<ConfigurationSettingValue> configurationSettingValues = definitionVersion.getConfigurationSettingValues();
        for (ConfigurationSettingValue configurationSettingValue : configurationSettingValues) {
            replaceGuidOnSingleConfigurationValue(oldToNewGuidMap, configurationSettingValue, minOldGuidLength);
        }
    }

    /**
     * A null key returns 0 so no value is skipped by length. An empty map gives Integer.MAX_VALUE,
     * so every value is skipped.
     */
    private int getMinKeyLength(Map<String, String> map) {
        int minKeyLength = Integer.MAX_VALUE;
        for (String key : map.keySet()) {
            if (key == null) {
                return 0;
            }
            if (minKeyLength > key.length()) {
                minKeyLength = key.length();
            }
        }
        return minKeyLength;
    }

    /**
     * Non-String values and null strings are skipped. Replacement works on substrings, so a value
     * holding several old GUIDs has each one replaced. For example, "a;b" with {a→x, b→y} becomes
     * "x;y". The value is written back after each replacement, keeping its type code, and entries
     * with a null new GUID are ignored.
     */
    private void replaceGuidOnSingleConfigurationValue(Map<String, String> oldToNewGuidMap, ConfigurationSettingValue configurationSettingValue, int minOldGuidLength) {

        if (!(configurationSettingValue.getValue() instanceof String)) {
            return;
        }

        String value = (String) configurationSettingValue.getValue();
        if (value == null || value.length() < minOldGuidLength) {
            return;
        }
        
        for (Map.Entry<String, String> entry: oldToNewGuidMap.entrySet()) {
            String oldGuid= entry.getKey();
            if (oldGuid != null && value.contains(oldGuid)) {
                String newGuid = entry.getValue();
                if (newGuid != null) {
                    value = value.replace(oldGuid, newGuid);
                    configurationSettingValue.updateValue(value, configurationSettingValue.getConfigurationValueTypeCode());
                    // The reference is still rewritten, but logged, because the marked GUID
                    // replaced a definition GUID that occurred more than once.
                    if (newGuid.startsWith(DUPLICATE_GUID_PREFIX)) {
                        LOG.error("Found reference by GUID with duplication marker: {0}. Template must be corrected.", newGuid);
                    }
                }
            }
        }
        
    }

    /**
     * Each link falls into one of three cases. A target GUID that is an old key is replaced, and
     * its link type id is looked up from the link type name. A target that is already a new GUID
     * is kept. Any other target is removed.
     */
    private void updateGuidReferencesInQuickTemplates(QuickTemplateDefinitionVersion quickTemplate, Map<String, String> guidsReplaceMap) {
        for (QuickTemplateLinkDefinitionVersion linkTempalte : quickTemplate.findLinkedQuickTemplates()) {

            String oldLinkedDefinitionGuid = linkTempalte.getToQuickTemplateDefinitionGuid();
            if (guidsReplaceMap.containsKey(oldLinkedDefinitionGuid)) {
                linkTempalte.setToQuickTemplateDefinitionGuid(guidsReplaceMap.get(oldLinkedDefinitionGuid));
                linkTempalte.setLinktypeId(findLinktypeIdByName(linkTempalte.getLinkTypeName()));
            } else if (!guidsReplaceMap.containsValue(oldLinkedDefinitionGuid)) {
                /* 
                 * Linked definition guid is not in lists of new guid-s, nor in list of old guid-s
                 * So it's invalid guid
                 */
                linkTempalte.remove();
            }
        }
    }

    /**
     * Every call draws new random export GUIDs, for the item definition and each of its field
     * definitions.
     */
    private void updateTemplateExportGuid(ItemDefinitionVersion item) {
        item.getDefinition().setTemplateExportGuid(UuidUtils.generateUuid());
        for (FieldDefinitionVersion fieldDefinitionVersion : item.findFieldDefinitionVersions()) {
            fieldDefinitionVersion.getDefinition().setTemplateExportGuid(UuidUtils.generateUuid());    
        }
    }

    /**
     * Uses the text before the first colon, trimmed, as the link type name: "Parent : x" gives
     * "Parent". A name without a colon makes substring throw StringIndexOutOfBoundsException.
     */
    private Long findLinktypeIdByName(String rawName) {
        String name = rawName.substring(0, rawName.indexOf(':')).trim();
        return _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(name).getId();
    }
    
    /**
     * Acts only when asset core integration is supported: it turns that off for the workspace and
     * detaches the first direct child whose class is exactly ItemDefinitionVersion and whose
     * subtype is named ASSET. Subclasses of ItemDefinitionVersion are not matched, and children
     * further down are not searched.
     */
    private void removeNotSupportedFeatures(ContainerDefinitionVersion container) {
        if (container.getIsAssetCoreIntegrationSupported()) {
            container.setIsAssetCoreEnabledForWorkspace(false);            
            Set<DefinitionRelation> toDefinitionRelations = container.getToDefinitionRelations();
            DefinitionRelation assetRelation = null;
            for (DefinitionRelation relation : toDefinitionRelations) {
                if (!relation.getToDefinitionVersion().getClass().equals(ItemDefinitionVersion.class)) {
                    continue;
                }
                ItemDefinitionVersion childDefinitionVersion = (ItemDefinitionVersion)relation.getToDefinitionVersion();
                if (childDefinitionVersion.getDefinition().getDefinitionSubtype().getName().equals("ASSET")) {
                    assetRelation = relation;
                    break;
                }
            }
            if (assetRelation != null) {
                toDefinitionRelations.remove(assetRelation);
            }
            return;
        }

    }

    /**
     * Supplies the id written to createdBy and updatedBy in buildContainer.
     */
    Long getSessionPrincipalId() {
        return SystemSessionContext.getUserIdOrComponentId();
    }
}

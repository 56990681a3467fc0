/*
 * Builds and loads the links between ticket items and configuration items (CIs) or assets, in the
 * shape a grid expects. searchCis finds the CI item definitions reachable from a ticket definition
 * through every link type going from TICKET to CI. It searches their data and keeps either the
 * rows with a device id (assets) or those without (plain CIs). linkCis and the two linkAssets
 * methods turn selected rows, or device data fetched from AssetManagementService, into
 * AggregateDynamicItems. Each item carries a link type id, an item definition version id and a
 * common set of role-named keys filled by setFieldsForUiGrid. getLinkedAssets reads the existing
 * TICKET_TO_ASSET and TICKET_TO_CI links of a source item and copies role fields to those same
 * keys, so new and loaded links read alike.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetFinancialSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchResultColumn;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under the name assetManagementRelationsService; apart from the
 * constants, its fields are injected services and no method writes to them.
 */
@Service("assetManagementRelationsService")
public class DefaultAssetManagementRelationsService implements AssetManagementRelationsService {

    /**
     * Key under which each built or loaded item carries the id of the active item definition
     * version it belongs to.
     */
    public static final String ITEM_DEFINITION_VERSION_ID = "ItemDefinitionVersionId";
    /**
     * Key for the id of an existing link; only items loaded by getLinkedAssets get it, taken from
     * the key of the map that getLinkedResources returns.
     */
    public static final String LINK_ID = "linkId";
    /**
     * Key for the id of the link type definition (TICKET_TO_CI or TICKET_TO_ASSET) that the item
     * is, or would be, linked through.
     */
    public static final String LINK_TYPE_ID = "LinkTypeId";


    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Used only for the debug message in getRelatedCiDefinitions.
     */
    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private AssetManagementService _assetManagementService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Supplies the asset item definition of a container in the list-based linkAssets.
     */
    @Autowired
    private LinkedAssetHelper _linkedAssetHelper;

    /**
     * Gives the UTC timestamp stored as DATE_ADDED for each newly linked asset.
     */
    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private ContainerSearchService _containerSearchService;

    /**
     * Runs the linked item lookup in getLinkedResources under the ASSET_MANAGEMENT component.
     */
    @Autowired
    private SystemSessionService _systemSessionService;

    /**
     * Source of every link type lookup in this class, either by name or as the full list.
     */
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /*
     * Searches CI resources related to the given ticket definition.
     */
    @Override
    public SearchResult searchCis(Long ticketDefinitionId, String searchValue, ApplicationUser user, int recordsPerItem, boolean ofTypeAsset) {
        // 1. Search for item definition versions where itemTypeNode1=TICKET and
        // itemTypeNode2=CI
        // 2. Search for data using the 'ContainerSearchService' using all item definition version ids to search from.

        // Operation #1
        Set<Long> itemsToSearch = getRelatedCiDefinitions(ticketDefinitionId);
        SearchResult result = null;
        // user takes no part in the search; it is only passed to NopUtils.unused.
        NopUtils.unused(user);
        // With no related CI definition there is nothing to search, so executeByItems is skipped
        // and result stays null.
        if (!itemsToSearch.isEmpty()) {
            result = _containerSearchService.executeByItems(itemsToSearch, searchValue, ConstraintType.CONTAINS,
                    recordsPerItem, true, null);
        }
        // Both a skipped search and one without rows end up as a fresh empty SearchResult, so the
        // caller never gets null and filterCisOut's row loop never runs for them.
        if (result == null || result.getRowsData().isEmpty()) {
            result = new SearchResult();
        }
        // The split between assets and plain CIs happens after the search, on the rows already
        // returned.
        filterCisOut(result, ofTypeAsset);
        return result;
    }

    // This method is used to get the ids of all CI item definitions related to
    // the given item definition through TICKET to CI link types
    private Set<Long> getRelatedCiDefinitions(Long itemDefinitionId) {

        List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = _linkTypeHelper.getAllLinkTypes();
        Set<Long> linkTypeIds = new HashSet<>();

        for (LinkTypeDefinitionVersion linkTypeDefinitionVersion : linkTypeDefinitionVersions) {
            // Only link types whose first node is TICKET and second node is CI count; e.g. of link
            // types with nodes TICKET/CI (id 3), TICKET/ASSET (id 4) and CI/CI (id 5), only id 3
            // is kept.
            if (linkTypeDefinitionVersion.getItemTypeNode1().equals("TICKET")
                    && linkTypeDefinitionVersion.getItemTypeNode2().equals("CI")) {
                linkTypeIds.add(linkTypeDefinitionVersion.getId());
            }
        }
        // The empty set is replaced by the service's result, or never read if the service throws.
        Set<ItemDefinitionVersion> relatedCIDefinitions = new HashSet<>();
        try {
            relatedCIDefinitions = _containerDefinitionService
                    .getRelatedItemDefinitionVersions(itemDefinitionId, linkTypeIds);
        } catch (Throwable e) {
            // A failed lookup is logged and rethrown, so searchCis reports the error instead of
            // returning an empty result.
            LOG.debug(e,
                    "Could not load related item definition versions where itemDefinitionId: {0}, itemTypeNode1: Ticket and itemTypeNode2: CI",
                    itemDefinitionId);
            throw new IllegalStateException("Could not load related item definition versions for itemDefinitionId: "
                    + itemDefinitionId, e);
        }
        // Only the ids are returned, and duplicates collapse in the set, so each related CI
        // definition version is searched once.
        Set<Long> relatedCis = new HashSet<>();
        for (ItemDefinitionVersion item : relatedCIDefinitions) {

            relatedCis.add(item.getId());
        }
        return relatedCis;
    }

    /**
     * Keeps in the given result either only the rows whose device id column holds a value (assets)
     * or only those where it is null or the TEXTFIELD empty value (plain CIs).
     */
    protected void filterCisOut(SearchResult result, boolean ofTypeAsset) {

        // -1 marks that no column for the DEVICE_ID role has been found yet.
        int deviceIdColumnIndex = -1;

        // Step : 1 Find the index of the column representing the device id.
        for (int i = 0; i < result.getColumns().size(); i++) {
            SearchResultColumn column = result.getColumns().get(i);
            // The first column whose field name equals the DEVICE_ID role name is taken; later
            // matches are ignored.
            if (column.getFieldName().equals(FieldRole.DEVICE_ID.name())) {
                deviceIdColumnIndex = i;
                break;
            }
        }

        // Step : 2 Loop through the rows and construct a new list of RowData
        // that has only the Assets or only the plain CIs, depending on ofTypeAsset.
        List<RowData> filteredResults = new ArrayList<>();

        for (RowData data : result.getRowsData()) {
            // Row values are read by position, so the column index found above lines up with each
            // row's values.
            Object deviceIdValue = data.getRowValues().get(deviceIdColumnIndex);

            // The two conditions are opposites, so each row is added at most once and only the
            // requested group is kept; e.g. for rows with device ids 17, null and 22, ofTypeAsset
            // true keeps 17 and 22, false keeps only the null row.
            if (ofTypeAsset && !isDeviceIdValueEmptyOrDefault(deviceIdValue)) {
                filteredResults.add(data);
            }
            if (!ofTypeAsset && isDeviceIdValueEmptyOrDefault(deviceIdValue)) {
                filteredResults.add(data);
            }
        }

        // Add all the remaining CIs/Assets
        result.getRowsData().clear();
        // Refilling the same row list leaves the columns and the result object itself unchanged.
        result.getRowsData().addAll(filteredResults);
    }

    /**
     * Turns selected CI rows, given as maps of field name to value, into AggregateDynamicItems
     * that are set up for linking through the TICKET_TO_CI link type.
     */
    public List<AggregateDynamicItem> linkCis(List<Map<String, Object>> cis, boolean ofTypeAsset) {
        // Get link type definition version for TICKET to CI
        LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_CI.getName());

        // Without a TICKET_TO_CI link type nothing can be linked, so the whole call fails before
        // any CI is processed.
        if (linkType == null) {
            throw new AssetManagementException(AssetManagementServiceErrorCode.INVALID_LINK_TYPE, "null");
        }

        List<AggregateDynamicItem> cisDynamicItems = new ArrayList<>();

        // set value to the respective dynamic fields and add it to aggregateDynamicItem
        for (Map<String, Object> ci : cis) {

            AggregateDynamicItem dynamicItem = new AggregateDynamicItem();
            // Every incoming entry is copied as is, so the item keeps all fields of the row in
            // addition to the grid keys set below.
            for (Map.Entry<String, Object> entry : ci.entrySet()) {
                dynamicItem.setDynamicFieldValue(entry.getKey(), entry.getValue());
            }

            Integer deviceId = null;
            String linkTypeName = null;
            // For assets the DEVICE_ID entry must be present; it is read through toString, so both
            // 42 and "42" give the Integer 42. Plain CIs keep a null device id.
            if (ofTypeAsset) {
                deviceId = Integer.valueOf(ci.get(FieldRole.DEVICE_ID.name()).toString());
                linkTypeName = AssetLinkType.CI_ASSET.name();
            } else {
                linkTypeName = AssetLinkType.CI.name();
            }

            // The created-on value is passed on unchanged, while created-by and title go through
            // toString, so those two must be present in every map.
            Object dateAdded = ci.get(FieldRole.ATTRIBUTE_CREATED_ON.name());
            String addedBy = ci.get(FieldRole.ATTRIBUTE_CREATED_BY.name()).toString();
            String deviceName = ci.get(FieldRole.TITLE.name()).toString();

            // Writes the shared grid keys the same way that loaded links get them in
            // getLinkedCiAssets, so both kinds of row read alike.
            setFieldsForUiGrid(addedBy, dateAdded, deviceName, linkTypeName, deviceId, dynamicItem);

            dynamicItem.setDynamicFieldValue(LINK_TYPE_ID, linkType.getId());

            // set the item definition version id for the data
            Integer definitionId = (Integer)ci.get("definitionId");
            // definitionId must arrive as an Integer; it is widened to long both for the item and
            // for the lookup below.
            dynamicItem.setDefinitionId(definitionId.longValue());
            // The active version is looked up once per CI with no caching, so many CIs of the same
            // definition repeat the same lookup.
            ItemDefinitionVersion ciItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                    definitionId.longValue(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            dynamicItem.setDynamicFieldValue(ITEM_DEFINITION_VERSION_ID, ciItemDefinitionVersion.getId());

            cisDynamicItems.add(dynamicItem);

        }

        return cisDynamicItems;

    }

    /**
     * Returns the private asset copies and the CIs linked to the given source item.
     */
    @Override
    public List<AggregateDynamicItem> getLinkedAssets(long sourceItemDefinitionVersionId,
            long sourceDynamicItemId, DependencyFilter filter) {

        // Asset copies come first in the returned list, followed by the CI links; either part may
        // be empty.
        List<AggregateDynamicItem> linkedResources = getLinkedPrivateAssetCopies(
                sourceItemDefinitionVersionId, sourceDynamicItemId, filter);

        // Appending works because getLinkedPrivateAssetCopies always returns a new ArrayList.
        linkedResources.addAll(getLinkedCiAssets(sourceItemDefinitionVersionId, sourceDynamicItemId, filter));
        return linkedResources;
    }

    /**
     * Loads the items linked to the source through TICKET_TO_CI, copies their role fields under
     * role-name keys and marks each item as CI or CI_ASSET.
     */
    private List<AggregateDynamicItem> getLinkedCiAssets(long sourceItemDefinitionVersionId,
            long sourceDynamicItemId, DependencyFilter filter) {

        LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_CI.getName());
        Map<Long, AggregateDynamicItem> linkedResourcesById = getLinkedResources(sourceItemDefinitionVersionId,
                sourceDynamicItemId, linkType, filter);
        List<AggregateDynamicItem> linkedResources = new ArrayList<>();
        Map<Long, ItemDefinitionVersion> definitionVersionByDefId = new HashMap<>();
        // getLinkedResources returns null when the link type is missing, which yields an empty
        // list here; so inside the loop linkType is known to be non-null.
        if (linkedResourcesById != null) {
            for (Map.Entry<Long, AggregateDynamicItem> entry : linkedResourcesById.entrySet()) {
                AggregateDynamicItem linkedResource = entry.getValue();
                // Active definition versions are cached by definition id for this call only; e.g.
                // five links whose items share definition 7 cause a single lookup.
                if (definitionVersionByDefId.get(linkedResource.getDefinitionId()) == null) {

                    @SuppressWarnings("unchecked")
                    DefinitionVersion definitionVersion =
                    _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                            linkedResource.getDefinitionId(), DefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
                    // The cast requires the active version of every linked definition to be an
                    // ItemDefinitionVersion.
                    definitionVersionByDefId.put(linkedResource.getDefinitionId(),
                            (ItemDefinitionVersion)definitionVersion);
                }
                ItemDefinitionVersion linkedItemDefinitionVersion = definitionVersionByDefId
                        .get(linkedResource.getDefinitionId());

                String linkTypeName = AssetLinkType.CI.name();
                // A linked CI counts as an asset when its definition has a DEVICE_ID field holding
                // a real value; only then is DEVICE_ID copied, so plain CIs get no DEVICE_ID key
                // here.
                if (isOfTypeAsset(linkedItemDefinitionVersion, linkedResource)) {
                    linkTypeName = AssetLinkType.CI_ASSET.name();
                    setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.DEVICE_ID,
                            FieldRole.DEVICE_ID);
                }

                // Created-on, created-by and title are copied to DATE_ADDED, ADDED_BY and NAME, so
                // the definition must have fields with those three source roles.
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.ATTRIBUTE_CREATED_ON,
                        FieldRole.DATE_ADDED);
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.ATTRIBUTE_CREATED_BY,
                        FieldRole.ADDED_BY);
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.TITLE, FieldRole.NAME);

                linkedResource.setDynamicFieldValue(ITEM_DEFINITION_VERSION_ID, linkedItemDefinitionVersion.getId());
                // The map key from getLinkedResources is the link id, and it is kept on the item
                // under LINK_ID.
                linkedResource.setDynamicFieldValue(LINK_ID, entry.getKey());
                linkedResource.setDynamicFieldValue(LINK_TYPE_ID, linkType.getId());
                linkedResource.setDynamicFieldValue(AssetFieldConstants.RESOURCE_TYPE.getName(), linkTypeName);
                linkedResources.add(linkedResource);

            }

        }
        return linkedResources;
    }

    /*
     * Gets the asset copies linked through the ticket to asset link type, not the original assets
     */
    private List<AggregateDynamicItem> getLinkedPrivateAssetCopies(long sourceItemDefinitionVersionId,
            long sourceDynamicItemId, DependencyFilter filter) {

        // Follows the same steps as getLinkedCiAssets, but through the TICKET_TO_ASSET link type
        // and with the resource type fixed to ASSET.
        LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_ASSET.getName());
        Map<Long, AggregateDynamicItem> linkedResourcesById = getLinkedResources(sourceItemDefinitionVersionId,
                sourceDynamicItemId, linkType, filter);

        List<AggregateDynamicItem> linkedResources = new ArrayList<>();
        Map<Long, ItemDefinitionVersion> definitionVersionByDefId = new HashMap<>();

        // A null map from a missing link type leaves the list empty, so inside the loop linkType
        // is non-null.
        if (linkedResourcesById != null) {
            for (Map.Entry<Long, AggregateDynamicItem> entry : linkedResourcesById.entrySet()) {
                AggregateDynamicItem linkedResource = entry.getValue();
                if (definitionVersionByDefId.get(linkedResource.getDefinitionId()) == null) {
                    @SuppressWarnings("unchecked")
                    DefinitionVersion definitionVersion = _containerDefinitionService
                    .getDefinitionVersionByDefinitionIdAndStatus(
                            linkedResource.getDefinitionId(), DefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

                    definitionVersionByDefId.put(linkedResource.getDefinitionId(),
                            (ItemDefinitionVersion)definitionVersion);
                }
                ItemDefinitionVersion linkedItemDefinitionVersion = definitionVersionByDefId
                        .get(linkedResource.getDefinitionId());

                // Here source and target roles are the same: the definition's own DATE_ADDED,
                // ADDED_BY, NAME and DEVICE_ID fields are copied under their role names, so all
                // four roles must exist on the definition.
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.DATE_ADDED,
                        FieldRole.DATE_ADDED);
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.ADDED_BY,
                        FieldRole.ADDED_BY);
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.NAME,
                        FieldRole.NAME);
                setValuewithFieldRoleNameAsKey(linkedItemDefinitionVersion, linkedResource, FieldRole.DEVICE_ID,
                        FieldRole.DEVICE_ID);

                linkedResource.setDynamicFieldValue(ITEM_DEFINITION_VERSION_ID, linkedItemDefinitionVersion.getId());
                linkedResource.setDynamicFieldValue(LINK_ID, entry.getKey());
                linkedResource.setDynamicFieldValue(LINK_TYPE_ID, linkType.getId());
                // Every item reached through this link type is typed ASSET, without the device id
                // check that is used for CIs.
                linkedResource.setDynamicFieldValue(AssetFieldConstants.RESOURCE_TYPE.getName(),
                        AssetLinkType.ASSET.name());
                linkedResources.add(linkedResource);
            }
        }
        return linkedResources;
    }

    /**
     * True only when the definition has a DEVICE_ID role field and the item's value under that
     * field's internal name is neither null nor the TEXTFIELD empty value.
     */
    public boolean isOfTypeAsset(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        FieldDefinitionVersion deviceIdField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.DEVICE_ID);
        return deviceIdField != null
                && !isDeviceIdValueEmptyOrDefault(dynamicItem.getDynamicFieldValue(deviceIdField
                .getInternalName()));
    }

    private boolean isDeviceIdValueEmptyOrDefault(Object deviceIdFieldValue) {
        // The empty value is taken for TEXTFIELD whatever the field's actual type, so a value
        // counts as empty only if it is null or equal to that TEXTFIELD value.
        Object emptyValueForDeviceId = ItemDefinitionVersionUtils.getEmptyValueForFieldType(FieldType.TEXTFIELD);
        return deviceIdFieldValue == null || Objects.equals(emptyValueForDeviceId, deviceIdFieldValue);
    }

    /**
     * Copies a value from the field with sourceFieldRole to the key named after targetFieldRole;
     * e.g. with a TITLE field named title_1 and target NAME, the value under title_1 is also
     * stored under NAME.
     */
    private void setValuewithFieldRoleNameAsKey(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem dynamicItem, FieldRole sourceFieldRole, FieldRole targetFieldRole) {
        // The definition must contain a field with sourceFieldRole, because the lookup's result is
        // dereferenced directly.
        String fieldName = itemDefinitionVersion.findFieldByFieldRole(sourceFieldRole).getInternalName();

        // The value is written as read, with no null check, so the target key is set even when the
        // source field holds nothing.
        dynamicItem.setDynamicFieldValue(targetFieldRole.name(), dynamicItem.getDynamicFieldValue(fieldName));
    }

    /**
     * Returns the items linked to the source item through the given link type, keyed by link id,
     * or null when the link type or its id is missing.
     */
    private Map<Long, AggregateDynamicItem> getLinkedResources(final long sourceItemDefinitionVersionId,
            final long sourceDynamicItemId, LinkTypeDefinitionVersion linkType, final DependencyFilter filter) {

        Map<Long, AggregateDynamicItem> linkedResourcesById = null;
        if (linkType != null && linkType.getId() != null) {
            final Long linkTypeDefinitionId = linkType.getId();
            // The lookup is wrapped in a callback so that SystemSessionService can run it under
            // the ASSET_MANAGEMENT component.
            SessionContextExecutionCallback<Map<Long, AggregateDynamicItem>> callback = new SessionContextExecutionCallback<Map<Long, AggregateDynamicItem>>() {
                @Override
                public Map<Long, AggregateDynamicItem> execute() {
                    return _containerDynamicItemService.findLinkedDynamicItems(linkTypeDefinitionId,
                            sourceItemDefinitionVersionId, sourceDynamicItemId, filter);
                }
            };
            linkedResourcesById = _systemSessionService.executeWithComponentContext(
                    SystemComponent.ASSET_MANAGEMENT, callback);
            return linkedResourcesById;
        }
        return linkedResourcesById;

    }

    /**
     * Builds link items for device ids by gathering each device's data from AssetManagementService
     * and passing the maps to the list-based linkAssets.
     */
    @Override
    public List<AggregateDynamicItem> linkAssets(int[] deviceIds, String addedBy, Long containerDefinitionVersionId) {

        List<Map<String, Object>> assetsData = new ArrayList<>();
        for (int deviceId : deviceIds) {
            Map<String, Object> assetData = new HashMap<>();

            // AssetPageSummary contains asset information.
            AssetPageSummary assetPage = _assetManagementService.getAssetPageSummary(deviceId);
            assetData.putAll(assetPage.asMap());

            // AssetFinancialSummary contains financial information.
            AssetFinancialSummary financialInfo = _assetManagementService.getFinancialSummary(deviceId);
            // Financial entries are added after the page summary, so a key present in both ends up
            // with the financial value.
            assetData.putAll(financialInfo.asMap());

            // The device id is put last, so it overrides any entry with the same key from the two
            // summaries.
            assetData.put(AssetFieldConstants.DEVICE_ID.getName(), deviceId);
            assetsData.add(assetData);
        }

        // An empty array still goes through the checks in the other overload, so a missing link
        // type or asset definition fails even then.
        return linkAssets(assetsData, addedBy, containerDefinitionVersionId);
    }

    public List<AggregateDynamicItem> linkAssets(
            List<Map<String, Object>> assetsData, String addedBy, Long containerDefinitionVersionId) {

        LinkTypeDefinitionVersion linkType = _linkTypeHelper
                .getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_ASSET.getName());

        // Validate.notNull throws NullPointerException with this message, stopping the call before
        // any item is built.
        Validate.notNull(linkType, "No relationship of type " + LinkTypeNameEnum.TICKET_TO_ASSET + " created");

        // A single asset definition, the container's active one, is used for every asset in the
        // list.
        ItemDefinitionVersion assetDefinitionVersion = _linkedAssetHelper.getAssetDefinitionVersionFromContainer(
                containerDefinitionVersionId, DefinitionVersionStatus.ACTIVE);
        Validate.notNull(assetDefinitionVersion, "No Asset Definition created");

        List<AggregateDynamicItem> dynamicItems = new ArrayList<>();

        /**
         * assetFieldsByInternalNames contains internal names and corresponding assetcoreAttributeIds of fields in asset
         * definition as Map<String internalName, String assetCoreAttributeId> builtInFieldsByAssetAttributeId contains
         * , as Map<String attributeId, String internalName> respectively for below AssetcoreAttributeIds -
         * AssetFieldConstants.RESOURCE_TYPE, AssetFieldConstants.DATE_ADDED, AssetFieldConstants.ADDED_BY,
         * AssetFieldConstants.RESOURCE_NAME, AssetFieldConstants.DEVICE_ID
         */
        Map<String, String> assetFieldsByInternalNames = new HashMap<>();
        Map<String, String> builtInFieldsByAssetAttributeId = new HashMap<>();

        // Both lookup maps are filled once here and reused for every asset in the loop.
        getFieldDefinitionsByAssetCoreAttributeId(assetDefinitionVersion, assetFieldsByInternalNames,
                builtInFieldsByAssetAttributeId);

        for (Map<String, Object> assetData : assetsData) {

            AggregateDynamicItem dynamicItem = new AggregateDynamicItem();

            // map (attributeId, core asset attribute value) to map (internal name, core asset attribute value)
            mapAssetDataToDynamicItem(assetFieldsByInternalNames, assetData, dynamicItem);

            // Though the method setFieldsForUiGrid sets ResourceName, ResourceType, DateAdded, AddedBy, we are still
            // setting them here just so that AggregateDynamicItem attribute values contain the corresponding asset core
            // attribute id names with their values set
            String deviceName = dynamicItem.getTextValueByName(builtInFieldsByAssetAttributeId
                    .get(AssetFieldConstants.RESOURCE_NAME.getName()));
            // The device id field must hold an Integer, as the cast requires.
            Integer deviceId = (Integer) dynamicItem.getDynamicFieldValue(builtInFieldsByAssetAttributeId
                    .get(AssetFieldConstants.DEVICE_ID.getName()));
            // The clock is read once per asset, so items built in one call may carry slightly
            // different DATE_ADDED values.
            DateTime currentDateTime = _systemTimeService.getCurrentUtcDateTime();
            setFieldsForUiGrid(addedBy, currentDateTime, deviceName, AssetLinkType.ASSET.name(), deviceId, dynamicItem);
            dynamicItem.setDynamicFieldValue(
                    builtInFieldsByAssetAttributeId.get(AssetFieldConstants.DATE_ADDED.getName()), currentDateTime);
            dynamicItem.setDynamicFieldValue(builtInFieldsByAssetAttributeId.get(AssetFieldConstants.ADDED_BY.getName()),
                    addedBy);

            // Both the version id and the definition id are set; the latter is read through
            // getDefinition, which must be non-null.
            dynamicItem.setDynamicFieldValue(ITEM_DEFINITION_VERSION_ID, assetDefinitionVersion.getId());
            dynamicItem.setDefinitionId(assetDefinitionVersion.getDefinition().getId());
            dynamicItem.setDynamicFieldValue(LINK_TYPE_ID, linkType.getId());
            dynamicItems.add(dynamicItem);
        }

        return dynamicItems;
    }

    /**
     * sets few asset core attribute's values in asset AggregateDynamicItem.
     */
    private void setFieldsForUiGrid(String addedBy, Object dateAdded, String resourceName, String resourceType,
            Integer deviceId, AggregateDynamicItem dynamicItem) {
        // The keys are role or constant names rather than field internal names, so every item has
        // them whatever its definition calls its fields; the resource type key comes from
        // AssetFieldConstants and the others come from FieldRole.
        dynamicItem.setDynamicFieldValue(FieldRole.ADDED_BY.name(), addedBy);
        dynamicItem.setDynamicFieldValue(AssetFieldConstants.RESOURCE_TYPE.getName(), resourceType);
        dynamicItem.setDynamicFieldValue(FieldRole.DEVICE_ID.name(), deviceId);
        dynamicItem.setDynamicFieldValue(FieldRole.NAME.name(), resourceName);
        dynamicItem.setDynamicFieldValue(FieldRole.DATE_ADDED.name(), dateAdded);
    }

    /**
     * Fills two maps from the asset definition's fields: attributes maps internal name to asset
     * core attribute id for every field that has one, and builtInFieldsByAssetAttributeId maps
     * attribute id to internal name for the five attribute ids checked below.
     */
    private void getFieldDefinitionsByAssetCoreAttributeId(ItemDefinitionVersion assetDefinitionVersion,
            Map<String, String> attributes,
            Map<String, String> builtInFieldsByAssetAttributeId) {
        Set<FieldDefinitionVersion> fieldDefinitionVersions = assetDefinitionVersion.findFieldDefinitionVersions();
        for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
            String acAttributeId = fieldDefinitionVersion.getAssetCoreAttributeId();
            // Fields with no asset core attribute id are left out of both maps.
            if (acAttributeId == null) {
                continue;
            }
            // If two fields share one of these attribute ids, the one visited last overwrites the
            // other.
            if (acAttributeId.equals(AssetFieldConstants.RESOURCE_TYPE.getName())
                    || acAttributeId.equals(AssetFieldConstants.DATE_ADDED.getName())
                    || acAttributeId.equals(AssetFieldConstants.ADDED_BY.getName())
                    || acAttributeId.equals(AssetFieldConstants.RESOURCE_NAME.getName())
                    || acAttributeId.equals(AssetFieldConstants.DEVICE_ID.getName())) {
                builtInFieldsByAssetAttributeId.put(acAttributeId, fieldDefinitionVersion.getInternalName());
            }
            // Built-in fields also go into this map, so mapAssetDataToDynamicItem fills them too
            // when assetData holds a value for them.
            attributes.put(fieldDefinitionVersion.getInternalName(), acAttributeId);
        }

    }

    /**
     * Renames asset data from attribute ids to the definition's internal names; e.g. a field
     * serial_no with attribute id SerialNumber and assetData {SerialNumber: X1} sets serial_no to
     * X1.
     */
    private void mapAssetDataToDynamicItem(Map<String, String> assetDefinitionFields,
            Map<String, Object> assetData, AggregateDynamicItem dynamicItem) {
        for (Map.Entry<String, String> entry : assetDefinitionFields.entrySet()) {
            String assetCoreAttributeId = entry.getValue();
            // Null or absent values are skipped, leaving that field unset on the item.
            if (assetData.get(assetCoreAttributeId) != null) {
                dynamicItem.setDynamicFieldValue(entry.getKey(), assetData.get(assetCoreAttributeId));
            }
        }
    }
}

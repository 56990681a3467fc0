package com.lorlarix.footprints.business.analytics.reports.helper;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldPickerHelper {

    /**
     * One picker row per field: ParentName, ParentOrder, FieldName and FieldCode. FieldCode
     * carries the field definition id, or the calculated-field key.
     */
    public static final String AVAILABLE_FIELD_DATA_ROW = "<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />";

    /**
     * Compared case-insensitively against link type node names in getLinkTypeDefinitionVersions.
     */
    public static final String TICKET_TYPE = "TICKET";
    public static final String WORK_TARGET_TYPE = "WORK_TARGET";
    public static final String SERVICE_LEVEL_TARGET_TYPE = "SERVICE_LEVEL_TARGET";
    public static final String CONTACT_TYPE = "CONTACT";
    public static final String CI_TYPE = "CI";

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private AnalyticsServicesHelper _servicesHelper;
    @Autowired
    private FieldMatcher _fieldMatcher;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Builds a list of fields fof a specified catalog entry and order of built fields 
     * 
     * @param workspaceItemId
     *            the id of an initial catalog entry
     * @param order
     * @return a list of fields of a catalog entry in a string representation or an empty string if such a catalog
     *         entry does not exist
     */
    public String buildItemFields(long workspaceItemId, long order) {
        // An item with no active version in the cache is logged and returns an empty string, so
        // callers can append the result unconditionally.
        ItemDefinitionVersion wsItem = (ItemDefinitionVersion) _servicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(workspaceItemId);
        // if catalog entry does not exist anymore
        if (wsItem == null) {
            LOG.error("Failed to load item fields for report because referenced item with id {0} does not exist. It may have been deleted.", workspaceItemId);
            return "";
        }
        DefinitionVersion systemWorkspace = wsItem.getContainerDefinitionVersion();

        // ParentName joins the external names of the workspace and the item. For example,
        // workspace "Desk" and item "Issue" give "Desk.Issue".
        final String itemName = systemWorkspace.getExternalName() + "." + wsItem.getExternalName();
        Set<FieldDefinitionVersion> fields = getItemFields(workspaceItemId);
        StringBuilder result = new StringBuilder();

        for (FieldDefinitionVersion field : fields) {
            // Every field of this item gets the same ParentOrder. Names are XML-escaped because
            // they are placed inside single-quoted attributes.
            result.append(String.format(AVAILABLE_FIELD_DATA_ROW, 
                StringEscapeUtils.escapeXml11(itemName),
                order, 
                StringEscapeUtils.escapeXml11(field.getExternalName()), 
                field.getDefinition().getId().toString()));
        }
        return result.toString();
    }
    
    /**
     * Builds a list of calculated time fields.
     * 
     * @param order
     * @return a list of calculates fields.
     */
    public String buildCalculatedFields(long order) {
        StringBuilder result = new StringBuilder();
        // Map keys become FieldCode and values become FieldName. Row order follows the map's
        // iteration order.
        Map<String, String> fields = TimeCalculatedFieldsHelper.getTimeFields();
        for (Map.Entry<String, String> field : fields.entrySet()){
            result.append(String.format(AVAILABLE_FIELD_DATA_ROW, 
            "Calculated Fields",
            order,
            field.getValue(),
            field.getKey()));
        }
        return result.toString();
    }

    /**
     * Builds a list of fields of related items for the specified catalog entry
     * 
     * @param itemId
     * @param order
     * @return a list of fields of related items or an empty string if such an item does not exist
     */
    public String buildRelatedFields(long itemId, long order) {
        ItemDefinitionVersion sourceItem = (ItemDefinitionVersion) _servicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        // if catalog entry does not exist anymore
        if (sourceItem == null) {
            LOG.error("Failed to load item fields for report because referenced item with id {0} does not exist", itemId);
            return "";
        }

        // Each related item gets the next order value. For example, order 5 with three related
        // items gives 5, 6 and 7. Related items come from a HashSet, so which item receives which
        // number is not fixed.
        long internalOrder = order;
        StringBuilder result = new StringBuilder();
        // Items are restricted to those the current user may view. buildItemFields then filters
        // their fields by viewing permission as well.
        final Set<ItemDefinitionVersion> relatedItems = findRelatedItems(sourceItem, true);
        for (ItemDefinitionVersion item : relatedItems) {
            result.append(buildItemFields(item.getDefinition().getId(), internalOrder++));
        }

        return result.toString();
    }

    /**
     * For each related type, this keeps items reached through a relationship whose link type goes
     * from the source item's subtype to that type. The result is a Set, so an item reached through
     * several relationships appears once.
     */
    private Set<ItemDefinitionVersion> findRelatedItems(ItemDefinitionVersion sourceItem, boolean restrictByUserItemViewPermissions) {
        Set<ItemDefinitionVersion> relatedItems = new HashSet<ItemDefinitionVersion>();
        Set<String> relatedTypes = getRelatedTypes();
        for (String type : relatedTypes) {
            List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = getLinkTypeDefinitionVersions(sourceItem.getDefinition().getDefinitionSubtype().getName(), type);

            final Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedItems = 
                _servicesHelper.collectAssociatedItemVersionsFromCache(sourceItem);

            if (associatedItems != null) {
                // Multimap.keys() yields a relationship once per associated item, so the same
                // relationship can be visited several times. The Set absorbs the repeats.
                for (RelationshipDefinitionVersion relationship : associatedItems.keys()) {
                    final LinkTypeDefinitionVersion relatedLinkType = 
                        _linkTypeHelper.getLinkTypeVersionByVersionId(relationship.getLinkTypeDefinitionVersionId());

                    // Membership relies on LinkTypeDefinitionVersion equality. Direction matters:
                    // the source subtype must be node 1.
                    if (linkTypeDefinitionVersions.contains(relatedLinkType)) {
                        if (!restrictByUserItemViewPermissions) {
                            relatedItems.addAll(associatedItems.get(relationship));
                        } else {
                            for (ItemDefinitionVersion relatedItem : associatedItems.get(relationship)) {
                                if (SecurityUtils.hasItemDefinitionPermission(ItemPermission.VIEWING, relatedItem)) {
                                    relatedItems.add(relatedItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        return relatedItems;
    }

    /**
     * Returns an associated set of fields definitions for a specified catalog entry.
     * 
     * @param itemId
     *            the id of catalog entry
     * @return a set of field definitions for a catalog entry filtered by user viewing permission
     */
    public Set<FieldDefinitionVersion> getItemFields(long itemId) {
        ItemDefinitionVersion item = (ItemDefinitionVersion) _servicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        // if catalog entry does not exist anymore
        if (item == null) {
            LOG.error("Failed to load item fields for report because referenced item with id {0} does not exist", itemId);
            return new HashSet<FieldDefinitionVersion>();
        }
        return _servicesHelper.filterFieldsByViewingPermissions(item);
    }

    /**
     * Collects field ids for a specified catalog item and its related items
     * 
     * @param itemId
     * @param filterByCurrentUserViewingPermissions
     *            if true then filter fields by current user's viewing permissions, otherwise get all fields
     * @return list of ids of catalog entry fields
     */
    public List<String> getItemFieldsIds(long itemId, boolean filterByCurrentUserViewingPermissions) {

        ItemDefinitionVersion sourceItem = (ItemDefinitionVersion) _servicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        // if catalog entry does not exist anymore
        if (sourceItem == null) {
            LOG.error("Failed to load item fields for report because referenced item with id {0} does not exist", itemId);
            return new ArrayList<String>();
        }

        // Related items are collected without the view restriction here. Only the fields are
        // filtered, and only when the flag is set.
        final Set<ItemDefinitionVersion> relatedItems = findRelatedItems(sourceItem, false);
        // The source item is added after the lookup so its own fields are included.
        relatedItems.add(sourceItem);

        List<String> fields = new ArrayList<String>();
        for (ItemDefinitionVersion item : relatedItems) {
            Set<FieldDefinitionVersion> itemFields = null;
            if (filterByCurrentUserViewingPermissions) {
                itemFields = _servicesHelper.filterFieldsByViewingPermissions(item);
            } else {
                itemFields = item.findFieldDefinitionVersions();
            }
            for (FieldDefinitionVersion itemField : itemFields) {
                fields.add(itemField.getDefinition().getId().toString());
            }
        }

        return fields;
    }

    /**
     * Convert a comma delimited list of selected fields into list of ids
     * 
     * @param commaDelimitedfields
     * @return list of field ids
     */
    public List<String> convertSelectedFieldsIntoList(String commaDelimitedfields) {
        if (StringUtils.isEmpty(commaDelimitedfields)) {
            return new ArrayList<String>();
        }
        // StringUtils.split merges adjacent commas and drops empty tokens, but keeps
        // whitespace-only ones. For example, "12,,34, " gives "12", "34" and " ".
        String[] fieldCodes = StringUtils.split(commaDelimitedfields, ",");
        List<String> fields = new ArrayList<String>();
        for (String code : fieldCodes) {
            if (StringUtils.isNotEmpty(code)) {
                fields.add(code);
            }
        }
        return fields;
    }

    /**
     * Both type names are matched case-insensitively and in order, node1 then node2. Returns an
     * empty list when no link type matches.
     */
    public List<LinkTypeDefinitionVersion> getLinkTypeDefinitionVersions(String node1Type, String node2Type) {
        List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = new ArrayList<LinkTypeDefinitionVersion>();

        List<LinkTypeDefinitionVersion> linkTypes = _linkTypeHelper.getAllLinkTypes();

        for (LinkTypeDefinitionVersion linkType : linkTypes) {
            if (node1Type.equalsIgnoreCase(linkType.getItemTypeNode1()) && node2Type.equalsIgnoreCase(linkType.getItemTypeNode2())) {
                linkTypeDefinitionVersions.add(linkType);
            }
        }

        return linkTypeDefinitionVersions;
    }

    /**
     * @param items
     *            catalog entry ids
     * @return fields that are common for selected items
     */
    public Set<FieldDefinitionVersion> getCommonFields(Collection<Long> items) {
        // Null or empty input returns an immutable empty set.
        if (items == null || items.isEmpty()) {
            return Collections.emptySet();
        }

        // Starts from the first item's fields and narrows them to those matched in each item. The
        // loop also compares the first item with itself.
        Set<FieldDefinitionVersion> fields = getItemFields(items.iterator().next());

        for (Long item : items) {
            final Set<FieldDefinitionVersion> targetFields = getItemFields(item);

            @SuppressWarnings("unchecked")
            final Map<FieldDefinitionVersion, FieldDefinitionVersion> result = _fieldMatcher
                    .reportingMatch(fields, targetFields).getFirstElement();

            // Only fields from the running set that reportingMatch paired with a target field are
            // kept.
            fields.retainAll(result.keySet());
        }

        return fields;
    }
    
    /**
     * @return Set of item types considered as related
     */
    public static Set<String> getRelatedTypes(){
        // Each call builds a new mutable set.
        Set<String> relatedTypes = new HashSet<String>();
        relatedTypes.add(CONTACT_TYPE);
        relatedTypes.add(CI_TYPE);
        return relatedTypes;
    }
}

/*
 * Turns search results into linked items for a rule action. extractDefnItemAndDynamicIds walks
 * each search row. For internal rows it fills caller-owned maps of definition version id to item
 * ids and to cached definitions; for external rows it builds unsaved items.
 * getInternalDynamicItems then loads the internal ids from those same maps.
 * createExternalDynamicItemAndLink takes the external items and merges each into an existing
 * record found by primary key, or builds a new one when there is no match. Through updateLinks and
 * buildLinkInfo it appends a created link onto the triggering item, and it returns each touched
 * target with the trigger its rules should run under.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.rule.UpdatedAggregateDynamicItem;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no per-call state: all working data travels through arguments and through the maps the
 * caller passes in.
 */
@Component
public class RuleSearchAndLinkProcessor {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private LinkProcessorHelper _linkProcessorHelper;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    /**
     * Returns one entry per element of dynamicItems, except elements whose primary key value
     * repeats an earlier one in the same call, which are skipped with no link; e.g. key values
     * "A", "B", "A" give two results and two links. linkTypeId and ruleDefintionId go straight to
     * buildLinkInfo, and directionality may be null.
     */
    public List<UpdatedAggregateDynamicItem> createExternalDynamicItemAndLink(AggregateDynamicItem newDynamicItem, Long linkTypeId, ItemDefinitionVersion sourceItemDefinitionVersion,
            ItemDefinitionVersion targetItemDefinitionVersion, List<AggregateDynamicItem> dynamicItems, Directionality directionality, Long ruleDefintionId)
    {
        Validate.notNull(newDynamicItem, "newDynamicItem cannot be null");
        Validate.notNull(sourceItemDefinitionVersion, "sourceItemDefinitionVersion cannot be null");
        Validate.notNull(targetItemDefinitionVersion, "targetItemDefinitionVersion cannot be null");
        Validate.notNull(dynamicItems, "dynamicItems cannot be null");

        LOG.debug("createExternalDynamicItemAndLink: for sourceItemDefinitionVersionId = {0}, targetItemDefinitionVersionId = {1}", sourceItemDefinitionVersion.getId(),
                targetItemDefinitionVersion.getId());

        // Primary key values already handled in this call, kept as strings; it is a List, so each
        // contains check is linear in the number of keys seen.
        List<String> primaryKeys = Lists.newArrayList();
        // When the target definition has no primary key field, there is no lookup and no dedup,
        // and every input becomes a newly built item.
        String primaryKeyName = targetItemDefinitionVersion.getPrimaryKeyFieldInternalName();
        List<UpdatedAggregateDynamicItem> results = Lists.newArrayList();
        for (AggregateDynamicItem dynamicItem : dynamicItems) {

            AggregateDynamicItem targetItem = null;

            if (primaryKeyName != null) {

                Object dynamicFieldValue = dynamicItem.getDynamicFieldValue(primaryKeyName);
                if (dynamicFieldValue != null) {
                    // Keys are compared by their string form, so an Integer 7 and the string "7"
                    // count as the same key.
                    String primaryKeyValue = dynamicFieldValue.toString();

                    if (primaryKeys.contains(primaryKeyValue)) {
                        // we've already used this primary key.
                        continue;
                    }

                    // add the primary key to this list of primary keys
                    primaryKeys.add(primaryKeyValue);

                    // Find a contact in footprints that has this primaryKeyValue
                    List<BigInteger> targetItems = _containerDynamicItemService.findContactByPrimaryKey(targetItemDefinitionVersion, targetItemDefinitionVersion.getPrimaryKeyFieldInternalName(),
                            primaryKeyValue);

                    if (CollectionUtils.isNotEmpty(targetItems)) {
                        // When several records share the key, only the first id is used; the
                        // BigInteger is converted to Long through its decimal string.
                        Long targetItemId = Long.parseLong("" + targetItems.get(0));
                        // The existing record is loaded without dependencies, and its values are
                        // then replaced by the incoming ones.
                        targetItem = _containerDynamicItemService.getById(targetItemDefinitionVersion.getId(), targetItemId, DynamicItemDependencies.NO.getFilter());

                        // determine which are the audit fields for the target item and save the values.
                        updateFieldValues(targetItemDefinitionVersion, dynamicItem, targetItem);
                    }
                }
            }

            // Reached when there is no key field, no key value or no match; a new item is built
            // from the incoming values.
            if (targetItem == null) {
                AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
                targetItem = builder.build(targetItemDefinitionVersion, dynamicItem.getDynamicFieldValuesByFieldName(), true);
            }

            // The link is added to newDynamicItem, not to targetItem, so every link created in
            // this call accumulates on the one triggering item.
            updateLinks(newDynamicItem, targetItem, sourceItemDefinitionVersion, targetItemDefinitionVersion, linkTypeId, directionality, ruleDefintionId);
            RuleTrigger ruleTrigger = RuleTrigger.ON_UPDATE;
            // A record found by key has an id and is reported as an update; an item with no id is
            // reported as a create.
            if (targetItem.getId() == null) {
                ruleTrigger = RuleTrigger.ON_CREATE;
            }

            results.add(new UpdatedAggregateDynamicItem(targetItem, RuleExecutionScope.ALL_RULES, ruleTrigger));

        }

        return results;

    }

    /**
     * Overwrites all of targetItem's values with dynamicItem's, but keeps what the target already
     * held in the fields with the created-on, updated-on, created-by, updated-by and item-number
     * roles. The old values must be read before the bulk set, because afterwards they are gone;
     * e.g. an incoming item-number value is discarded in favour of the stored one.
     */
    private void updateFieldValues(ItemDefinitionVersion targetItemDefinitionVersion, AggregateDynamicItem dynamicItem, AggregateDynamicItem targetItem) {
        // get the targetItem's createdOn and updatedOn attribute fields
        FieldDefinitionVersion createdOnFieldDefinitionVersion = targetItemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);
        String createdOnFieldName = createdOnFieldDefinitionVersion.getInternalName();
        Object createdOn = targetItem.getDynamicFieldValue(createdOnFieldName);
        FieldDefinitionVersion updatedOnFieldDefinitionVersion = targetItemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_ON);
        String updatedOnFieldName = updatedOnFieldDefinitionVersion.getInternalName();
        Object updatedOn = targetItem.getDynamicFieldValue(updatedOnFieldName);

        // get the targetItem's createdBy and updatedBy attribute fields
        FieldDefinitionVersion createdByFieldDefinitionVersion = targetItemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
        String createdByFieldName = createdByFieldDefinitionVersion.getInternalName();
        Object createdBy = targetItem.getDynamicFieldValue(createdByFieldName);
        FieldDefinitionVersion updatedByFieldDefinitionVersion = targetItemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY);
        String updatedByFieldName = updatedByFieldDefinitionVersion.getInternalName();
        Object updatedBy = targetItem.getDynamicFieldValue(updatedByFieldName);

        // get the item number
        FieldDefinitionVersion numberFieldVersion = targetItemDefinitionVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
        String numberFieldName = numberFieldVersion.getInternalName();
        Object numberField = targetItem.getDynamicFieldValue(numberFieldName);

        // Set the targetItem's data to the new Data.
        targetItem.setDynamicFieldValuesByFieldName(dynamicItem.getDynamicFieldValuesByFieldName());

        // Reset the targetItem's Created By, Created On, & related fields
        targetItem.setDynamicFieldValue(updatedByFieldName, updatedBy);
        targetItem.setDynamicFieldValue(createdByFieldName, createdBy);
        targetItem.setDynamicFieldValue(updatedOnFieldName, updatedOn);
        targetItem.setDynamicFieldValue(createdOnFieldName, createdOn);
        targetItem.setDynamicFieldValue(numberFieldName, numberField);

    }

    /**
     * Add the link from fromItem to toItem onto the fromItem
     * 
     * @param fromItem
     * @param toItem
     * @param linkTypeDefinitionVersionId
     * @param ruleDefinitionId
     */
    public void updateLinks(AggregateDynamicItem fromItem, AggregateDynamicItem toItem, ItemDefinitionVersion sourceItemDefinitionVersion, ItemDefinitionVersion targetItemDefinitionVersion,
            Long linkTypeDefinitionVersionId, Directionality directionality, Long ruleDefinitionId)
    {
        Validate.notNull(fromItem, "fromItem cannot be null");
        Validate.notNull(toItem, "toItem cannot be null");
        Validate.notNull(sourceItemDefinitionVersion, "sourceItemDefinitionVersion cannot be null");
        Validate.notNull(targetItemDefinitionVersion, "targetItemDefinitionVersion cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateLinks: for fromItemDefinitionId = {0}, fromItemId = {1}, toDefinitionId = {2}, linkTypeDefinitionVersionId = {3}, directionality = {4}", fromItem.getDefinitionId(),
                    fromItem.getId(), toItem.getDefinitionId(), linkTypeDefinitionVersionId, directionality);
        }

        // The link is stored in fromItem's created links whatever the directionality; only the
        // node order inside the link changes.
        DynamicItemLink newLink = buildLinkInfo(fromItem, toItem, sourceItemDefinitionVersion, targetItemDefinitionVersion, linkTypeDefinitionVersionId, directionality, ruleDefinitionId);
        fromItem.getLinks().getCreatedLinks().add(newLink);

    }

    /**
     * Looks up the link type version and orients the link. NODE2_TO_NODE1 puts toDynamicItem
     * first; null or any other value keeps fromDynamicItem first. The field-copy call always
     * passes the target definition and toDynamicItem before the source ones, independent of
     * orientation. The link is then marked processed and just-created and tagged with the rule
     * definition id.
     */
    DynamicItemLink buildLinkInfo(AggregateDynamicItem fromDynamicItem, AggregateDynamicItem toDynamicItem, ItemDefinitionVersion sourceItemDefinitionVersion,
            ItemDefinitionVersion targetItemDefinitionVersion, Long linkTypeDefinitionVersionId, Directionality directionality, Long ruleDefinitionId)
    {

        LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(linkTypeDefinitionVersionId);

        DynamicItemLink link;

        // A null directionality falls through to the default from-to order.
        if (directionality != null && directionality == Directionality.NODE2_TO_NODE1) {
            link = new DynamicItemLink(toDynamicItem, fromDynamicItem, linkTypeDefinitionVersionId);
        }
        else {
            // default
            link = new DynamicItemLink(fromDynamicItem, toDynamicItem, linkTypeDefinitionVersionId);
        }

        // copy the linked fields between the fromDynamicItem and the toDynamicItem.
        _linkProcessorHelper.copyLinkedFields(targetItemDefinitionVersion, sourceItemDefinitionVersion, toDynamicItem, fromDynamicItem, linkType);

        // Set the link to be processed.
        link.setIsProcessed(true);
        link.setLinkedItemJustCreated(true);
        link.seRuleDefinitionId(ruleDefinitionId);

        return link;

    }

    /**
     * Fills both caller maps as side effects and returns only the items built from external rows.
     * For a result not connected to an external source the returned list is empty, and the ids
     * land in itemDefnVerIdsMap grouped by each row's meta id, which is used as the definition
     * version id.
     */
    public List<AggregateDynamicItem> extractDefnItemAndDynamicIds(SearchResult result, Map<Long, Set<Long>> itemDefnVerIdsMap, Map<Long, ItemDefinitionVersion> cachedDefinitionVersions) {
        List<AggregateDynamicItem> dynamicItems = Lists.newArrayList();

        for (RowData rowsData : result.getRowsData()) {
            Long defnVerId = rowsData.getMetaId();

            Set<Long> itemIds = itemDefnVerIdsMap.get(defnVerId);
            // On the first row for a definition version id, its id set is created and its
            // definition is loaded once into the cache unless already there.
            if (itemIds == null) {
                itemIds = Sets.newHashSet();
                itemDefnVerIdsMap.put(defnVerId, itemIds);

                // if the current definition isn't already in the cached list of ItemDefinitionVersions, add it.
                if (!cachedDefinitionVersions.containsKey(defnVerId)) {
                    cachedDefinitionVersions.put(defnVerId, _containerDefinitionService.getItemDefinitionVersionById(defnVerId));
                }
            }

            if (!result.getIsConnectedToExternalSource()) {
                // Internal rows carry the item id as their first value; e.g. rows for version 5
                // with values "12", "15", "12" yield {5=[12, 15]}.
                itemIds.add(Long.valueOf(rowsData.getRowValues().get(0).toString()));
            }
            else {
                Map<String, Object> dynamicItemValues = Maps.newHashMap();
                ItemDefinitionVersion version = cachedDefinitionVersions.get(defnVerId);
                Map<String, Object> externalDataValuesByField = rowsData.getExternalFieldValuesByDefinitionGuid();
                // Adds one entry per field of the definition, keyed by internal name; fields
                // absent from the external row get null. The built item has values and a
                // definition id but no id.
                for (FieldDefinitionVersion field : version.findFieldDefinitionVersions()) {
                    dynamicItemValues.put(field.getInternalName(), externalDataValuesByField.get(field.getInternalName()));
                }

                AggregateDynamicItem dynamicItem = new AggregateDynamicItem();
                dynamicItem.setDynamicFieldValuesByFieldName(dynamicItemValues);
                dynamicItem.setDefinitionId(version.getItemDefinitionId());
                dynamicItems.add(dynamicItem);
            }
        }

        return dynamicItems;

    }

    /**
     * Meant to run after extractDefnItemAndDynamicIds with the same maps. Version ids with no
     * cached definition are dropped; the rest are passed as id sets keyed by definition version
     * for one bulk fetch without dependencies.
     */
    public List<AggregateDynamicItem> getInternalDynamicItems(Map<Long, ItemDefinitionVersion> cachedDefinitionVersions, Map<Long, Set<Long>> itemDefnVerIdsMap) {
        Map<ItemDefinitionVersion, Set<Long>> itemDefnDynItemIds = Maps.newHashMap();
        for (Map.Entry<Long, Set<Long>> entry : itemDefnVerIdsMap.entrySet()) {
            ItemDefinitionVersion item = cachedDefinitionVersions.get(entry.getKey());
            if (item != null) {
                itemDefnDynItemIds.put(item, entry.getValue());
            }

        }
        return _containerDynamicItemService.findByItemDefnsAndIds(itemDefnDynItemIds, DynamicItemDependencies.NO.getFilter());
    }

}

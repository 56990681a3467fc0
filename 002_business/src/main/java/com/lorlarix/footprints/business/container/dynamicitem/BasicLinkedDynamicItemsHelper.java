/*
 * Shared base for linked-item helpers that turns a list of item links into a map from each linked
 * item definition version to its loaded aggregate items and the links each item has.
 * prepareMapOfDynamicItemsByItemVersions runs its steps in order: it collects definition ids
 * through the subclass and looks up the active version of each. It then builds the
 * definition-to-item-id and definition-to-links indexes through the subclass and finally loads the
 * items. Subclasses decide which end of a link the ids come from, while this class combines the
 * results and calls the definition and item services.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionBeanUtil;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BasicLinkedDynamicItemsHelper implements LinkedDynamicItemsHelper {
    /**
     * Keys a version by the id of its definition; a null version maps to 0L.
     */
    private static final Function<DefinitionVersion, Long> VERSION_TO_DEFINITION_ID = new Function<DefinitionVersion, Long>() {
        @Override
        public Long apply(DefinitionVersion from) {
            if (from != null) {
                return from.getDefinition().getId();
            }
            return 0L;
        }
    };
    @Autowired
    private DefinitionBeanUtil _definitionBeanUtil;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    public Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>>
    prepareMapOfDynamicItemsByItemVersions(Long targetItemDefinitionId, long targetDynamicItemId,
                                           List<DynamicItemLink> dynamicItemLinks,
                                           DependencyFilter filter) {
        NopUtils.unused(new Object[]{targetItemDefinitionId, targetDynamicItemId});

        // Both indexes built below are later looked up with the same definition ids collected
        // here, so subclasses must key them the same way.
        Set<Long> definitionIds = extractDefinitionIds(dynamicItemLinks);
        Map<Long, DefinitionVersion> itemVersionsByIds = getActiveDefinitionVersionsByDefinitionId(definitionIds);
        Multimap<Long, Long> itemVersionIdsToDynamicItemIds = indexDynamicItemsIdsByItemsVersion(dynamicItemLinks);
        Map<Long, Multimap<Long, DynamicItemLink>> linksByItemVersionAndDynamicItemIds
                = indexLinksByDefinitionAndDynamicItemIds(dynamicItemLinks);
        Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> itemVersionsToDynamicItems
                = buildMapOfDynamicItemsByItemVersions(
                        itemVersionsByIds, itemVersionIdsToDynamicItemIds, linksByItemVersionAndDynamicItemIds, filter);

        return itemVersionsToDynamicItems;
    }

    @Override
    public Map<Long, DefinitionVersion> getActiveDefinitionVersionsByDefinitionId(Set<Long> definitionIds) {
        // Definitions with no active version are skipped, so the returned map can hold fewer
        // entries than the id set. An empty set gives an empty map.
        List<DefinitionVersion> activeItemVersions = new ArrayList<>(definitionIds.size());
        for (Long definitionId : definitionIds) {
            DefinitionVersion definitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
            if (definitionVersion != null) {
                activeItemVersions.add(definitionVersion);
            }
        }
        initializeConfigurationSettings(activeItemVersions);
        // uniqueIndex builds an immutable map and throws IllegalArgumentException if two versions
        // share a definition id.
        return Maps.uniqueIndex(activeItemVersions, VERSION_TO_DEFINITION_ID);
    }

    private Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> buildMapOfDynamicItemsByItemVersions(
            Map<Long, DefinitionVersion> itemVersionsByIds,
            Multimap<Long, Long> itemVersionIdsToDynamicItemIds,
            Map<Long, Multimap<Long, DynamicItemLink>> linksByItemVersionAndDynamicItemIds,
            DependencyFilter filter
    ) {
        Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> itemVersionsToDynamicItems
                = Maps.newHashMap();
        // With no active versions no item can be matched, so the loop and its service calls are
        // skipped.
        if (itemVersionsByIds.size() == 0) {
            return itemVersionsToDynamicItems;
        }

        // Each entry pairs a definition id with the distinct ids of items linked from it, e.g. 5
        // to {10, 11}. Ids whose definition has no active version are passed over below.
        for (Map.Entry<Long, Collection<Long>> entry : itemVersionIdsToDynamicItemIds.asMap().entrySet()) {
            Long linkedItemVersionId = entry.getKey();
            Set<Long> linkedDynamicItemIds = Sets.newHashSet(entry.getValue());

            // The cast assumes each active version found is an ItemDefinitionVersion; any other
            // subtype raises ClassCastException.
            ItemDefinitionVersion linkedItemVersion = (ItemDefinitionVersion) itemVersionsByIds.get(linkedItemVersionId);
            if (linkedItemVersion != null) {
                DependencyFilter currentFilter = filter;
                if (currentFilter == null) {
                    currentFilter = new DependencyFilter.Builder().build();
                }

                // Loading of created-by and updated-by fields is switched on for whichever filter
                // is used. This includes a filter passed in by the caller, which keeps that
                // setting after this call.
                currentFilter.setDoLoadingUpdatedByCreatedByFields();
                List<AggregateDynamicItem> linkedDynamicItems
                        = _containerDynamicItemService.findByIds(linkedItemVersion, currentFilter, linkedDynamicItemIds, true);

                // An identity map keys each loaded item by reference, so two items that compare
                // equal still get separate entries.
                Map<AggregateDynamicItem, Set<DynamicItemLink>> linksByDynamicItems = Maps.newIdentityHashMap();
                for (AggregateDynamicItem dynamicItem : linkedDynamicItems) {
                    // Links are found first by the definition id and then by the loaded item's id;
                    // in the example, item 11 of definition 5 gets {L2}.
                    Multimap<Long, DynamicItemLink> linksByDynamicItemIds
                            = linksByItemVersionAndDynamicItemIds.get(linkedItemVersion.getDefinition().getId());
                    Collection<DynamicItemLink> correspondingDynamicItemLinks
                            = linksByDynamicItemIds.get(dynamicItem.getId());

                    // Copying into a HashSet gives each item its own set, detached from the index.
                    linksByDynamicItems.put(dynamicItem, Sets.newHashSet(correspondingDynamicItemLinks));
                }
                itemVersionsToDynamicItems.put(linkedItemVersion, linksByDynamicItems);
            }
        }

        return itemVersionsToDynamicItems;
    }

    /**
     * Asks DefinitionBeanUtil for the parent containers of each non-null version and gathers them
     * into a set local to this call.
     */
    private void initializeConfigurationSettings(List<DefinitionVersion> activeItemVersions) {
        Set<DefinitionVersion> containerVersions = Sets.newHashSet();
        for (DefinitionVersion itemVersion : activeItemVersions) {
            if (itemVersion != null) {
                containerVersions.addAll(_definitionBeanUtil.lookupParentContainers(itemVersion));
            }
        }
    }
}
